/*
 * Lists Light objects as checkable rows, with each light's name in a CheckedTextView. The adapter
 * writes only the name and sets no check state. The same list is passed to the superclass and read
 * in getView.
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
import com.soltavel.colorcontrol.databaseobjects.Light;

import java.util.List;

public class LightListViewWithCheckBoxAdapter extends ArrayAdapter<Light> {

    Context mContext;
    int layoutResourceId;
    private final List<Light> lightList;

    public LightListViewWithCheckBoxAdapter(Context mContext, int layoutResourceId, List<Light> lightList) {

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

        Light light = lightList.get(position);

        // textView_name in the given layout must be a CheckedTextView, or this cast throws
        // ClassCastException.
        CheckedTextView lightNameTxtView = (CheckedTextView) row.findViewById(R.id.textView_name);
        lightNameTxtView.setText(light.name);

        return row;
    }

}
