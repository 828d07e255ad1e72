/*
 * Sends one color, on a background thread, to each light in a zone whose type matches the color,
 * one light at a time. The two constructors pick either an RGBW LightColor or a SINGLE
 * DimmerColor, and that choice also decides which lights are matched. For each matching light,
 * doInBackground starts a SendOutColorToLightInZoneAsyncTask on the thread pool. It then waits on
 * the shared running flag, which that task changes through setRunning. The pre-execute,
 * post-execute and cancel hooks report the task's busy state to the activity, which serves as the
 * UpdateListener.
 */
package com.soltavel.colorcontrol.zones;

import android.os.AsyncTask;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.dataobjects.DimmerColor;
import com.soltavel.colorcontrol.timer.UpdateLightManager;

import java.util.ArrayList;

public class UpdateLightColorInZoneAsyncTask extends AsyncTask<String, Void, Void> implements UpdateLightManager {

    /**
     * Handshake flag: for each light the loop waits for it to turn true and then false before
     * going on. After construction only setRunning changes it.
     */
    private volatile boolean running;

    /**
     * Decides which of lightColor or dimmerColor is sent and which lights match; the unused color
     * field stays null.
     */
    private Light.LightType lightType;
    private LightColor lightColor;
    private DimmerColor dimmerColor;

    private GlobalState globalState;
    private ActivityUpdateZoneColor activityUpdateZoneColor;
    private ArrayList<Light> lights;

    private UpdateListener updateListener;

    /**
     * RGBW variant; the activity is both the target handed to each send task and the listener for
     * active-state callbacks.
     */
    public UpdateLightColorInZoneAsyncTask(ActivityUpdateZoneColor activityUpdateZoneColor, GlobalState globalState, ArrayList<Light> lights, LightColor toSend) {
        running = false;

        this.activityUpdateZoneColor = activityUpdateZoneColor;
        this.updateListener = activityUpdateZoneColor;
        this.globalState = globalState;
        this.lights = lights;
        this.lightColor = toSend;
        this.lightType = Light.LightType.RGBW;
    }

    /**
     * SINGLE variant, the same as above but it carries a dimmer level instead of an RGBW color.
     */
    public UpdateLightColorInZoneAsyncTask(ActivityUpdateZoneColor activityUpdateZoneColor, GlobalState globalState, ArrayList<Light> lights, DimmerColor toSend) {
        running = false;

        this.activityUpdateZoneColor = activityUpdateZoneColor;
        this.updateListener = activityUpdateZoneColor;
        this.globalState = globalState;
        this.lights = lights;
        this.dimmerColor = toSend;
        this.lightType = Light.LightType.SINGLE;
    }

    @Override
    protected Void doInBackground(String... voids) {
        // Lights are handled in list order. Cancellation is checked only between lights, so a send
        // that has already started is waited out first.
        for (Light light: lights) {
            if (this.isCancelled()) {
                return null;
            }

            // Compares numeric type values, so an RGBW task skips every SINGLE light in the zone,
            // and the reverse.
            if (light.lightType == this.lightType.getValue()) {
                // Keeps starting the send task until it reports that it is running.
                while (!running) {
                    switch (lightType) {
                        case RGBW:
                            new SendOutColorToLightInZoneAsyncTask(light, this, globalState, activityUpdateZoneColor, lightColor).
                                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case SINGLE:
                            new SendOutColorToLightInZoneAsyncTask(light, this, globalState, activityUpdateZoneColor, dimmerColor).
                                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                    }
                }

                // Blocks the adding of light colors multiple times.
                while (running) {
                    try {
                        // Polls once a second, so each light can add up to a second of delay after
                        // its send finishes; an interrupt is only printed and the wait continues.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // AsyncTask skips onPostExecute after a cancel, so the activity is told here that the task
        // is no longer active.
        updateListener.updateTaskActive(false);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        updateListener.updateTaskActive(false);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground, so the activity is marked busy before any
        // send starts.
        updateListener.updateTaskActive(true);
    }

    /**
     * Called by the send task, on the main thread when it finishes, and read by the waiting loops
     * in doInBackground on this task's thread; hence running is volatile.
     */
    @Override
    public void setRunning(boolean running) {
        this.running = running;
    }
}
