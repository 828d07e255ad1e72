/*
 * Shows an array of LightListItem as rows carrying only the item's name in textView_name. The
 * array handed to the constructor is both what the superclass counts and what getView indexes, and
 * recycled rows are reused when offered.
 */
package com.soltavel.colorcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.dataobjects.LightListItem;

public class LightListAdapter extends ArrayAdapter<LightListItem> {

    Context mContext;
    int layoutResourceId;
    LightListItem data[] = null;

    public LightListAdapter(Context mContext, int layoutResourceId, LightListItem[] data) {

        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if(row == null) {
            // The cast requires the context to be an Activity.
            LayoutInflater inflater =((Activity)mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        // Indexes the array directly, so position must be below its length.
        LightListItem light = data[position];

        TextView lightNameTxtView = (TextView) row.findViewById(R.id.textView_name);
        lightNameTxtView.setText(light.name);

        return row;
    }
}
