/*
 * Reports whether a date falls in daylight-saving time for the device's default time zone.
 */
package com.soltavel.colorcontrol.zones;

import java.util.Date;
import java.util.TimeZone;

public class DSTLookUp {

    public static boolean isInDST(Date currentDate){
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.inDaylightTime(currentDate);
    }
}
