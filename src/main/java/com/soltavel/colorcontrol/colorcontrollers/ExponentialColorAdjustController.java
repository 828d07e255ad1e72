/*
 * Converts between slider bar positions and color values with a two-piece curve. The first 75% of
 * the bar covers colors 0 to 50 and the rest covers 50 to 1023, giving fine steps at low
 * brightness; adjusted colors pass through unchanged.
 */
package com.soltavel.colorcontrol.colorcontrollers;

import com.soltavel.colorcontrol.databaseobjects.LightColor;

/**
 * Maps the lower part of the bar onto a small color range and the rest linearly onto the remaining colors.
 */
public class ExponentialColorAdjustController extends ColorAdjustController {

    private static float COLOR_SCRUNCH_VALUE = 50;
    private static float colorRange = MAX_COLOR_SIZE - COLOR_SCRUNCH_VALUE;

    private static float COLOR_SCRUNCH_PERCENT = .75f;
    private static float barRange = MAX_BAR_SIZE - (MAX_BAR_SIZE * COLOR_SCRUNCH_PERCENT);

    /**
     * The line through (bar 767.25, color 50) and (1023, 1023): m = 973 / 255.75 ≈ 3.8045, b ≈
     * -2869, computed once when the class loads.
     */
    private static float m = colorRange / barRange;
    private static float b = MAX_COLOR_SIZE - m * MAX_BAR_SIZE;

    public ExponentialColorAdjustController(LightColor currentColor){ super(currentColor);}

    @Override
    public int getAdjustedRed(){ return currentColor.red; }
    @Override
    public int getAdjustedGreen(){ return currentColor.green; }
    @Override
    public int getAdjustedBlue(){ return currentColor.blue; }

    @Override
    public int getAdjustedWhite() { return currentColor.white; }

    @Override
    public LightColor getAdjustedLightColor() { return currentColor; }

    @Override
    public int getColorFromBarValue(int barValue){
        float colorValue;
        // Bar 400 gives 400 × 50 / 767.25 ≈ 26; bar 900 gives 3.8045 × 900 − 2869 ≈ 555.
        if(barValue <= MAX_BAR_SIZE * COLOR_SCRUNCH_PERCENT){
            colorValue = barValue * COLOR_SCRUNCH_VALUE / (MAX_BAR_SIZE * COLOR_SCRUNCH_PERCENT);
        }
        else {
            colorValue = m*barValue + b;
        }
        return Math.round(colorValue);
    }

    @Override
    public int getBarValueFromColor(int colorValue){
        float barValue;
        // Inverts the matching piece, so color 555 maps back to bar 900.
        if(colorValue <= COLOR_SCRUNCH_VALUE){
            barValue = colorValue*(MAX_BAR_SIZE*COLOR_SCRUNCH_PERCENT)/COLOR_SCRUNCH_VALUE;
        }
        else{
            barValue = (colorValue - b)/m;
        }
        return Math.round(barValue);
    }

}
