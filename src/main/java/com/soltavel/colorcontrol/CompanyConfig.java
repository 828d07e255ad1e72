/*
 * Channel value limits: 0 minimum, 1023 maximum for four-channel lights.
 */
package com.soltavel.colorcontrol;

public class CompanyConfig {
    public static final int LIGHT_MIN_COLOR = 0;
    public static final int LIGHT_FOUR_CHANNEL_MAX_COLOR = 1023;
}
