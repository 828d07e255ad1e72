/*
 * Raises each non-zero channel to 1023 once three or more channels are on, and passes values
 * through when two or fewer are on. Bar and color values map one to one.
 */
package com.soltavel.colorcontrol.colorcontrollers;

import com.soltavel.colorcontrol.databaseobjects.LightColor;

/**
 * This is the class which controlls the brightness based on number of channels which are on
 */
public class TwoChannelDimColorAdjustController extends ColorAdjustController {
    public TwoChannelDimColorAdjustController(LightColor currentColor){ super(currentColor);}

    @Override
    public int getAdjustedRed(){
        int redValue;
        // Zero is checked first so an off channel stays off; red 300, green 200, blue 100 gives
        // three on channels, so red becomes 1023.
        if(currentColor.red == 0){ redValue = 0; }
        else { redValue = getOnChannels() <= 2 ? currentColor.red : (int)MAX_COLOR_SIZE; }
        return redValue;
    }

    @Override
    public int getAdjustedGreen(){
        int greenValue;
        if(currentColor.green == 0){ greenValue = 0; }
        else { greenValue = getOnChannels() <= 2 ? currentColor.green : (int)MAX_COLOR_SIZE; }
        return greenValue;
    }

    @Override
    public int getAdjustedBlue(){
        int blueValue;
        if(currentColor.blue == 0){ blueValue = 0; }
        else { blueValue = getOnChannels() <= 2 ? currentColor.blue : (int)MAX_COLOR_SIZE; }
        return blueValue;
    }

    @Override
    public int getAdjustedWhite(){
        int whiteValue;
        if(currentColor.white == 0){ whiteValue = 0; }
        else { whiteValue = getOnChannels() <= 2 ? currentColor.white : (int)MAX_COLOR_SIZE; }
        return whiteValue;
    }

    @Override
    public LightColor getAdjustedLightColor(){
        // Builds a new LightColor from the four getters, leaving currentColor unadjusted.
        return new LightColor(getAdjustedRed(), getAdjustedGreen(), getAdjustedBlue(), getAdjustedWhite(), 100);
    }

    @Override
    public int getColorFromBarValue(int barValue){ return barValue; }
    @Override
    public int getBarValueFromColor(int colorValue){ return colorValue; }
}
