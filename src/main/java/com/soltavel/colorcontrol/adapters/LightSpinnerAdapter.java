/*
 * Fills a Spinner with lights, with the name in text1 and the address in text2 of
 * light_spinner_list_item. The closed view and the drop-down rows are built the same way.
 * getItemId returns the light's id, so a selected id leads back to a stored light rather than to
 * its position.
 */
package com.soltavel.colorcontrol.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.Light;

import java.util.ArrayList;

public class LightSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private final ArrayList<Light> itemList;
    private final LayoutInflater inflater;

    public LightSpinnerAdapter (ArrayList<Light> itemList, LayoutInflater inflater) {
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
        // Example: with lights of ids 4 and 9, position 0 yields 4.
        return itemList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is replaced, so a new row is inflated on every call.
        convertView = inflater.inflate(R.layout.light_spinner_list_item, parent, false);

        Light light = itemList.get(position);

        TextView nameTextView = (TextView) convertView.findViewById(R.id.text1);
        nameTextView.setText(light.name);

        TextView addressTextView = (TextView) convertView.findViewById(R.id.text2);
        addressTextView.setText(light.address);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Same row building as getView, so drop-down rows match the selected view.
        convertView = inflater.inflate(R.layout.light_spinner_list_item, parent, false);

        Light light = itemList.get(position);

        TextView nameTextView = (TextView) convertView.findViewById(R.id.text1);
        nameTextView.setText(light.name);

        TextView addressTextView = (TextView) convertView.findViewById(R.id.text2);
        addressTextView.setText(light.address);

        return convertView;
    }
}
