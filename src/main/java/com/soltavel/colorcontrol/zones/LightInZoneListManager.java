/*
 * Fills the zone screen's ListView with the zone's lights and starts an
 * UpdateLightsInZoneAsyncTask for a single light when its row is tapped. The adapter and click
 * listener are rebuilt from the current LightZone at construction and on every
 * notifyAdapterDataSetHasChanged call. ActivityZonesView switches isEnabled through
 * listViewEnabled so taps do nothing while a zone-wide update runs. It also forwards the
 * highlighted light through setLightCurrentlyBeingUpdated.
 */
package com.soltavel.colorcontrol.zones;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.adapters.LightInZoneListAdapter;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.timer.UpdateLightsInZoneAsyncTask;

import java.util.ArrayList;

public class LightInZoneListManager {

    /**************************************************************************************************
     * FIELDS
     *************************************************************************************************/

    private Context context;
    private LightInZoneListAdapter lightInZoneListAdapter;
    private ListView listView;
    private ArrayList<Light> listOfLights;
    private LightZone lightZone;
    private GlobalState globalState;
    /**
     * Checked on each row tap; it is true from construction until listViewEnabled changes it.
     */
    private boolean isEnabled;


    /**************************************************************************************************
     * CONSTRUCTORS
     *************************************************************************************************/

    public LightInZoneListManager(Context context, LightZone lightZone, ListView listView, GlobalState globalState){
        this.context = context;
        this.lightZone = lightZone;
        this.listView = listView;
        this.globalState = globalState;
        isEnabled = true;
        configureListView();
    }


    /**************************************************************************************************
     * SETUP
     *************************************************************************************************/

    private void configureListView(){
        // The list is taken from the zone object held here. notifyAdapterDataSetHasChanged swaps
        // that object first, so a reloaded zone brings its own list.
        listOfLights = lightZone.getListOfLights();

        //immediately put the timestamp onto the light group model
        lightZone.setTimeLastUpdated(lightZone.getTimeLastUpdated());

        // A new adapter is created on every call and replaces the old one on the ListView, so the
        // rows show the zone's list as it stands now.
        lightInZoneListAdapter = new LightInZoneListAdapter(context, R.layout.light_in_zone_list_view_item,lightZone,listOfLights, new Light(0,"Light Zero","ABC000",0,0,0));

        listView.setAdapter(lightInZoneListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if(isEnabled){
                    // This cast requires the manager to be built with an ActivityZonesView as its
                    // context, as ActivityZonesView does in onCreate.
                    ActivityZonesView activityZonesView = (ActivityZonesView) context;
                    Location location = activityZonesView.getLocation();
                    ArrayList<Light> taskItem = new ArrayList<Light>();
                    // The row position indexes the zone's light list, and the task gets a
                    // one-element list so that only the tapped light is updated.
                    taskItem.add(lightZone.getListOfLights().get(position));
                    // ActivityZonesView sets its location in onCreate, so this toast appears only
                    // if getLocation returns null.
                    if(location != null) {
                        // execute() uses AsyncTask's serial executor. This task is not stored
                        // anywhere, so ActivityZonesView's Cancel button does not reach it.
                        new UpdateLightsInZoneAsyncTask(
                                activityZonesView,
                                lightZone,
                                globalState,
                                location,
                                activityZonesView.getIsDST(),
                                taskItem).execute();
                    } else {
                        Toast.makeText(context, "Still Acquiring GPS Information...", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Passes on the light that the adapter should mark as being updated.
     */
    public void setLightCurrentlyBeingUpdated(Light light){
        lightInZoneListAdapter.setLightCurrentlyBeingUpdated(light);
    }


    /**************************************************************************************************
     * API
     *************************************************************************************************/

    public void notifyAdapterDataSetHasChanged(LightZone lightZone){
        this.lightZone = lightZone;
        configureListView();
    }

    public void listViewEnabled(boolean yesNo){
        this.isEnabled = yesNo;
    }
}
