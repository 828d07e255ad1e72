/*
 * Shows an array of Preset objects as rows holding only each preset's name in textView_name. A
 * recycled row is reused when the list offers one.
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
import com.soltavel.colorcontrol.databaseobjects.Preset;

public class PresetListAdapter extends ArrayAdapter<Preset> {

    Context mContext;
    int layoutResourceId;
    Preset data[] = null;

    public PresetListAdapter(Context mContext, int layoutResourceId, Preset[] data) {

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

        // Reads the array directly, so position must be below its length.
        Preset preset = data[position];

        TextView presetTxtView = (TextView)row.findViewById(R.id.textView_name);
        presetTxtView.setText(preset.name);

        return row;
    }
}
