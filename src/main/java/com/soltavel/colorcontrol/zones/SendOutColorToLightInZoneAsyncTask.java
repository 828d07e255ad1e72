/*
 * Sends one color to one light over Bluetooth in the background, either a full RGBW LightColor or
 * a single-channel DimmerColor, depending on which constructor built the task. The constructor
 * marks the shared UpdateLightManager as running, and onPostExecute clears that flag. onPreExecute
 * and onPostExecute set and then clear the highlighted light on the ActivityUpdateZoneColor, which
 * serves both as UpdateListener and as the activity for Bluetooth callbacks. The task must be
 * executed after construction, since only onPostExecute marks the manager idle again.
 */
package com.soltavel.colorcontrol.zones;

import android.os.AsyncTask;
import android.util.Log;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.dataobjects.DimmerColor;
import com.soltavel.colorcontrol.timer.UpdateLightManager;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

public class SendOutColorToLightInZoneAsyncTask extends AsyncTask <String, Void, Void> {

    /**************************************************************************************************
     * FIELDS
     *************************************************************************************************/

    private final UpdateListener updateListener;
    private Light light;
    private ActivityUpdateZoneColor activityUpdateZoneColor;
    private UpdateLightManager updateLightManager;
    private LightColor lightColor;
    private DimmerColor dimmerColor;
    private Light.LightType lightType;
    private GlobalState globalState;

    /**************************************************************************************************
     * CONSTRUCTOR TWO COLOR
     *************************************************************************************************/

    public SendOutColorToLightInZoneAsyncTask(Light light, UpdateLightManager updateLightManager, GlobalState globalState , ActivityUpdateZoneColor activityUpdateZoneColor, LightColor lightColor){
        // Sets only lightColor and leaves dimmerColor null; doInBackground reads only the field
        // that matches lightType.
        this.light = light;
        this.globalState = globalState;
        this.activityUpdateZoneColor = activityUpdateZoneColor;
        this.updateListener = activityUpdateZoneColor;
        this.updateLightManager = updateLightManager;
        this.lightColor = lightColor;
        this.lightType = Light.LightType.RGBW;
        // The manager is marked running at construction, before execute, so it reports busy as
        // soon as the task exists.
        this.updateLightManager.setRunning(true);
    }


    /**************************************************************************************************
     * CONSTRUCTOR ONE COLOR
     *************************************************************************************************/

    public SendOutColorToLightInZoneAsyncTask(Light light, UpdateLightManager updateLightManager, GlobalState globalState , ActivityUpdateZoneColor activityUpdateZoneColor, DimmerColor dimmerColor){
        // Sets only dimmerColor and leaves lightColor null.
        this.light = light;
        this.globalState = globalState;
        this.activityUpdateZoneColor = activityUpdateZoneColor;
        this.updateListener = activityUpdateZoneColor;
        this.updateLightManager = updateLightManager;
        this.dimmerColor = dimmerColor;
        this.lightType = Light.LightType.SINGLE;
        this.updateLightManager.setRunning(true);
    }

    /**************************************************************************************************
     * ASYNC TASK OVERRIDES
     *************************************************************************************************/

    @Override
    protected Void doInBackground(String... devices) {
        //sleep just because...
        try {  Thread.sleep(1000);  } catch (InterruptedException ex) {  }

        // The one-second pause above swallows InterruptedException, so cancel(true) only cuts the
        // wait short and the send still runs.
        Log.d("DEBUG", "SENDING COLOR TO: " + light.name + " // " + light.address);

        switch (lightType){
            case SINGLE:
                Log.d("DEBUG", "SINGLE: " + dimmerColor.value);
                // Without a Bluetooth connection nothing is sent, but the task still finishes
                // normally and clears the highlight.
                if(globalState.getBluetoothConnectionManager().isBluetoothConnected()) {
                    globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet().writeDimmerColorToBluetooth(dimmerColor, light.address, activityUpdateZoneColor);
                }
                break;
            case RGBW:
                Log.d("DEBUG", "COLOR: " + lightColor.toString());
                if(globalState.getBluetoothConnectionManager().isBluetoothConnected()) {
                    // The RGBW write also passes the light pass key, read from shared preferences
                    // through the activity.
                    globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet().writeColorToBluetooth(lightColor, light.address, SharedPreferencesHelper.getLightPassKey(activityUpdateZoneColor), activityUpdateZoneColor);
                }
                break;
        }

        //sleep just because...
        try {  Thread.sleep(1000);  } catch (InterruptedException ex) {  }
        // The second pause keeps the task open for another second after the write before
        // completion is reported.
        return null;
    }

    /**
     * Runs on the UI thread, so runOnUiThread executes the runnable at once. If the task was
     * cancelled, AsyncTask calls onCancelled instead, and this method, including
     * setRunning(false), is skipped.
     */
    @Override
    protected void onPostExecute(Void result) {
        activityUpdateZoneColor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateListener.setLightCurrentlyBeingUpdated(Light.nullLight());
            }
        });

        updateLightManager.setRunning(false);
    }

    /**
     * Highlights the light before the background send starts.
     */
    @Override
    protected void onPreExecute() {
        activityUpdateZoneColor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateListener.setLightCurrentlyBeingUpdated(light);
            }
        });
    }
}
