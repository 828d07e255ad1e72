/*
 * Encodes lighting-control commands as byte packets and sends them through a BluetoothLeService.
 * Each method builds two arrays and passes them to writeCommandsToBluetooth in this order. The
 * first is a five-byte initiate packet: 'g', the command letter, a count one less than the second
 * packet's length, then CR LF. The second is the command packet: 0x98 (the byte value of -104),
 * the same letter, the payload, then CR LF. Hex address strings become 24-bit values sent as three
 * bytes, most significant first. When the service reference is null every method builds its
 * packets but sends nothing.
 */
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
 * Implements every abstract command of LumenCommands; the dimmer command is left empty, so it
 * sends nothing.
 */
public class LumenBluetoothLECommands extends LumenCommands {

    /**
     * May be null, either from the constructor or from setBluetoothLeService; every write checks
     * it first, so commands issued before a service is set are silently dropped.
     */
    private BluetoothLeService bluetoothLeService;

    public LumenBluetoothLECommands(GlobalState gs, BluetoothLeService bluetoothLeService){
        super(gs);
        this.bluetoothLeService = bluetoothLeService;
    }

    @Override
    public void writeAstronomicalOnOffTimerToBluetooth(
            Light light, TimeOfDay onTime, TimeOfDay offTime, Context context, boolean dst) {

        // Third byte 0x0A (10) is one less than the 11-byte command packet below.
        byte[] initiatePacket = new byte[]{ 'g', 'P', 0x0A, 0X0D, 0X0A};
        // These values are sent unchanged for whichever of the two times is not active.
        int hourHexOn = 0x1B, minuteHexOn= 0x00;
        int hourHexOff = 0x1C, minuteHexOff = 0x00;

        //Format: decimal values are sent with their digits read as hex
        if(onTime.isActive()) {
            // Daylight-saving adjustment comes first, so an on-time of hour 0 with dst true is
            // sent as 23.
            hourHexOn = DSTAdjust(onTime.getHour(), dst);

            // The decimal digits are reused as hex digits. Hour 17 is parsed from "17" as 0x17, so
            // the byte reads "17" in hex rather than holding 17.
            hourHexOn = Integer.parseInt(String.valueOf(hourHexOn), 16);
            minuteHexOn = Integer.parseInt(String.valueOf(onTime.getMinute()), 16);
        }
        if(offTime.isActive()) {
            hourHexOff = DSTAdjust(offTime.getHour(), dst);
            hourHexOff = Integer.parseInt(String.valueOf(hourHexOff), 16);
            minuteHexOff = Integer.parseInt(String.valueOf(offTime.getMinute()), 16);
        }

        // The light address is a hex string of up to six digits. "A1B2C3" is sent as 0xA1, 0xB2,
        // 0xC3, and any higher bits are dropped by the byte casts.
        int address = Integer.parseInt(light.address, 16);

        byte[] packet =  new byte[]{
                (byte) (-104),
                'P',
                (byte) (address >> 16),
                (byte) (address >> 8),
                (byte) (address),
                (byte) hourHexOn,
                (byte) minuteHexOn,
                (byte) hourHexOff,
                (byte) minuteHexOff,
                0X0D,
                0X0A
        };

        if(bluetoothLeService != null) {
            bluetoothLeService.writeCommandsToBluetooth((initiatePacket), packet);
        }
    }


