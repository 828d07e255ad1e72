/*
 * Holds an hour and minute with an active flag, and converts between minutes since midnight and a
 * 12-hour display string.
 */
package com.soltavel.colorcontrol.dataobjects;

public class TimeOfDay {
    private int hour;
    private int minute;
    private boolean active;

    /**
     * Defaults to 12:00A.M., inactive
     */
    public TimeOfDay() {
        hour = 0;
        minute = 0;
        active = false;
    }

    public TimeOfDay(int minutesToTranslate) {
        // Zero or negative input leaves 0:00; 754 gives hour 12, minute 34, the reverse of
        // getTimeInMinutes.
        if(minutesToTranslate > 0) {
            hour = minutesToTranslate/60;
            minute = minutesToTranslate % 60;
        }
    }

    public TimeOfDay(int hourInput, int minuteInput) {
        hour = hourInput;
        minute = minuteInput;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String toString() {
        // No zero padding, so 9:05 prints as 9:5.
        return hour + ":" + minute;
    }

    /**
     * Copies hour and minute only; the active flag stays as it was.
     */
    public void update(TimeOfDay time) {
        this.hour = time.getHour();
        this.minute = time.getMinute();
    }

    public String getTimeAsDisplayString(String idleText) {
        if(!isActive()) {
            return idleText;
        }

        int hour = getHour();
        String amOrPm;
        if(hour < 12) {
            amOrPm = "AM";
        } else {
            amOrPm = "PM";
            // Hour 12 stays 12 with PM; 13 to 23 drop by 12, so 13 becomes 01 PM.
            if(hour > 12) {
                hour -= 12;
            }
        }

        String hourAsString = Integer.toString(hour);
        if(hourAsString.length() < 2) {
            hourAsString = "0" + hourAsString;
        }

        // Midnight hour 0 pads to 00 and is shown as 12, giving 12:05 AM for 0:05.
        if(hourAsString.equalsIgnoreCase("00")) {
            hourAsString = "12";
        }

        String minuteAsString = Integer.toString(getMinute());
        if(minuteAsString.length() < 2) {
            minuteAsString = "0" + minuteAsString;
        }

        return hourAsString + ":" + minuteAsString + " " + amOrPm;
    }

    public int getTimeInMinutes() {
        return 60*hour + minute;
    }
}
