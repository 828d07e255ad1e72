package com.soltavel.colorcontrol.bluetooth;

import android.content.Context;
import android.util.Log;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.dataobjects.DimmerColor;
import com.soltavel.colorcontrol.dataobjects.TimeOfDay;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * LumenCommand class that handles sending commands to the bluetooth.
 */
public class LumenBluetoothCommands extends LumenCommands {

    private BluetoothController bluetoothController;

    /**
     *
     * @param globalState Application state passed on to LumenCommands.
     * @param bluetoothController BluetoothController that handles BT writes.
     */
    public LumenBluetoothCommands(GlobalState globalState, BluetoothController bluetoothController) {
        super(globalState);
        this.bluetoothController = bluetoothController;
    }

    @Override
    public void writeAstronomicalOnOffTimerToBluetooth(Light light, TimeOfDay onTime, TimeOfDay offTime, Context context,
                                     boolean isDaylightSavings) {
        Log.d("DEBUG","**************************************");
        Log.d("DEBUG","WRITING ON/OFF TIME");

        // If the on time or off time isn't active, a placeholder hour is sent instead
        // (27 for the on time, 28 for the off time).
        int onTimeHour = 27;
        int onTimeMinute = 0;
        if(onTime.isActive()) {
            // This will account for daylight savings time
            onTimeHour = DSTAdjust(onTime.getHour(), isDaylightSavings);
            onTimeMinute = onTime.getMinute();
        }

        // Adding 100 and dropping the first digit zero-pads to two digits, for example 7 → 107 →
        // "07". This only works for values 0 to 99, so the placeholder hours 27 and 28 stay two
        // digits.
        onTimeHour = onTimeHour + 100;
        String hourString0 = Integer.toString(onTimeHour).substring(1); //Drop the leading digit of the +100 offset to get two digits

        onTimeMinute = onTimeMinute + 100;
        String minuteString0 = Integer.toString(onTimeMinute).substring(1);

        int offTimeHour = 28;
        int offTimeMinute = 0;
        if(offTime.isActive()) {
            // This will account for daylight savings time
            offTimeHour = DSTAdjust(offTime.getHour(), isDaylightSavings);
            offTimeMinute = offTime.getMinute();
        }

        offTimeHour = offTimeHour + 100;
        String offHourString0 = Integer.toString(offTimeHour).substring(1);

        offTimeMinute = offTimeMinute + 100;
        String offMinuteString0 = Integer.toString(offTimeMinute).substring(1);

        Log.d("DEBUG","NODE_ID: " + light.address);
        Log.d("DEBUG","ON TIME HOUR: " + hourString0);
        Log.d("DEBUG","ON TIME MINUTE: " + minuteString0);
        Log.d("DEBUG","OFF TIME HOUR: " + offHourString0);
        Log.d("DEBUG","OFF TIME MINUTE: " + offMinuteString0);


        // The frame is "so", then the node address, then four two-digit fields in this order: on
        // hour, on minute, off hour, off minute.
        String message = "so" + light.address + hourString0 + minuteString0 + offHourString0 + offMinuteString0;

        // String.getBytes() uses the platform default charset. The frames built here are ASCII
        // letters and digits, apart from any appended pass key.
        bluetoothController.addOutputToQueue(message.getBytes());
    }

