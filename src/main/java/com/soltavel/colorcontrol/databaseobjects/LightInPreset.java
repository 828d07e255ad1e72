package com.soltavel.colorcontrol.databaseobjects;

public class LightInPreset {

    public Light lightRef;
    public Preset presetRef;

    public int red;
    public int green;
    public int blue;
    public int white;
    public int id;

    /**
     * Special in-between component for the light in preset.
     * Used to track whether a light has been correctly set to the values determined by a scene
     */
    public boolean sceneHasBeenSet;

    public LightInPreset(int anId, Light aLight, Preset aPreset, int r, int g, int b, int w) {
        lightRef = aLight;
        presetRef = aPreset;
        red = r;
        green = g;
        blue = b;
        white = w;
        id = anId;

        // Every new instance starts as not yet set to its scene values.
        this.sceneHasBeenSet = false;
    }

}
