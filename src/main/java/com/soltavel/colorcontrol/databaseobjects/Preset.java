/*
 * Holds a preset's id, name and per-light settings; sceneId starts at -1 and is set afterwards, as
 * the database loader does.
 */
package com.soltavel.colorcontrol.databaseobjects;

import java.util.ArrayList;

public class Preset {

    public int id;
    public String name;
    public ArrayList<LightInPreset> lightsInPreset;
    public int sceneId;

    public Preset(int anId, String aName, ArrayList<LightInPreset> lightsInPresetInput) {
        id = anId;
        name = aName;
        lightsInPreset = lightsInPresetInput;

        this.sceneId = -1;
    }

}
