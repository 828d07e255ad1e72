/*
 * Keeps one mutable LightColor that the update methods overwrite in place. Subclasses supply the
 * adjusted channel values, an adjusted color, and a two-way mapping between slider bar positions
 * and color values, with both scales sized 1023.
 */
package com.soltavel.colorcontrol.colorcontrollers;

import com.soltavel.colorcontrol.databaseobjects.LightColor;

public abstract class ColorAdjustController {
    public static float MAX_COLOR_SIZE = 1023;
    protected static float MAX_BAR_SIZE = 1023;

    public LightColor currentColor;


    /**
     * Keeps the caller's LightColor object itself, so the update methods also change it for the
     * caller.
     */
    public ColorAdjustController(LightColor currentColor) {
        this.currentColor = currentColor;
    }

    public void updateRed(int red){ currentColor.red = red; }
    public void updateGreen(int green){ currentColor.green = green; }
    public void updateBlue(int blue){ currentColor.blue = blue; }
    public void updateWhite(int white){ currentColor.white = white; }

    /**
     * Counts only values above zero as on; red 500, green 0, blue 20, white 0 gives 2.
     */
    public int getOnChannels() {
        int onChannels = 0;
        if (currentColor.red > 0) {
            onChannels++;
        }
        if (currentColor.green > 0) {
            onChannels++;
        }
        if (currentColor.blue > 0) {
            onChannels++;
        }
        if (currentColor.white > 0) {
            onChannels++;
        }
        return onChannels;
    }

    public abstract int getAdjustedRed();
    public abstract int getAdjustedGreen();
    public abstract int getAdjustedBlue();
    public abstract int getAdjustedWhite();

    public abstract LightColor getAdjustedLightColor();

    public abstract int getColorFromBarValue(int barValue);
    public abstract int getBarValueFromColor(int colorValue);
}
