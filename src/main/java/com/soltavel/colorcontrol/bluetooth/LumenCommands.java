/*
 * Defines the command set for lighting devices, implemented over Bluetooth LE by a subclass that
 * overrides each abstract write method. It also supplies two static helpers those implementations
 * share: an hour shift for daylight saving and a decimal-to-two-digit-hex string conversion.
 */
package com.soltavel.colorcontrol.bluetooth;

import android.content.Context;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.dataobjects.DimmerColor;
import com.soltavel.colorcontrol.dataobjects.TimeOfDay;

public abstract class LumenCommands {

    /**
     * Stored by the constructor for subclasses; nothing here reads it.
     */
    GlobalState gs;

    public LumenCommands(GlobalState gs){
        this.gs = gs;
    }

    /**
     * Subtracts one hour only when dst is true, wrapping 0 to 23. Hour 5 becomes 4, and with dst
     * false the hour is unchanged.
     */
    public static int DSTAdjust(int hour, boolean dst){
        if(dst) {
            hour -= 1;
            if (hour == -1) {
                return 23;
            }
        }
        return hour;
    }

    //Astronomical Timers
    public abstract void writeAstronomicalOnOffTimerToBluetooth(Light light, TimeOfDay on, TimeOfDay off, Context context, boolean dst);
    public abstract void writeAstronomicalTimerLocationInfo(Light light, Context context, double lat, double lon);

    //Color Control
    public abstract void writeColorToBluetooth(LightColor color, String address, String sceneGroup, Context context);

    //Dimmer commands
    public abstract void writeDimmerColorToBluetooth(DimmerColor color, String address, Context context);

    //Device Controls
    public abstract void writeLocateToBluetooth(String address);
    public abstract void writeRSSIToBluetooth(boolean rssi);
    public abstract void writeVersionToBluetooth(String bluetoothAddress);
    public abstract void writeNewCurrentTimeToBluetooth(Light light, Context context, boolean dst);
    public abstract void writeSystemIdToBluetooth(Light light, String systemID, Context context);

    //Scene Controls
    public abstract void writeSetSceneToBluetooth(LightColor color, String address, int sceneNum);
    public abstract void writeRecallSceneBluetooth(int sceneNum);

    //Wave Commands
    public abstract void writeStartWaveMode(String address, Context context);




    /**
     * Parses the input as decimal and returns lowercase hex left-padded to two characters. "7"
     * gives "07", "45" gives "2d", and inputs above 255 produce more than two characters.
     */
    public static String covertToHex(String input){
        String result = String.format("%2s", Integer.toHexString(Integer.parseInt(input))).replace(' ','0');

        return result;
    }

}
