/*
 * Lists ColorableObject items in a Spinner, with getPrimaryInfo in text1 and getSecondaryInfo in
 * text2 of light_spinner_list_item. The closed view and the drop-down rows use the same layout and
 * fields. getItemId returns each item's getObjectId, so a spinner's selected id leads back to the
 * stored object rather than to its position. The list is kept by reference and read on every call.
 */
package com.soltavel.colorcontrol.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.ColorableObject;

import java.util.ArrayList;

public class ColorControlSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private final ArrayList<ColorableObject> itemList;
    private final LayoutInflater inflater;

    public ColorControlSpinnerAdapter (ArrayList<ColorableObject> itemList, LayoutInflater inflater) {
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
        // Example: with items whose object ids are 7 and 12, position 1 yields 12.
        return itemList.get(position).getObjectId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is replaced, so a new row is inflated on every call.
        convertView = inflater.inflate(R.layout.light_spinner_list_item, parent, false);

        // Position must lie inside the list; an empty list makes getCount 0.
        ColorableObject item = itemList.get(position);

        TextView primaryTextView = (TextView) convertView.findViewById(R.id.text1);
        primaryTextView.setText(item.getPrimaryInfo());

        TextView secondaryTextView = (TextView) convertView.findViewById(R.id.text2);
        secondaryTextView.setText(item.getSecondaryInfo());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Same row building as getView, so drop-down rows look like the selected view.
        convertView = inflater.inflate(R.layout.light_spinner_list_item, parent, false);

        ColorableObject item = itemList.get(position);

        TextView primaryTextView = (TextView) convertView.findViewById(R.id.text1);
        primaryTextView.setText(item.getPrimaryInfo());

        TextView secondaryTextView = (TextView) convertView.findViewById(R.id.text2);
        secondaryTextView.setText(item.getSecondaryInfo());

        return convertView;
    }
}
