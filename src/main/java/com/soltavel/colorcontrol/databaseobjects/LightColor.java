/*
 * Holds four color channels plus a brightness and derives a clamped copy to set on a light.
 */
package com.soltavel.colorcontrol.databaseobjects;

import com.soltavel.colorcontrol.CompanyConfig;

public class LightColor {
    public int red;
    public int blue;
    public int green;
    public int white;
    public int brightness;

    /**
     * Parameters come in red, green, blue, white, brightness order, unlike the field order, so
     * callers must pass green second.
     */
    public LightColor(int redInput, int greenInput, int blueInput, int whiteInput, int brightnessInput) {
        red = redInput;
        blue = blueInput;
        green = greenInput;
        white = whiteInput;
        brightness = brightnessInput;
    }

    /**
     * Print out this instance
     * @return
     */
    public String toString() {
        // Brightness is left out of the text.
        return "RED " + red + " | BLUE " + blue + " | GREEN " + green + " | WHITE " + white;
    }

    /**
     * Calculates and returns what color you should set the lights.
     * Caps every channel at 1023 when all channels are positive,
     * and never lets a channel go below 0.
     * @return
     */
    public LightColor getOutputColor() {
        int red;
        int green;
        int blue;
        int white;

        // The upper cap applies only when all four channels are above zero: for 1200, 50, 0, 10,
        // blue is 0, so red stays 1200 and only the lower clamp below runs.
        if(this.red > 0 && this.green > 0 && this.blue > 0 && this.white > 0) {
            red = Math.min(CompanyConfig.LIGHT_FOUR_CHANNEL_MAX_COLOR,this.red);
            green = Math.min(CompanyConfig.LIGHT_FOUR_CHANNEL_MAX_COLOR,this.green);
            blue = Math.min(CompanyConfig.LIGHT_FOUR_CHANNEL_MAX_COLOR,this.blue);
            white = Math.min(CompanyConfig.LIGHT_FOUR_CHANNEL_MAX_COLOR,this.white);
        } else {
            red = this.red;
            green = this.green;
            blue = this.blue;
            white = this.white;
        }
        // Never go below 0
        red = Math.max(red,CompanyConfig.LIGHT_MIN_COLOR);
        green = Math.max(green,CompanyConfig.LIGHT_MIN_COLOR);
        blue = Math.max(blue,CompanyConfig.LIGHT_MIN_COLOR);
        white = Math.max(white,CompanyConfig.LIGHT_MIN_COLOR);

        // Brightness in the result is always 100, whatever this color's brightness was.
        LightColor properOutput = new LightColor(red,green,blue,white,100);
        return properOutput;
    }
    
}
