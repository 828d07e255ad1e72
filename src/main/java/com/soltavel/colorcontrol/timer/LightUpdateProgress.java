package com.soltavel.colorcontrol.timer;

/**
 * Order matters: the update task sends each step only while the previous state holds.
 */
public enum LightUpdateProgress {
    // The order of these enums reflects the order in which they should be completed
    NONE,
    CURRENT_TIME_RECEIVED,
    LOCATION_INFO_RECEIVED,
    ON_OFF_TIME_RECIEVED
}