    @Override
    public void writeAstronomicalTimerLocationInfo(Light light, Context context, double latitude, double longitude){
        // Third byte 0x0F (15) is one less than the 16-byte command packet: letter, address, four
        // longitude bytes, four latitude bytes and one time-zone byte.
        byte[] initiatePacket = new byte[]{ 'g', 'Q', 0x0F, 0x0D, 0x0A};
        String lonNegPositive = "01";
        String latNegPositive = "01";
        // The sign flag is "01" only for strictly positive values, so a latitude of exactly 0 is
        // flagged "00".
        if(latitude > 0){
            latNegPositive = "01";
        }else{
            latNegPositive = "00";
        }

        // From here on only the magnitude is encoded; the sign travels separately in the flag
        // byte.
        if(latitude < 0){
            latitude = latitude * -1;
        }

        String latitude_string = Double.toString(latitude);
        Log.d("DEBUG","LAT STRING: " + latitude_string);
        String[] latitude_split = latitude_string.split("[.]");
        if(latitude_split.length >= 2) {
            // The integer part is left-padded with zeros to four characters. Latitude 45.52 gives
            // "0045" and fraction "52"; a fraction of "5" becomes "50".
            latitude_string = String.format("%4s", latitude_split[0]).replace(' ','0');
            // A single fractional digit means tenths; pad it to two digits
            if(latitude_split[1].length() < 2) {
                latitude_split[1] = latitude_split[1] + "0";
            }
        }else{
            latitude_string = "9999";
            latitude_split[0] = "9999";
            latitude_split[1] = "99";
        }


        // Same sign rule as latitude: only values above zero get "01".
        if(longitude > 0){
            lonNegPositive = "01";
        }else{
            lonNegPositive = "00";
        }

        if(longitude < 0){
            longitude = longitude * -1;
        }

        String longitude_string = Double.toString(longitude);
        Log.d("DEBUG","LON STRING: " + longitude_string);
        String[] longitude_split = longitude_string.split("[.]");
        if(longitude_split.length >= 2) {
            // Longitude 122.6 gives "0122" and fraction "60", which are later sent as the bytes 1,
            // 22 and 60.
            longitude_string = String.format("%4s", longitude_split[0]).replace(' ','0');
            // A single fractional digit means tenths; pad it to two digits
            if(longitude_split[1].length() < 2) {
                longitude_split[1] = longitude_split[1] + "0";
            }
        }else{
            longitude_string = "8888";
            longitude_split[0] = "9999";
            longitude_split[1] = "99";
        }


        Log.d("DEBUG","LATITUDE[0] " + latNegPositive);
        Log.d("DEBUG","LATITUDE[1] " + covertToHex(latitude_string.substring(0,2)));
        Log.d("DEBUG","LATITUDE[2] " + covertToHex(latitude_string.substring(2,4)));
        Log.d("DEBUG","LATITUDE[3] " + covertToHex(latitude_split[1].substring(0,2)));

        Log.d("DEBUG","LONGITUDE[0] " + lonNegPositive);
        Log.d("DEBUG","LONGITUDE[1] " + covertToHex(longitude_string.substring(0,2)));
        Log.d("DEBUG","LONGITUDE[2] " + covertToHex(longitude_string.substring(2,4)));
        Log.d("DEBUG","LONGITUDE[3] " + covertToHex(longitude_split[1].substring(0,2)));

        // getRawOffset is in milliseconds and excludes daylight saving. Integer division drops any
        // half-hour part, so an offset of +5:30 becomes 5.
        int timeZoneOffset =  TimeZone.getDefault().getRawOffset();
        String tzhex = Integer.toString((timeZoneOffset / (1000 * 60 * 60)) % 24);
        // The hour offset is negated, padded to two characters and later parsed as hex. An offset
        // of -8 h becomes "08", giving 0x08. An offset of +1 h becomes "-1", giving byte 0xFF.
        tzhex = Integer.toString(-1 * Integer.parseInt(tzhex));
        while(tzhex.length() < 2 ){
            tzhex = "0" + tzhex;
        }
        int address = Integer.parseInt(light.address, 16);

        // Longitude is sent before latitude. Each two-digit decimal pair is converted by
        // covertToHex and then parsed back as hex, so the byte holds the plain binary value. For
        // example "45" gives "2d", which gives 0x2D (45). Only the first two fraction digits are
        // used; the rest are truncated, not rounded.
        byte[] packet =  new byte[]{
                (byte) (-104),
                'Q',
                (byte) (address >>> 16),
                (byte) (address >>> 8),
                (byte) (address),

                (byte) Integer.parseInt(lonNegPositive, 16),
                (byte) (Integer.parseInt(covertToHex(longitude_string.substring(0,2)),16)),
                (byte) (Integer.parseInt(covertToHex(longitude_string.substring(2,4)),16)),
                (byte) Integer.parseInt(covertToHex(longitude_split[1].substring(0,2)),16),

                (byte) Integer.parseInt(latNegPositive, 16),
                (byte) (Integer.parseInt(covertToHex(latitude_string.substring(0,2)),16)),
                (byte) (Integer.parseInt(covertToHex(latitude_string.substring(2,4)),16)),
                (byte) Integer.parseInt(covertToHex(latitude_split[1].substring(0,2)),16),
                (byte) Integer.parseInt(tzhex, 16 ),

                0X0D,
                0X0A
        };

        if(bluetoothLeService != null) {
            bluetoothLeService.writeCommandsToBluetooth((initiatePacket), packet);
        }
    }


