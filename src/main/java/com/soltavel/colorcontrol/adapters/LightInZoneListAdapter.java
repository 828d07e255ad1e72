/*
 * Shows the progress of an update pushed to the lights of a zone, each row with the light's name
 * and one of three states. The light whose address matches lightCurrentlyBeingUpdated, ignoring
 * case, shows a progress bar. A light whose timeLastUpdated is later than the zone's shows a
 * success icon, and any other light shows a failure icon. setLightCurrentlyBeingUpdated redraws
 * the list at once, while setLightZone only takes effect on the next redraw.
 */
package com.soltavel.colorcontrol.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightZone;

import java.util.ArrayList;

/**
 * List View for all of the lights in a zone
 */
public class LightInZoneListAdapter extends ArrayAdapter<Light> {

    private Context context;
    private int layoutResourceId;
    private LightZone lightZone;
    private ArrayList<Light> lights;
    /**
     * Must be non-null with a non-null address, because every row compares its address against
     * this light.
     */
    private Light lightCurrentlyBeingUpdated;


    public LightInZoneListAdapter(Context context, int layoutResourceId, LightZone lightZone, ArrayList<Light> lights, Light lightCurrentlyBeingUpdated) {
        // The superclass counts rows from the zone's list, while getView reads the lights field,
        // so both lists must line up position by position.
        super(context, layoutResourceId, lightZone.getListOfLights());
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.lightZone = lightZone;
        this.lights = lights;
        this.lightCurrentlyBeingUpdated = lightCurrentlyBeingUpdated;
    }

    public void setLightZone(LightZone lightZone) {
        this.lightZone = lightZone;
    }

    public void setLightCurrentlyBeingUpdated(Light lightCurrentlyBeingUpdated) {
        this.lightCurrentlyBeingUpdated = lightCurrentlyBeingUpdated;
        // Redraws the visible rows so the progress bar moves to the new light straight away.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if(row == null) {
            // The cast requires the context to be an Activity.
            LayoutInflater inflater =((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }

        Light light = lights.get(position);

        TextView lightNameTxtView = (TextView) row.findViewById(R.id.lightNameTextView);
        lightNameTxtView.setText(light.name);

        //Set success, fail or active icon and the font color of the name
        setIconAndFontColor(row, light, lightNameTxtView);

        return row;
    }

    private void setIconAndFontColor(View row, Light light, TextView lightNameTxtView) {
        ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.activeProgressBar);
        ImageView successIcon = (ImageView) row.findViewById(R.id.completeIcon);
        ImageView failureIcon = (ImageView) row.findViewById(R.id.failedIcon);

        //Default to the failed state
        progressBar.setVisibility(View.GONE);
        successIcon.setVisibility(View.GONE);
        failureIcon.setVisibility(View.VISIBLE);
        lightNameTxtView.setTextColor(context.getResources().getColor(R.color.accent));

        // Example: an address of "AA:BB" matches a light stored as "aa:bb".
        if (lightCurrentlyBeingUpdated.address.equalsIgnoreCase(light.address)) {
            progressBar.setVisibility(View.VISIBLE);
            successIcon.setVisibility(View.GONE);
            failureIcon.setVisibility(View.GONE);
            lightNameTxtView.setTextColor(context.getResources().getColor(R.color.white));
        } else if (light.timeLastUpdated > lightZone.getTimeLastUpdated()) {
            progressBar.setVisibility(View.GONE);
            successIcon.setVisibility(View.VISIBLE);
            failureIcon.setVisibility(View.GONE);
            lightNameTxtView.setTextColor(context.getResources().getColor(R.color.main));
        }
    }
}
