/*
 * Lists the lights of a preset as checkable rows, putting each light's name into a
 * CheckedTextView. Only the name is written here; the adapter sets no check state. A recycled row
 * is reused when one is offered.
 */
package com.soltavel.colorcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.LightInPreset;

import java.util.ArrayList;

public class LightInPresetListViewWithCheckBoxAdapter extends ArrayAdapter<LightInPreset> {

    Context mContext;
    int layoutResourceId;
    private final ArrayList<LightInPreset> lightList;

    public LightInPresetListViewWithCheckBoxAdapter(Context mContext, int layoutResourceId, ArrayList<LightInPreset> lightList) {

        super(mContext, layoutResourceId, lightList);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.lightList = lightList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if(row == null) {
            // The cast requires the context to be an Activity.
            LayoutInflater inflater =((Activity)mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        LightInPreset lightInPreset = lightList.get(position);

        // textView_name in the given layout must be a CheckedTextView, or this cast throws
        // ClassCastException.
        CheckedTextView lightNameTxtView = (CheckedTextView) row.findViewById(R.id.textView_name);
        lightNameTxtView.setText(lightInPreset.lightRef.name);

        return row;
    }

}
