/*
 * Fills each row of a zone list with the zone's name, its light count and its on and off times,
 * all taken from the LightZone at that position. The caller supplies the row layout id, and that
 * layout must contain the four text views looked up here.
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
import com.soltavel.colorcontrol.databaseobjects.LightZone;

import java.util.ArrayList;

public class ZoneListAdapter extends ArrayAdapter<LightZone> {

    private Context context;
    private int layoutResourceId;
    private ArrayList<LightZone> listOfZones;

    public ZoneListAdapter(Context context, int resource, ArrayList<LightZone> lightZones){
        super(context, resource, lightZones);
        this.context = context; // set the context, so I can have access to things (like it's resource for inflating views)
        layoutResourceId = resource; // set the template view using the integer passed in.
        listOfZones = lightZones;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView = view;
        if (rowView == null) {
            // The context must be an Activity for this cast. A recycled row skips inflation and
            // only has its text replaced.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(layoutResourceId, viewGroup, false);
        }
        LightZone zone = listOfZones.get(i);

        TextView zoneName = (TextView) rowView.findViewById(R.id.zoneNameTextView);
        zoneName.setText(zone.getName());

        TextView lightCount = (TextView) rowView.findViewById(R.id.totalLightsTextView);
        int totalLights = zone.getNumberOfLightsInZone();
        // Only a count of exactly 1 takes the singular: 1 gives "1 Total Light", while 0 gives "0
        // Total Lights" and 3 gives "3 Total Lights".
        String lightText = " Total Lights";
        if (totalLights == 1){
            lightText = " Total Light";
        }
        lightCount.setText(totalLights + lightText);

        TextView onTime = (TextView) rowView.findViewById(R.id.onTimeTextView);
        onTime.setText("On Time: " + zone.getOnTime().getTimeAsDisplayString("Sunset"));

        TextView offTime = (TextView) rowView.findViewById(R.id.offTimeTextView);
        offTime.setText("Off Time: " + zone.getOffTime().getTimeAsDisplayString("Sunrise"));

        return rowView;
    }
}