    @Override
    public void writeAstronomicalTimerLocationInfo(Light light, Context context, double realLatitude, double realLongitude){

        Log.d("DEBUG","**************************************");
        Log.d("DEBUG","WRITING LOCATION");
        Log.d("DEBUG", "REAL LAT: " + realLatitude);
        Log.d("DEBUG", "REAL LONG: " + realLongitude);
        Log.d("DEBUG", "--------------");

        // The sign byte is "01" only for strictly positive values. Zero and negative values both
        // send "00", and the magnitude is sent separately.
        String longSign = "01";
        String latSign;
        if(realLatitude > 0){
            latSign = "01";
        } else {
            latSign = "00";
        }

        if(realLatitude < 0){
            realLatitude = realLatitude * -1;
        }

        String lat = Double.toString(realLatitude);
        Log.d("DEBUG","LAT STRING: " + lat);
        // The absolute value is split at the decimal point. For example, 40.7128 gives "40" and
        // "7128". The whole part is zero-padded to four characters ("0040") and split into two
        // pairs. Only the first two fraction digits ("71") are sent. The appended 0 gives a single
        // fraction digit its second one, so 45.0 gives the pair "00" and 45.5 gives "50".
        String[] parts = (lat + "0").split("[.]");

        if(parts.length >= 2) {
            lat = String.format("%4s", parts[0]).replace(' ', '0');
        }
        else{
            parts[0] = "9999";
            parts[1] = "99";
            lat = "9999";
        }


        if(realLongitude > 0){
            longSign = "01";
        } else {
            longSign = "00";
        }

        if(realLongitude < 0){
            realLongitude = realLongitude * -1;
        }

        String lon = Double.toString(realLongitude);
        Log.d("DEBUG","LON STRING: " + lon);

        String[] longParts = (lon + "0").split("[.]");

       if(longParts.length >= 2) {
            lon = String.format("%4s", longParts[0]).replace(' ', '0');
        }
        else{
            longParts[0] = "9999";
            longParts[1] = "99";
            lon = "8888";
        }


        Log.d("DEBUG","LATITUDE[0] " + latSign);
        Log.d("DEBUG","LATITUDE[1] " + covertToHex(lat.substring(0,2)));
        Log.d("DEBUG","LATITUDE[2] " + covertToHex(lat.substring(2,4)));
        Log.d("DEBUG","LATITUDE[3] " + covertToHex(parts[1].substring(0,2)));

        Log.d("DEBUG","LONGITUDE[0] " + longSign);
        Log.d("DEBUG","LONGITUDE[1] " + covertToHex(lon.substring(0,2)));
        Log.d("DEBUG","LONGITUDE[2] " + covertToHex(lon.substring(2,4)));
        Log.d("DEBUG","LONGITUDE[3] " + covertToHex(longParts[1].substring(0,2)));

        // The offset is negated and converted to whole hours, so a zone five hours behind UTC
        // (-18000000 ms) is sent as "05". Zones ahead of UTC come out negative, for example "-1",
        // and fractional-hour parts of an offset are dropped.
        int rawOffset = TimeZone.getDefault().getRawOffset();
        rawOffset *= -1;
        rawOffset /= 3600000;
        int timezone = rawOffset % 24;

        String timezoneString = Integer.toString(timezone);

        while(timezoneString.length() < 2){
            timezoneString = "0" + timezoneString;
        }


        // In this message, longitude is sent before latitude, and each is a sign followed by three
        // converted pairs. The timezone comes last.
        String message = "at"+ light.address+ longSign+covertToHex(lon.substring(0,2))+covertToHex(lon.substring(2,4))+
                covertToHex(longParts[1].substring(0,2))+latSign+ covertToHex(lat.substring(0,2))+ covertToHex(lat.substring(2,4))+
                covertToHex(parts[1].substring(0,2))+ timezoneString;

        bluetoothController.addOutputToQueue(message.getBytes());

    }

    @Override
    public void writeColorToBluetooth(LightColor color, String nodeID, String appMode, Context context) {
        LightColor outputColor = color.getOutputColor();

        String messageToSend;

        String lightConfig = SharedPreferencesHelper.getLightConfiguration(context);

        if(nodeID.equalsIgnoreCase("all")) { // Looking for an All color
            // Fill the hex color arrays
            String red = String.format("%4s", Integer.toHexString(
                    outputColor.red)).replace(' ', '0');
            String green = String.format("%4s", Integer.toHexString(
                    outputColor.green)).replace(' ', '0');
            String blue = String.format("%4s", Integer.toHexString(
                    outputColor.blue)).replace(' ', '0');
            String white = String.format("%4s", Integer.toHexString(
                    outputColor.white)).replace(' ', '0');

            // We might be dealing with an RGBW led configuration have to do something different
            if(lightConfig.equals(SharedPreferencesHelper.RGBW)) {
                // The prefix picks broadcast versus single node and whether a white channel is
                // present: "gy"/"gw" go to all nodes, and "gz"/"gx" go to one node. Only
                // single-node frames end with the node ID.
                messageToSend = "gy" + red + green + blue + white;
            } else {
                messageToSend = "gw" + red + green + blue;
            }

            // When an app mode is given, the light pass key is appended
            if (appMode != null) {
                messageToSend = messageToSend + SharedPreferencesHelper.getLightPassKey(context);
            }

        } else { // Sending the color to a single node
            // Fill the hex color arrays
            String red = String.format("%4s", Integer.toHexString(
                    outputColor.red)).replace(' ', '0');
            String green = String.format("%4s", Integer.toHexString(
                    outputColor.green)).replace(' ', '0');
            String blue = String.format("%4s", Integer.toHexString(
                    outputColor.blue)).replace(' ', '0');
            String white = String.format("%4s", Integer.toHexString(
                    outputColor.white)).replace(' ', '0');

            // We might be dealing with an RGBW led configuration have to do something different
            if(lightConfig.equals(SharedPreferencesHelper.RGBW)) {
                messageToSend = "gz" + red + green + blue + white + nodeID;
            } else {
                messageToSend = "gx" + red + green + blue + nodeID;
            }

        }

        //Transmit message to the light
        bluetoothController.addOutputToQueue(messageToSend.getBytes());

    }

