/*
 * Wraps one dimmer level, with 1023 named as its maximum.
 */
package com.soltavel.colorcontrol.dataobjects;

public class DimmerColor {
    public static final int DIMMER_COLOR_MAX = 1023;

    public int value;

    public DimmerColor(int color) {
        this.value = color;
    }
}