    @Override
    public void writeColorToBluetooth(LightColor c, String address, String sceneGroup, Context context) {
        // The color is replaced by its output form before any channel is read; the caller's
        // argument reference is not reassigned.
        c = c.getOutputColor();

        // The packet layout depends on the stored light configuration: the RGBW setting sends four
        // channels, any other setting sends three.
        if(SharedPreferencesHelper.getLightConfiguration(context).equals(SharedPreferencesHelper.RGBW)) {
            // The "all" check ignores case. A null address throws NullPointerException here.
            if (address.equalsIgnoreCase("all")) {
                if(sceneGroup == null) {
                    // This broadcast form carries no address: four 16-bit channels, each sent high
                    // byte then low byte.
                    byte[] initiatePacket = new byte[]{103, (byte) 'J', 11, 0X0D, 0X0A};
                    byte[] packet = new byte[]{
                            (byte) (-104),
                            'J',
                            (byte) (c.red >>> 8),
                            (byte) (c.red),
                            (byte) (c.green >>> 8),
                            (byte) (c.green),
                            (byte) (c.blue >>> 8),
                            (byte) (c.blue),
                            (byte) (c.white >>> 8),
                            (byte) (c.white),
                            0X0D,
                            0X0A
                    };
    
                    if (bluetoothLeService != null) {
                        bluetoothLeService.writeCommandsToBluetooth((initiatePacket), packet);
                    }
                }else{
                    // The scene group is turned into an address by appending "00". Group "12"
                    // becomes "1200", sent as 0x00, 0x12, 0x00.
                    address = sceneGroup+"00";
                    byte[] initiatePacket = new byte[]{103, (byte) 'X', 14, 0X0D, 0X0A};
                    byte[] packet = new byte[]{
                            (byte) (-104),
                            'X',
                            (byte) (c.red >>> 8),
                            (byte) (c.red),
                            (byte) (c.green >>> 8),
                            (byte) (c.green),
                            (byte) (c.blue >>> 8),
                            (byte) (c.blue),
                            (byte) (c.white >>> 8),
                            (byte) (c.white),
                            (byte) (Integer.parseInt(address, 16) >>> 16),
                            (byte) (Integer.parseInt(address, 16) >>> 8),
                            (byte) (Integer.parseInt(address, 16)),
                            0X0D,
                            0X0A
                    };
    
                    if (bluetoothLeService != null) {
                        bluetoothLeService.writeCommandsToBluetooth((initiatePacket), packet);
                    }
                }
    
            } else {
    
                // Per-light RGBW form: four channels followed by the three address bytes, 15 bytes
                // in all.
                byte[] initiatePacket = new byte[]{103, (byte) 'M', 14, 0X0D, 0X0A};
                byte[] packet = new byte[]{
                        (byte) (-104),
                        'M',
                        (byte) (c.red >>> 8),
                        (byte) (c.red),
                        (byte) (c.green >>> 8),
                        (byte) (c.green),
                        (byte) (c.blue >>> 8),
                        (byte) (c.blue),
                        (byte) (c.white >>> 8),
                        (byte) (c.white),
                        (byte) (Integer.parseInt(address, 16) >>> 16),
                        (byte) (Integer.parseInt(address, 16) >>> 8),
                        (byte) (Integer.parseInt(address, 16)),
                        0X0D,
                        0X0A
                };
    
                if (bluetoothLeService != null) {
                    bluetoothLeService.writeCommandsToBluetooth((initiatePacket), packet);
                }
            }

        }else{
            // Without RGBW the sceneGroup argument is ignored, and an "all" address always
            // broadcasts with letter 'I'.
            if (address.equalsIgnoreCase("all")) {

                byte[] initiatePacket = new byte[]{103, 'I', 9, 0X0D, 0X0A};
                byte[] packet = new byte[]{
                        (byte) (-104),
                        'I',
                        (byte) (c.red >>> 8),
                        (byte) (c.red),
                        (byte) (c.green >>> 8),
                        (byte) (c.green),
                        (byte) (c.blue >>> 8),
                        (byte) (c.blue),
                        0X0D,
                        0X0A
                };

                if(bluetoothLeService != null) {
                    bluetoothLeService.writeCommandsToBluetooth((initiatePacket), packet);
                }

            } else {

                // Uses the same letter 'M' as the RGBW form. It is shorter, 12 rather than 14,
                // because there is no white channel.
                byte[] initiatePacket = new byte[]{103, (byte) 'M', 12, 0X0D, 0X0A};
                byte[] packet = new byte[]{
                        (byte) (-104),
                        'M',
                        (byte) (c.red >>> 8),
                        (byte) (c.red),
                        (byte) (c.green >>> 8),
                        (byte) (c.green),
                        (byte) (c.blue >>> 8),
                        (byte) (c.blue),
                        (byte) (Integer.parseInt(address, 16) >> 16),
                        (byte) (Integer.parseInt(address, 16) >> 8),
                        (byte) (Integer.parseInt(address, 16)),
                        0X0D,
                        0X0A};

                if(bluetoothLeService != null) {
                    bluetoothLeService.writeCommandsToBluetooth((initiatePacket), packet);
                }
            }
        }
    }

