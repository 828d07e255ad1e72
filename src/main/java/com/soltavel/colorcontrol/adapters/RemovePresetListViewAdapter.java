package com.soltavel.colorcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.Preset;

import java.util.ArrayList;

/**
 * Shows each preset by name in rows built from the layout id the caller passes in.
 */
public class RemovePresetListViewAdapter extends ArrayAdapter<Preset> {

    Context mContext;
    private final ArrayList<Preset> presetList;
    int layoutResourceId;


    public RemovePresetListViewAdapter(Context context, int resource, ArrayList<Preset> objects) {
        super(context, resource, objects);

        layoutResourceId = resource; // set the template view using the integer the activity passed in.
        mContext = context; // set my context (so I can access this Activity's stuff)
        presetList = objects; // Set my array to the data passed to me.

    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View rowView = view;
        // Rows are recycled: a view is inflated only when there is none to reuse, and the name is
        // set on every call so a reused row never keeps an old preset.
        if (rowView == null) {
            // The context must be an Activity, since its inflater is reached by casting.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            rowView = inflater.inflate(layoutResourceId, viewGroup, false);
        }
        Preset preset = presetList.get(i);

        // The row layout must contain a CheckedTextView with the id textView_name.
        CheckedTextView textViewName = (CheckedTextView) rowView.findViewById(R.id.textView_name);
        textViewName.setText(preset.name);

        return rowView;
    }


}
