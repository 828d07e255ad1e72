/*
 * Represents a named group of lights with on and off times and an update timestamp, shown through
 * ColorableObject as its name and a light count. Its id links it to the database:
 * updateListOfLights uses it to reload the member lights through the shared DatabaseHelper, and
 * getLightsOfType filters the current list by channel type.
 */
package com.soltavel.colorcontrol.databaseobjects;

import android.util.Log;

import com.soltavel.colorcontrol.DatabaseHelper;
import com.soltavel.colorcontrol.dataobjects.TimeOfDay;

import java.util.ArrayList;

public class LightZone implements ColorableObject {
    private String zoneName;
    private ArrayList<Light> listOfLights;
    private TimeOfDay onTime;
    private TimeOfDay offTime;
    private long timeLastUpdated;

    /**
     * Key name constant; the id field starts at -1 until the six-argument constructor or setId
     * gives it a value.
     */
    public static final String ID = "id";
    private int id = -1;
    private int zoneId = 0;

    /**
     * Leaves id at -1; only the six-argument constructor or setId sets it.
     */
    public LightZone(TimeOfDay onTimeInput, TimeOfDay offTimeInput, ArrayList<Light> listOfLightsInput, String zoneNameInput, long updateTime) {
        timeLastUpdated = updateTime;
        onTime = onTimeInput;
        offTime = offTimeInput;
        listOfLights = listOfLightsInput;
        zoneName = zoneNameInput;
    }

    public LightZone(TimeOfDay onTimeInput, TimeOfDay offTimeInput, ArrayList<Light> listOfLightsInput, String zoneNameInput, long updateTime, int id) {
        timeLastUpdated = updateTime;
        Log.d("DEBUG","LIGHT ZONE LARGE CONSTRUCTOR CALLED");
        onTime = onTimeInput;
        offTime = offTimeInput;
        listOfLights = listOfLightsInput;
        zoneName = zoneNameInput;
        this.id = id;
    }

    /**
     * Starts empty: no lights, update time 0 and fresh inactive 0:00 on and off times, with id
     * still -1.
     */
    public LightZone(String zoneNameInput) {
        timeLastUpdated = 0;
        onTime = new TimeOfDay();
        offTime = new TimeOfDay();
        listOfLights = new ArrayList<>();
        zoneName = zoneNameInput;
    }
    public ArrayList<Light> getListOfLights() {
        // Returns the zone's own list, not a copy, so changes made by the caller change the zone.
        return listOfLights;
    }
    public void setZoneName(String newZoneName) {
        zoneName = newZoneName;
    }

    public int getNumberOfLightsInZone() {
        return listOfLights.size();
    }

    public TimeOfDay getOnTime() {
        return onTime;
    }

    public void setOnTime(TimeOfDay onTime) {
        this.onTime = onTime;
    }

    public TimeOfDay getOffTime() {
        return offTime;
    }

    public void setOffTime(TimeOfDay offTime) {
        this.offTime = offTime;
    }

    public String getName() {
        return zoneName;
    }

    public long getTimeLastUpdated() {
        return timeLastUpdated;
    }

    public void setTimeLastUpdated(long times) {
        timeLastUpdated = times;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns all lights of the group in an arrayslist with the matching type theyre looking for
     *
     * @param type
     * @return
     */
    public ArrayList<Light> getLightsOfType(Light.LightType type) {
        ArrayList<Light> lightsOfThisType = new ArrayList<>();
        for (Light aLight : this.getListOfLights()) {
            // Lights store their type as an int, so the enum is compared through its value; an
            // RGBW filter keeps lights with lightType 0.
            if (aLight.lightType == type.getValue()) {
                lightsOfThisType.add(aLight);
            }
        }
        return lightsOfThisType;
    }

    /**
     * Updates the list of lights in the light zone
     *
     * @param dbHelper
     */
    public void updateListOfLights(DatabaseHelper dbHelper) {
        // Replaces the list object instead of editing it, so a list fetched earlier with
        // getListOfLights keeps the old members.
        this.listOfLights = dbHelper.databaseHelperLight.getAllLightsInGroup(this.id);
    }

    @Override
    public String getPrimaryInfo() {
        return zoneName;
    }

    @Override
    public String getSecondaryInfo() {
        // For a zone with three lights this reads 3 Lights.
        return listOfLights.size() + " Lights";
    }

    @Override
    public int getObjectId() {
        return this.id;
    }

    @Override
    public boolean isLightZone() {
        return true;
    }
}