    @Override
    public void writeLocateToBluetooth(String address) {

            // Payload is only the three address bytes of the light to locate.
            byte[] initiatePacket = new byte[]{ 'g', 'K', 6, 0X0D, 0X0A};
            byte[] packet = new byte[]{
                    (byte) (-104),
                    'K',
                    (byte)(Integer.parseInt(address, 16) >> 16),
                    (byte)(Integer.parseInt(address, 16) >> 8),
                    (byte)(Integer.parseInt(address, 16)),
                    0X0D,
                    0X0A
            };
            if(bluetoothLeService != null) {
                bluetoothLeService.writeCommandsToBluetooth((initiatePacket), packet);
            }

    }

    @Override
    public void writeRSSIToBluetooth(boolean rssi) {

        // The single payload byte is 0x11 (0x01+16) when rssi is true and 0x00 when false.
        byte[] initiatePacket = new byte[]{ 'g', 'E', 4, 0X0D, 0X0A};
        byte[] packet = new byte[]{
                (byte) (-104),
                'E',
                rssi ? (byte)(0x01+16) : (byte)0x00,
                0X0D,
                0X0A
        };
        if(bluetoothLeService != null) {
            bluetoothLeService.writeCommandsToBluetooth((initiatePacket), packet);
        }

    }

    @Override
    public void writeVersionToBluetooth(String version) {
        byte[] initiatePacket = new byte[]{ 'g', 'A', 6, 0X0D, 0X0A};
        // The version argument is parsed as hex and sent as three bytes exactly like an address.
        byte[] packet = new byte[]{
                (byte) (-104),
                'A',
                (byte)(Integer.parseInt(version, 16) >> 16),
                (byte)(Integer.parseInt(version, 16) >> 8),
                (byte)(Integer.parseInt(version, 16)),
                0X0D,
                0X0A
        };
        if(bluetoothLeService != null) {
            bluetoothLeService.writeCommandsToBluetooth((initiatePacket), packet);
        }

    }

    @Override
    public void writeNewCurrentTimeToBluetooth(Light light, Context context, boolean dst) {

        byte[] initiatePacket = new byte[]{ 'g', 'O', 12, 0X0D, 0X0A};

        int hours, minutes, seconds, month, day, year;
        hours = minutes = seconds = month = day = year = 0;

        GregorianCalendar gregorianCalendar = new GregorianCalendar();

        hours = gregorianCalendar.get(Calendar.HOUR_OF_DAY);
        // The hour is read in the 24-hour field and then DST-adjusted, so midnight with dst true
        // is sent as 23.
        hours = DSTAdjust(hours, dst);
        minutes = gregorianCalendar.get(Calendar.MINUTE);
        seconds = gregorianCalendar.get(Calendar.SECOND);

        month = gregorianCalendar.get(Calendar.MONTH);
        // Calendar months start at 0, so one is added to get the month number (1-12).
        month += 1;
        day = gregorianCalendar.get(Calendar.DAY_OF_MONTH);
        year = gregorianCalendar.get(Calendar.YEAR);



        // Every field uses the digit-as-hex encoding: minute 45 becomes 0x45. For a four-digit
        // year the byte cast keeps only the low byte, which carries the last two decimal digits.
        hours = Integer.parseInt(String.valueOf(hours), 16);
        minutes = Integer.parseInt(String.valueOf(minutes), 16);
        seconds = Integer.parseInt(String.valueOf(seconds), 16);
        month = Integer.parseInt(String.valueOf(month), 16);
        day = Integer.parseInt(String.valueOf(day), 16);
        year = Integer.parseInt(String.valueOf(year), 16);

        int address = Integer.parseInt(light.address, 16);

        byte[] packet = new byte[]{
                (byte) (-104),
                'O',
                (byte) (address >> 16),
                (byte) (address >> 8),
                (byte) (address),
                (byte)hours,
                (byte)minutes,
                (byte)seconds,
                (byte)month,
                (byte)day,
                (byte)year,
                0X0D,
                0X0A};

        if(bluetoothLeService != null) {
            bluetoothLeService.writeCommandsToBluetooth((initiatePacket), packet);
        }

    }


