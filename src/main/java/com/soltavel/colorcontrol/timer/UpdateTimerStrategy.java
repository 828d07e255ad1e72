/*
 * Keeps an on time and an off time of day, both set once by the constructor in private fields.
 */
package com.soltavel.colorcontrol.timer;

import com.soltavel.colorcontrol.dataobjects.TimeOfDay;

/**
 * Timer update logic
 */
public class UpdateTimerStrategy {

    private TimeOfDay onTime;
    private TimeOfDay offTime;

    public UpdateTimerStrategy(TimeOfDay onTime, TimeOfDay offTime) {
        this.onTime = onTime;
        this.offTime = offTime;
    }
}
