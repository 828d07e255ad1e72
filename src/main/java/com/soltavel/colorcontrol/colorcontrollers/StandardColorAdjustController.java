/*
 * Passes every channel and the stored LightColor through unchanged, and maps bar and color values
 * one to one, so bar 512 means color 512.
 */
package com.soltavel.colorcontrol.colorcontrollers;

import com.soltavel.colorcontrol.databaseobjects.LightColor;

/**
 * Passes colors and bar values through unchanged.
 */

public class StandardColorAdjustController extends ColorAdjustController {
    public StandardColorAdjustController(LightColor currentColor){ super(currentColor);}

    @Override
    public int getAdjustedRed(){ return currentColor.red; }
    @Override
    public int getAdjustedGreen(){ return currentColor.green; }
    @Override
    public int getAdjustedBlue(){ return currentColor.blue; }

    @Override
    public int getAdjustedWhite() { return currentColor.white; }

    /**
     * Returns the stored object itself, so a caller's edits change this controller's color.
     */
    @Override
    public LightColor getAdjustedLightColor() { return currentColor; }

    @Override
    public int getColorFromBarValue(int barValue){ return barValue; }
    @Override
    public int getBarValueFromColor(int colorValue){ return colorValue; }
}
