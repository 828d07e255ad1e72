/*
 * Stores and reads the app's settings in one private preferences file named by PREFS_NAME, each
 * under its own fixed key: the saved Bluetooth address and connection type, the light
 * configuration, the terms agreement flag, a light passkey, and the timer on and off hours and
 * minutes. Each getter opens the file through getSharedPreferences and returns a default when its
 * key has never been written. Setters write through an editor, some with apply, which returns at
 * once and writes in the background, and some with commit, which writes before returning.
 * shouldQuickSetupStart relies on the address getter's "NONE" default.
 */
package com.soltavel.colorcontrol.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.soltavel.colorcontrol.bluetooth.BluetoothBaseController;

/**
 * Contains all of the static keys and methods for storing and retrieving settings
 * in Shared Preferences
 */
public class SharedPreferencesHelper {
    private static final String PREFS_NAME = "ColorControl";
    private static final String BLUETOOTHDEVICE = "btaddress";
    private static final String LIGHT_CONFIGURATION = "LIGHT_TYPE";
    private static final String TERMS_AND_CONDITIONS = "TERMS_AGREED";
    private static final String LIGHT_PASSKEY = "PASSKEY";
    private static final String onTimeHourKey = "ON_TIME_HOUR";
    private static final String onTimeMinuteKey = "ON_TIME_Minute";
    private static final String offTimeHourKey ="OFF_TIME_HOUR";
    private static final String offTimeMinuteKey ="Off_TIME_Minute";
    private static final String BLUETOOTH_CONNECTION_TYPE = "BLUETOOTH_CONNECTION_TYPE";
    /**
     * Public string constants for the two light configurations; the "RGBW" literal used as the
     * getLightConfiguration default has the same value.
     */
    public static String RGBW = "RGBW";
    public static String RGB = "RGB";

    public static String getBluetoothConnectionAddress(Context context) {
        // "NONE" is the sentinel that shouldQuickSetupStart compares against, so changing it here
        // means changing it there as well.
        return getSharedPreferences(context).getString(BLUETOOTHDEVICE, "NONE");
    }

    public static String getLightConfiguration(Context context) {
        return getSharedPreferences(context).getString(LIGHT_CONFIGURATION, "RGBW");
    }

    public static String getLightPassKey(Context context) {
        // Returns null when no passkey has been stored, so callers must handle null.
        return getSharedPreferences(context).getString(LIGHT_PASSKEY, null);
    }

    public static int getSavedTimerOffTimeHour(Context context){
        // -1 marks a timer value that was never saved; the same default is used for all four timer
        // getters.
        return getSharedPreferences(context).getInt(offTimeHourKey, -1);
    }

    public static int getSavedTimerOffTimeMinute(Context context){
        return getSharedPreferences(context).getInt(offTimeMinuteKey, -1);
    }

    public static int getSavedTimerOnTimeHour(Context context){
        return getSharedPreferences(context).getInt(onTimeHourKey, -1);
    }

    public static int getSavedTimerOnTimeMinute(Context context){
        return getSharedPreferences(context).getInt(onTimeMinuteKey, -1);
    }

    public static int getBluetoothConnectionType(Context context) {
        // Falls back to Bluetooth LE when no connection type has been stored.
        return getSharedPreferences(context).getInt(BLUETOOTH_CONNECTION_TYPE, BluetoothBaseController.BLUETOOTH_CONNECTION_TYPE_BLUETOOTH_LE);
    }

    public static void setBluetoothConnectionType(int type, Context context) {
        getSharedPreferences(context).edit().putInt(BLUETOOTH_CONNECTION_TYPE, type).apply();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setBluetoothConnectionAddress(String bluetoothAddress, Context context) {
        Log.d("Bluetooth", "Bluetooth Connection Address Set: " + bluetoothAddress);
        getSharedPreferences(context).edit().putString(BLUETOOTHDEVICE, bluetoothAddress).apply();
    }

    public static void setLightConfiguration(String configuration, Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(LIGHT_CONFIGURATION, configuration);
        // commit writes synchronously, unlike the apply calls in the other setters, so the value
        // is on disk once this method returns.
        editor.commit();
    }

    public static void setTermsAndConditionsAgreed(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(TERMS_AND_CONDITIONS, true);
        editor.commit();
    }

    public static boolean getTermsAndConditionsAgreed(Context context) {
        return getSharedPreferences(context).getBoolean(TERMS_AND_CONDITIONS, false);
    }

    public static void setLightPassKey(String passkey, Context context) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(LIGHT_PASSKEY, passkey);
        editor.commit();
    }

    public static void setSavedTimerOffTime(int hour, int minute,  Context context){
        // Hour and minute are kept under separate keys and read back by separate getters, each
        // defaulting to -1.
        getSharedPreferences(context).edit().putInt(offTimeHourKey, hour).apply();
        getSharedPreferences(context).edit().putInt(offTimeMinuteKey, minute).apply();

    }

    public static void setSavedTimerOnTime(int hour, int minute,  Context context){
        getSharedPreferences(context).edit().putInt(onTimeHourKey, hour).apply();
        getSharedPreferences(context).edit().putInt(onTimeMinuteKey, minute).apply();
    }

    public static boolean shouldQuickSetupStart(Context context) {
        // True only while the stored address equals "NONE", which is also what the getter returns
        // when nothing has been saved.
        return (getBluetoothConnectionAddress(context).equals("NONE"));
    }
}
