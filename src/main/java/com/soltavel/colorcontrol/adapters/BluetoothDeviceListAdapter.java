/*
 * Feeds a Spinner with plain strings, one row per entry of the list it is given. The closed
 * spinner view and each drop-down row are built the same way: a fresh bluetooth_spinner_list_item
 * is inflated and the string goes into text1. The list is kept by reference and getCount reads its
 * live size.
 */
package com.soltavel.colorcontrol.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.soltavel.colorcontrol.R;

import java.util.ArrayList;

public class BluetoothDeviceListAdapter extends BaseAdapter implements SpinnerAdapter {

    private final ArrayList<String> itemList;
    private final LayoutInflater inflater;

    public BluetoothDeviceListAdapter (ArrayList<String> itemList, LayoutInflater inflater) {
        this.itemList = itemList;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so rows can only be told apart by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The passed-in convertView is overwritten, so each call builds a new row rather than
        // reusing one.
        convertView = inflater.inflate(R.layout.bluetooth_spinner_list_item, parent, false);

        // Fallback text for an empty list; when the list has entries, position picks the string.
        String item = "No Devices Found";

        if (itemList.size()>0) {
            item = itemList.get(position);
        }

        TextView row = (TextView) convertView.findViewById(R.id.text1);
        row.setText(item);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.bluetooth_spinner_list_item, parent, false);

        String item = "No Devices Found";

        if (itemList.size()>0) {
            item = itemList.get(position);
        }

        TextView row = (TextView) convertView.findViewById(R.id.text1);
        row.setText(item);

        return convertView;
    }
}
