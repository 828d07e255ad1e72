/*
 * Builds the Timer Settings dialog for one zone shown on ActivityZonesView. Change Light Timer
 * opens ActivityTimerSettings with the zone id. Update Lights starts a zone-wide update through
 * executeUpdateLightsAsyncTask. When no location is available, the neutral button becomes a label
 * that only closes the dialog.
 */
package com.soltavel.colorcontrol.zones;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;

import com.soltavel.colorcontrol.databaseobjects.LightZone;

import java.util.Date;

public class TimerSettingsDialogFactory {

    /**************************************************************************************************
     * FIELDS
     *************************************************************************************************/

    private ActivityZonesView activityZonesView;
    private final LightZone lightZone;
    private Location currentLocation;

    /**************************************************************************************************
     * CONSTRUCTORS
     *************************************************************************************************/

    public TimerSettingsDialogFactory(ActivityZonesView activityZonesView, final LightZone lightZone, Location currentLocation){
        this.activityZonesView = activityZonesView;
        this.lightZone = lightZone;
        this.currentLocation = currentLocation;
    }


    /**************************************************************************************************
     * BUILDING
     *************************************************************************************************/

    public AlertDialog build(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activityZonesView);
        builder.setTitle("Timer Settings");
        builder.setMessage("What would you like to do?");

        //change light timer
        builder.setPositiveButton("Change Light Timer", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(activityZonesView, ActivityTimerSettings.class);
                // The id goes under the same "id" key that ActivityZonesView reads, and
                // ActivityZonesView reloads the zone in onResume when it comes back to the front.
                intent.putExtra("id", lightZone.getId());
                activityZonesView.startActivity(intent);
            }
        });

        //cancel
        builder.setNegativeButton("Cancel",null);

        //update lights
        if(currentLocation != null){
            // Update Lights is offered only when a location exists, because the update task is
            // given that location.
            builder.setNeutralButton("Update Lights", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The DST state is read when the button is pressed, not when the dialog was
                    // built.
                    activityZonesView.executeUpdateLightsAsyncTask(lightZone,DSTLookUp.isInDST(new Date()));
                }
            });
        } else {
            builder.setNeutralButton("Searching For GPS",null);
        }

        return builder.create();
    }
}
