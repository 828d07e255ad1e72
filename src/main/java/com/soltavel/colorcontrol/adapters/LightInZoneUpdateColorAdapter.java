/*
 * Tracks a colour change pushed to the lights of a zone, giving each row a name and one of four
 * states. Lights whose type differs from the adapter's lightType are shown as not applicable and
 * their rows are disabled. The light matching lightCurrentlyBeingUpdated by address shows a
 * progress bar, and a light whose id appears in finishedLightList shows success. Any other light
 * shows failure. The caller advances the process through setLightCurrentlyBeingUpdated and by
 * adding to the list returned by getFinishedLightList; neither redraws the rows, so a redraw must
 * follow.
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

import java.util.ArrayList;

public class LightInZoneUpdateColorAdapter extends ArrayAdapter<Light> {
    private Context context;
    private ArrayList<Light> lightsInZoneList;
    private ArrayList<Light> finishedLightList;
    private int resource;
    private Light lightCurrentlyBeingUpdated;
    private Light.LightType lightType;

    public LightInZoneUpdateColorAdapter(Context context, int resource, ArrayList<Light> lightsInZoneList, ArrayList<Light> finishedLightList, Light.LightType lightType) {
        super(context, resource, lightsInZoneList);
        this.context = context;
        this.resource = resource;
        this.lightsInZoneList = lightsInZoneList;
        this.finishedLightList = finishedLightList;
        this.lightType = lightType;
        // Starts from Light.nullLight(), so the address comparison has an object to read before
        // any light is picked.
        this.lightCurrentlyBeingUpdated = Light.nullLight();
    }

    public Light getLightCurrentlyBeingUpdated() {
        return lightCurrentlyBeingUpdated;
    }

    public void setLightCurrentlyBeingUpdated(Light lightCurrentlyBeingUpdated) {
        // Takes effect only on the next redraw of the list.
        this.lightCurrentlyBeingUpdated = lightCurrentlyBeingUpdated;
    }

    /**
     * Returns the adapter's own list, so lights the caller adds are counted as finished on the
     * next draw.
     */
    public ArrayList<Light> getFinishedLightList() {
        return finishedLightList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if(row == null) {
            // The cast requires the context to be an Activity.
            LayoutInflater inflater =((Activity)context).getLayoutInflater();
            row = inflater.inflate(resource, parent, false);
        }

        Light light = lightsInZoneList.get(position);

        TextView lightNameTxtView = (TextView) row.findViewById(R.id.lightNameTextView);
        lightNameTxtView.setText(light.name);

        //Set success, fail, active or not-applicable icon and the font color of the name
        setIconAndFontColor(row, light, lightNameTxtView);


        // Uses the same type comparison as the not-applicable icon, so a row is disabled exactly
        // when that icon shows.
        row.setEnabled(light.lightType == lightType.getValue());

        return row;
    }

    private void setIconAndFontColor(View row, Light light, TextView lightNameTxtView) {
        ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.activeProgressBar);
        ImageView successIcon = (ImageView) row.findViewById(R.id.completeIcon);
        ImageView failureIcon = (ImageView) row.findViewById(R.id.failedIcon);
        ImageView lightNotAppropriateIcon = (ImageView) row.findViewById(R.id.naIcon);

        //Default to the failed state
        progressBar.setVisibility(View.GONE);
        successIcon.setVisibility(View.GONE);
        lightNotAppropriateIcon.setVisibility(View.GONE);
        failureIcon.setVisibility(View.VISIBLE);
        lightNameTxtView.setTextColor(context.getResources().getColor(R.color.accent));

        // A type mismatch wins over every other state: a light of another type that is also the
        // current light still shows not applicable.
        if (light.lightType != lightType.getValue()) {
            lightNotAppropriateIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            successIcon.setVisibility(View.GONE);
            failureIcon.setVisibility(View.GONE);
            lightNameTxtView.setTextColor(context.getResources().getColor(R.color.white));
        } else if (lightCurrentlyBeingUpdated.address.equalsIgnoreCase(light.address)) {
            progressBar.setVisibility(View.VISIBLE);
            successIcon.setVisibility(View.GONE);
            lightNotAppropriateIcon.setVisibility(View.GONE);
            failureIcon.setVisibility(View.GONE);
            lightNameTxtView.setTextColor(context.getResources().getColor(R.color.white));
        } else if (!finishedLightList.isEmpty()) {
            for (Light lightThatHasBeenUpdated:finishedLightList) {
                // Matches by id, not address. Example: with finished ids 3 and 5, the light with
                // id 5 shows success and the light with id 4 stays failed.
                if (lightThatHasBeenUpdated.id == light.id) {
                    progressBar.setVisibility(View.GONE);
                    lightNotAppropriateIcon.setVisibility(View.GONE);
                    successIcon.setVisibility(View.VISIBLE);
                    failureIcon.setVisibility(View.GONE);
                    lightNameTxtView.setTextColor(context.getResources().getColor(R.color.main));
                }
            }
        }
    }
}