    @Override
    public void writeSetSceneToBluetooth(LightColor color, String nodeID, int sceneNum) {
    }

    @Override
    public void writeRecallSceneBluetooth(int sceneNum){
    }

    @Override
    public void writeDimmerColorToBluetooth(DimmerColor dimmerColor, String nodeID, Context context) {
        int brightnessValue = dimmerColor.value;

        // Dimmer values are only sent to a single node, never to all
        if(!nodeID.equalsIgnoreCase("all")) {
            // The brightness uses the same four-digit hex padding as the color channels.
            String brightnessHex = String.format("%4s", Integer.toHexString(brightnessValue)).replace(' ', '0');
            String message = "sw" + brightnessHex + nodeID;
            Log.d("Bluetooth", message);
            bluetoothController.addOutputToQueue(message.getBytes());
        }

    }

    @Override
    public void writeNewCurrentTimeToBluetooth(Light light, Context context, boolean isDaylightSavings){
        Log.d("DEBUG","**************************************");
        Log.d("DEBUG","WRITING CURRENT TIME");
        GregorianCalendar gCal = new GregorianCalendar();

        int hour = gCal.get(Calendar.HOUR_OF_DAY);

        // This will account for Daylight savings time
        int hourDSTadj = DSTAdjust(hour, isDaylightSavings);

        hourDSTadj = hourDSTadj + 100;
        String hourString0 = Integer.toString(hourDSTadj).substring(1); //Drop the leading digit of the +100 offset to get two digits

        int min = gCal.get(Calendar.MINUTE);
        min = min + 100;
        String minuteString0 = Integer.toString(min).substring(1);

        int sec = gCal.get(Calendar.SECOND);
        sec = sec + 100;
        String secString0 = Integer.toString(sec).substring(1);

        // Calendar.MONTH is zero-based, so 1 is added to send January as "01".
        int month = gCal.get(Calendar.MONTH) + 1;
        month = month + 100;
        String monthString0 = Integer.toString(month).substring(1);

        int day = gCal.get(Calendar.DAY_OF_MONTH);
        day = day + 100;
        String dayString0 = Integer.toString(day).substring(1);

        // This keeps the last two digits of a four-digit year.
        String year = Integer.toString(gCal.get(Calendar.YEAR)).substring(2);

        String nodeID = light.address;

        Log.d("DEBUG","NODE_ID: " + nodeID);
        Log.d("DEBUG","HOUR: " + hourString0);
        Log.d("DEBUG","MINTUE: " + minuteString0);
        Log.d("DEBUG","SECOND: " + secString0);
        Log.d("DEBUG","MONTH: " + monthString0);
        Log.d("DEBUG","DAY_OF_MONTH: " + dayString0);
        Log.d("DEBUG","YEAR: " + year);


        // The frame is "st", the node ID, then hour, minute, second, month, day and year, each two
        // digits.
        String message = "st" + nodeID + hourString0 + minuteString0 + secString0 + monthString0 + dayString0 + year ;

        //Transmit message to the light
        bluetoothController.addOutputToQueue(message.getBytes());
    }

    @Override
    public void writeRSSIToBluetooth(boolean rssiOn) {
        String message = rssiOn ? "mm11" : "mm00"; // Set it to the RSSI ONE if rssiON boolean evaluates
        // to true otherwise go to the RSSI 0 that's off
        bluetoothController.addOutputToQueue(message.getBytes());

    }

    @Override
    public void writeStartWaveMode(String nodeSelected, Context context){
    }

    @Override
    public void writeVersionToBluetooth(String nodeID) {

        String message;
        // For "all", an empty message is still passed to the queue.
        if(!nodeID.equalsIgnoreCase("all")){
            message = "ii" + nodeID;
        } else {
            message = "";
        }

        Log.d("Bluetooth", message);
        bluetoothController.addOutputToQueue(message.getBytes());

    }

    @Override
    public void writeLocateToBluetooth(String nodeID){

        String message;
        // This builds the same "ii" frame as writeVersionToBluetooth, and "all" likewise queues an
        // empty message.
        if(!nodeID.equalsIgnoreCase("all")){
            message = "ii" + nodeID;
        } else {
            message = "";
        }

        Log.d("Bluetooth", message);
        bluetoothController.addOutputToQueue(message.getBytes());

    }

    @Override
    public void writeSystemIdToBluetooth(Light light, String nodeID, Context context) {
    }

}
