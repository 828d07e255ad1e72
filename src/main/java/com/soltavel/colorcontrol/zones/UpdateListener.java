/*
 * Callbacks an activity implements to hear of zone changes, update-task activity and the light
 * being updated.
 */
package com.soltavel.colorcontrol.zones;

import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightZone;

public interface UpdateListener {
    void updateListAdapter(LightZone zone);
    void updateTaskActive(boolean active);
    void setLightCurrentlyBeingUpdated(Light light);
}