    @Override
    public void writeSystemIdToBluetooth(Light light, String systemID, Context context) {
        // A null system ID sends nothing at all, not even the initiate packet.
        if(systemID != null) {

            byte[] initiatePacket = new byte[]{103, (byte) 'S', 9, 0X0D, 0X0A};
            int address = Integer.parseInt(light.address, 16);

            // Two zero hex digits are appended. "ABCD" becomes 0xABCD00 and is sent as 0xAB, 0xCD,
            // 0x00.
            int systemIDInt = Integer.parseInt(systemID + "00", 16);
            byte[] packet = new byte[]{
                    (byte) (-104),
                    'S',
                    (byte) (address >> 16),
                    (byte) (address >> 8),
                    (byte) (address),
                    (byte) (systemIDInt >> 16),
                    (byte) (systemIDInt >> 8),
                    (byte) (systemIDInt),
                    0X0D,
                    0X0A
            };

            if(bluetoothLeService != null) {
                bluetoothLeService.writeCommandsToBluetooth((initiatePacket), packet);
            }
        }

    }

    @Override
    public void writeSetSceneToBluetooth(LightColor c, String address, int sceneNum) {
        c = c.getOutputColor();
        byte[] initiatePacket = new byte[]{ 'g', 'Y', 15, 0X0D, 0X0A};

        // Always uses the four-channel layout regardless of light configuration. The scene number
        // is cast to a byte, so only its low 8 bits are sent (256 becomes 0).
        byte[] packet = new byte[]{

                (byte) (-104),
                'Y',
                (byte) (c.red >>> 8),
                (byte) (c.red),
                (byte) (c.green >>> 8),
                (byte) (c.green),
                (byte) (c.blue >>> 8),
                (byte) (c.blue),
                (byte) (c.white >>> 8),
                (byte) (c.white),
                (byte) (Integer.parseInt(address, 16) >>> 16),
                (byte) (Integer.parseInt(address, 16) >>> 8),
                (byte) (Integer.parseInt(address, 16)),
                (byte)sceneNum,
                0X0D,
                0X0A
        };

        if(bluetoothLeService != null) {
            bluetoothLeService.writeCommandsToBluetooth((initiatePacket), packet);
        }

    }

    @Override
    public void writeRecallSceneBluetooth(int sceneNum) {
        byte[] initiatePacket = new byte[]{ 'g', 'Z', 6, 0X0D, 0X0A};

        // Recall carries no address: the scene number's low byte followed by two zero bytes.
        byte[] packet = new byte[]{

                (byte) (-104),
                'Z',
                (byte) (sceneNum),
                (byte) (0),
                (byte) (0),
                0X0D,
                0X0A
        };

        if(bluetoothLeService != null) {
            bluetoothLeService.writeCommandsToBluetooth((initiatePacket), packet);
        }

    }

    @Override
    public void writeStartWaveMode(String address, Context context) {
        byte[] initiatePacket = new byte[]{ 'g', ']', 6, 0X0D, 0X0A};

        // A null address becomes "000000", so the three address bytes are all zero.
        if(address == null){
            address = "000000";
        }

        byte[] packet = new byte[]{

                (byte) (-104),
                ']',
                (byte) (Integer.parseInt(address, 16) >>> 16),
                (byte) (Integer.parseInt(address, 16) >>> 8),
                (byte) (Integer.parseInt(address, 16)),
                0X0D,
                0X0A
        };

        if(bluetoothLeService != null) {
            bluetoothLeService.writeCommandsToBluetooth((initiatePacket), packet);
        }

    }

    /**
     * Sends nothing and performs no work.
     */
    @Override
    public void writeDimmerColorToBluetooth(DimmerColor c, String address, Context context) {
    }

    /**
     * Replaces the service used by all later writes; passing null stops sending.
     */
    public void setBluetoothLeService(BluetoothLeService bluetoothLeService) {
        this.bluetoothLeService = bluetoothLeService;
    }
}
