/*
 * Works through a list of lights one at a time on a background thread, sending each one a
 * three-stage Bluetooth command sequence: current time, then location, then astronomical on/off
 * times. The stage is read from and reset on the zones view, whose LightUpdateProgress value must
 * move from NONE through CURRENT_TIME_RECEIVED and LOCATION_INFO_RECEIVED to ON_OFF_TIME_RECIEVED.
 * Each stage resends its command until that value changes. UI work, such as highlighting the
 * current light and refreshing the list, is posted back with runOnUiThread, and the listener is
 * told when the task starts and stops.
 */
package com.soltavel.colorcontrol.timer;

import android.location.Location;
import android.os.AsyncTask;

import com.soltavel.colorcontrol.DatabaseHelper;
import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.zones.ActivityZonesView;
import com.soltavel.colorcontrol.zones.UpdateListener;

import java.util.ArrayList;

public class UpdateLightsInZoneAsyncTask extends AsyncTask<String, Void, Void> {
    /**
     * Pause in milliseconds between repeated sends of the same command while waiting for the stage
     * to advance.
     */
    private static final long COMMAND_WAIT_TIME = 10000;

    private ActivityZonesView activityZonesView;
    private GlobalState globalState;
    private final DatabaseHelper databaseHelper;
    private final LightZone lightZone;
    private UpdateListener updateListener;
    private Location gpsLocation;
    private boolean isDST;
    private boolean running = false;
    private ArrayList<Light> lightsToUpdate;

    @Override
    protected void onPreExecute() {

        updateListener.updateTaskActive(true);

    }

    public UpdateLightsInZoneAsyncTask(ActivityZonesView activityZonesView, LightZone lightZone,
                                       GlobalState globalState, Location gpsLocation
            ,
                                                        boolean isDST, ArrayList<Light>
                                                                lightsToUpdate) {

        this.activityZonesView = activityZonesView;
        this.lightZone = lightZone;
        // The zones view doubles as the update listener, so both fields point at the same object.
        this.updateListener = activityZonesView;
        this.globalState = globalState;
        this.gpsLocation = gpsLocation;
        this.isDST = isDST;
        this.lightsToUpdate = lightsToUpdate;
        this.databaseHelper = globalState.getDatabaseHelper();

        // Runs on the constructing thread, before the task is executed.
        databaseHelper.updateGroup(lightZone);
    }

    @Override
    protected Void doInBackground(String... strings) {

        for (final Light light : lightsToUpdate) {

            if (isCancelled()) {
                return null;
            }

            // A light stamped after the zone's last update is already current and gets no
            // commands; equal times still get resent.
            if (light.timeLastUpdated > lightZone.getTimeLastUpdated()) {
                continue;
            }

            try {
                // The 2 s pause also comes before the next light's first stage checks for NONE,
                // after the previous light's posted reset.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Only cancel(true) interrupts this thread, so the task stops here.
                return null;
            }


            // Set the current light in the listview
            activityZonesView.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateListener.setLightCurrentlyBeingUpdated(light);
                }
            });

            sendOutCommandsToLight(light);

            activityZonesView.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Only a light whose sequence reached the final stage is stamped, saved and
                    // shown as updated. A light that timed out keeps its old stamp and is retried
                    // on a later run.
                    if (activityZonesView.getLightUpdateProgress() == LightUpdateProgress
                            .ON_OFF_TIME_RECIEVED) {
                        light.timeLastUpdated = System.currentTimeMillis();

                        databaseHelper.databaseHelperLight.updateLight(light);
                        lightZone.updateListOfLights(databaseHelper);
                        updateListener.updateListAdapter(lightZone);
                    }

                    // Resetting to NONE is what lets the next light's current-time loop run, since
                    // that loop requires NONE.
                    activityZonesView.setLightUpdateProgress(LightUpdateProgress.NONE);
                }
            });

        }


        // Clear out current light from the listview
        activityZonesView.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reached only when the loop finishes; the early returns on cancel or interrupt
                // skip this clear.
                updateListener.setLightCurrentlyBeingUpdated(Light.nullLight());
            }
        });

        return null;
    }

    private void sendOutCommandsToLight(Light light) {

        // One start time bounds all three stages together, not each stage separately. For example,
        // a light that never answers gets sends at 0, 10, 20, 30, 40 and 50 s. The location and
        // on/off loops then fail the 60 s check after the 1 s pauses, so nothing more is sent.
        long startTime = System.currentTimeMillis();

        // An interrupt ends the remaining stages for this light. doInBackground still posts the
        // result check, and its next isCancelled check stops the loop.
        try {
            // Send out current time update commands
            while (System.currentTimeMillis() - startTime < 60000
                    && activityZonesView.getLightUpdateProgress() ==
                    LightUpdateProgress.NONE) {

                globalState.getBluetoothConnectionManager().getBluetoothController()
                        .getCurrentCommandSet().writeNewCurrentTimeToBluetooth
                        (light, activityZonesView, isDST);

                Thread.sleep(COMMAND_WAIT_TIME);
            }

            Thread.sleep(1000);

            // Update the location
            if (null != gpsLocation) {
                // Coordinates are read once, so every resend in this stage carries the same
                // values.
                final double latitude = gpsLocation.getLatitude();
                final double longitude = gpsLocation.getLongitude();

                // Send out light location update commands
                while (System.currentTimeMillis() - startTime < 60000
                        && activityZonesView
                        .getLightUpdateProgress() == LightUpdateProgress
                        .CURRENT_TIME_RECEIVED) {
                    globalState.getBluetoothConnectionManager().getBluetoothController()
                            .getCurrentCommandSet().writeAstronomicalTimerLocationInfo
                            (light, activityZonesView, latitude, longitude);

                    Thread.sleep(COMMAND_WAIT_TIME);
                }
            }

            Thread.sleep(1000);

            // Send out the on/off times
            while (System.currentTimeMillis() - startTime < 60000
                    && activityZonesView.getLightUpdateProgress() ==
                    LightUpdateProgress.LOCATION_INFO_RECEIVED) {

                globalState.getBluetoothConnectionManager().getBluetoothController()
                        .getCurrentCommandSet().writeAstronomicalOnOffTimerToBluetooth
                        (light, lightZone.getOnTime(), lightZone.getOffTime(),
                                activityZonesView, isDST);

                Thread.sleep(COMMAND_WAIT_TIME);

            }
        } catch (InterruptedException e) {}
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // When the task is cancelled this runs instead of onPostExecute, so the listener is
        // cleared on both paths.
        updateListener.updateTaskActive(false);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        updateListener.updateTaskActive(false);
    }
}
