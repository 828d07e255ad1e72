package com.soltavel.colorcontrol.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.soltavel.colorcontrol.bluetooth.BluetoothLeService;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the light controller: the Bluetooth device that the app talks to and that passes
 * commands on to the lights. It is not the real device. Through Robolectric's Bluetooth shadows it
 * is put in range (bonded for classic RFCOMM, advertising and accepting a GATT link for LE), it
 * decodes every frame the app writes into a {@link Command} that a test or the start can read, and
 * it answers as the controller does: "97"+address(+version) for each light it holds after each
 * RSSI scan command, "8B"+address after a system id, "85"/"88"/"91"+address after time, location and on/off timer.
 */
public class StandInController {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** One decoded command: its name, the light or group address (upper case) and its numbers. */
    public static final class Command {
        public final String name;
        public final String address;
        public final int[] values;

        Command(String name, String address, int... values) {
            this.name = name;
            this.address = address == null ? null : address.toUpperCase();
            this.values = values;
        }

        @Override
        public String toString() {
            return name + (address == null ? "" : " " + address) + (values.length == 0 ? "" : " " + Arrays.toString(values));
        }
    }

    public final String name;
    public final String address;
    private final BluetoothDevice device;
    /** Address of each light this controller reaches, with its firmware version ("" for none). */
    private final Map<String, String> lights = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Set<String> lightsWithSystemId = Collections.synchronizedSet(new HashSet<String>());
    private final List<Command> received = Collections.synchronizedList(new ArrayList<Command>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean linkAccepted = true;

    private final LinkedBlockingQueue<byte[]> classicOut = new LinkedBlockingQueue<byte[]>();
    private volatile boolean linkDropped;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic characteristic;

    public StandInController(String name, String address) {
        this.name = name;
        this.address = address;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
    }

    /** A light that this controller reaches; version is "0210", "0302"… or "" for an old light. */
    public StandInController holdLight(String lightAddress, String version) {
        lights.put(lightAddress.toUpperCase(), version);
        return this;
    }

    public List<Command> received() {
        synchronized (received) {
            return new ArrayList<Command>(received);
        }
    }

    public List<Command> received(String commandName) {
        List<Command> named = new ArrayList<Command>();
        for (Command command : received()) {
            if (command.name.equals(commandName)) {
                named.add(command);
            }
        }
        return named;
    }

    private boolean hasSystemId(String lightAddress) {
        return lightsWithSystemId.contains(lightAddress.toUpperCase());
    }

    /** Whether a GATT link is accepted; a refused one fails the way an unanswered connect does. */
    public void setLinkAccepted(boolean accepted) {
        linkAccepted = accepted;
    }

    /** Puts the controller in range: bonded and listening on RFCOMM, and reachable over GATT. */
    public StandInController putInRange() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);

        // Robolectric hands every RFCOMM client the same socket, so this is the one the app gets.
        final BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        Thread link = new Thread(new Runnable() {
            @Override
            public void run() {
                runClassicLink(socket);
            }
        }, "stand-in controller");
        link.setDaemon(true);
        link.start();

        shadowOf(device).setGattConnectionInterceptor(new org.robolectric.shadows.ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                acceptGatt(newGatt);
            }
        });
        return this;
    }

    /** One advertisement, seen by every LE scan running now. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, new byte[0]);
        }
    }

    /** The link drops, as when the controller goes out of range or is switched off. */
    public void dropLink() {
        linkDropped = true;
        final BluetoothGatt lost = gatt;
        if (lost != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    shadowOf(lost).notifyDisconnection(address);
                }
            });
        }
    }

    /** Sends one line to the app over whichever link is up. */
    public void send(String line) {
        byte[] bytes = (line + "\r\n").getBytes(StandardCharsets.US_ASCII);
        if (gatt != null && shadowOf(gatt).isConnected()) {
            notifyLe(bytes);
        } else {
            classicOut.add(bytes);
        }
    }

    // ---------------------------------------------------------------- classic RFCOMM

    /**
     * While the app's socket is connected: decodes what the app writes and writes the answers. All
     * answers are written by this one thread, so when it ends (the app closed the socket, or the
     * link dropped) the app's blocked read fails, as a lost RFCOMM link does.
     */
    private void runClassicLink(BluetoothSocket socket) {
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        InputStream sink = shadowSocket.getOutputStreamSink();
        OutputStream replies = shadowSocket.getInputStreamFeeder();
        StringBuilder pending = new StringBuilder();
        byte[] chunk = new byte[256];
        try {
            while (!socket.isConnected()) {
                Thread.sleep(20);
            }
            // An empty line, which the app skips, so that this thread is the writer of its input.
            replies.write(new byte[]{'\r', '\n'});
            while (socket.isConnected() && !linkDropped) {
                if (sink.available() > 0) {
                    pending.append(new String(chunk, 0, sink.read(chunk), StandardCharsets.US_ASCII));
                } else {
                    // A frame is written byte by byte in one go, so a pause ends it.
                    decodeClassic(pending);
                }
                byte[] answer;
                while ((answer = classicOut.poll()) != null) {
                    replies.write(answer);
                }
                Thread.sleep(20);
            }
        } catch (IOException | InterruptedException e) {
            // The app is gone: the link ends with this thread.
        }
    }

    /** Takes every whole frame off the front of pending; frames have no terminator, only lengths. */
    private void decodeClassic(StringBuilder pending) {
        while (pending.length() >= 2) {
            String s = pending.toString();
            String prefix = s.substring(0, 2);
            int length;
            switch (prefix) {
                case "gy": length = withPassKey(s, 18); break;
                case "gw": length = withPassKey(s, 14); break;
                case "gz": length = 24; break;
                case "gx": length = 20; break;
                case "sw": length = 12; break;
                case "ii": length = 8; break;
                case "mm": length = 4; break;
                case "st": length = 20; break;
                case "so": length = 16; break;
                case "at": length = (s.length() > 26 && s.charAt(24) == '-' && Character.isDigit(s.charAt(26))) ? 27 : 26; break;
                default: length = 1; // not a frame start: skip a byte
            }
            if (s.length() < length) {
                return;
            }
            pending.delete(0, length);
            if (length > 1) {
                handle(decodeClassicFrame(prefix, s.substring(2, length)));
            }
        }
    }

    /** The colour-to-all frames may carry the 4-character system id. */
    private static int withPassKey(String s, int length) {
        boolean nextIsFrame = s.length() >= length + 2 && Character.isLowerCase(s.charAt(length)) && Character.isLowerCase(s.charAt(length + 1));
        return (s.length() >= length + 4 && !nextIsFrame) ? length + 4 : length;
    }

    private static Command decodeClassicFrame(String prefix, String body) {
        switch (prefix) {
            case "gy": return new Command("colorAll", body.length() > 16 ? body.substring(16) : null, hex4(body, 4));
            case "gw": return new Command("colorAll", body.length() > 12 ? body.substring(12) : null, hex4(body, 3));
            case "gz": return new Command("colorLight", body.substring(16), hex4(body, 4));
            case "gx": return new Command("colorLight", body.substring(12), hex4(body, 3));
            case "sw": return new Command("dimmer", body.substring(4), hex4(body, 1));
            case "ii": return new Command("locate", body);
            case "mm": return new Command("rssi", null, body.equals("11") ? 1 : 0);
            case "st": return new Command("time", body.substring(0, 6), decimalPairs(body.substring(6)));
            case "so": return new Command("onOffTimer", body.substring(0, 6), decimalPairs(body.substring(6)));
            default: // "at": sign, three hex pairs, sign, three hex pairs, time zone
                String b = body.substring(6);
                return new Command("location", body.substring(0, 6),
                        hex2(b, 0), hex2(b, 2), hex2(b, 4), hex2(b, 6), hex2(b, 8), hex2(b, 10), hex2(b, 12), hex2(b, 14),
                        Integer.parseInt(b.substring(16)));
        }
    }

    private static int[] hex4(String body, int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = Integer.parseInt(body.substring(i * 4, i * 4 + 4), 16);
        }
        return values;
    }

    private static int hex2(String s, int at) {
        return Integer.parseInt(s.substring(at, at + 2), 16);
    }

    private static int[] decimalPairs(String s) {
        int[] values = new int[s.length() / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.parseInt(s.substring(i * 2, i * 2 + 2));
        }
        return values;
    }

    // ---------------------------------------------------------------- LE GATT

    private void acceptGatt(final BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        gatt = newGatt;
        appCallback = shadowGatt.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(BluetoothLeService.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(characteristic);
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                appCallback.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                receiveLe(c.getValue());
                appCallback.onCharacteristicWrite(g, c, status);
            }
        });
        // The link comes up (or fails) a moment after connectGatt returns, as on a phone.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (linkAccepted) {
                    shadowGatt.notifyConnection(address);
                } else {
                    appCallback.onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        });
    }

    private byte[] header;

    /** Each command is a header 67 L n 0D 0A, then a packet 98 L payload 0D 0A of n+1 bytes. */
    private void receiveLe(byte[] value) {
        if (value.length == 5 && value[0] == 0x67) {
            header = value;
            return;
        }
        if (header == null || value.length < 4 || (value[0] & 0xFF) != 0x98 || value.length != header[2] + 1) {
            return;
        }
        header = null;
        byte[] p = Arrays.copyOfRange(value, 2, value.length - 2);
        switch (value[1]) {
            case 'J': handle(new Command("colorAll", null, be16(p, 4))); break;
            case 'X': handle(new Command("colorAll", hex(p, 8), be16(p, 4))); break;
            case 'I': handle(new Command("colorAll", null, be16(p, 3))); break;
            case 'M':
                int channels = (p.length - 3) / 2;
                handle(new Command("colorLight", hex(p, channels * 2), be16(p, channels)));
                break;
            case 'K': handle(new Command("locate", hex(p, 0))); break;
            case 'A': handle(new Command("version", hex(p, 0))); break;
            case 'E': handle(new Command("rssi", null, p[0] == 0x11 ? 1 : 0)); break;
            case 'O': handle(new Command("time", hex(p, 0), bcd(p, 3))); break;
            case 'P': handle(new Command("onOffTimer", hex(p, 0), bcd(p, 3))); break;
            case 'Q': handle(new Command("location", hex(p, 0), raw(p, 3))); break;
            case 'S': handle(new Command("systemId", hex(p, 0), Integer.parseInt(hex(p, 3), 16))); break;
            case 'Y': handle(new Command("setScene", hex(p, 8), be16(p, 4)[0], be16(p, 4)[1], be16(p, 4)[2], be16(p, 4)[3], p[11] & 0xFF)); break;
            case 'Z': handle(new Command("recallScene", null, p[0] & 0xFF)); break;
            case ']': handle(new Command("wave", hex(p, 0))); break;
            default: handle(new Command("unknown " + (char) value[1], null));
        }
    }

    private static int[] be16(byte[] p, int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = ((p[i * 2] & 0xFF) << 8) | (p[i * 2 + 1] & 0xFF);
        }
        return values;
    }

    private static String hex(byte[] p, int at) {
        return String.format("%02X%02X%02X", p[at], p[at + 1], p[at + 2]);
    }

    /** Time fields are decimal digits sent as hex digits: 0x45 is 45. Others stay as they are. */
    private static int[] bcd(byte[] p, int from) {
        int[] values = new int[p.length - from];
        for (int i = 0; i < values.length; i++) {
            String digits = String.format("%02x", p[from + i]);
            values[i] = digits.matches("[0-9]+") ? Integer.parseInt(digits) : (p[from + i] & 0xFF);
        }
        return values;
    }

    private static int[] raw(byte[] p, int from) {
        int[] values = new int[p.length - from];
        for (int i = 0; i < values.length; i++) {
            values[i] = p[from + i] & 0xFF;
        }
        return values;
    }

    /** Replies in pieces of at most 20 bytes, the most one notification carries. */
    private void notifyLe(final byte[] bytes) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int from = 0; from < bytes.length; from += 20) {
                    byte[] piece = Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + 20));
                    characteristic.setValue(piece);
                    // As the phone's stack does: the value is set, then the callback with it runs.
                    appCallback.onCharacteristicChanged(gatt, characteristic, piece);
                }
            }
        });
    }

    // ---------------------------------------------------------------- the controller's answers

    private void handle(Command command) {
        received.add(command);
        String light = command.address;
        boolean held = light != null && lights.containsKey(light);
        switch (command.name) {
            case "rssi":
                // Short range (0) and long range (1) scans: every light in range answers.
                for (Map.Entry<String, String> entry : new ArrayList<Map.Entry<String, String>>(lights.entrySet())) {
                    send(discoveryReply(entry.getKey(), entry.getValue()));
                }
                break;
            case "systemId":
                if (held) {
                    lightsWithSystemId.add(light);
                    send("8B" + light);
                }
                break;
            case "time":
                if (held) send("85" + light);
                break;
            case "location":
                if (held) send("88" + light);
                break;
            case "onOffTimer":
                if (held) send("91" + light);
                break;
            default:
                break;
        }
    }

    /**
     * "97"+address, then the version; over LE the version is followed by 14 hex digits of status:
     * here whether the light has a system id and the received-command count.
     */
    private String discoveryReply(String light, String version) {
        if (version.isEmpty()) {
            return "97" + light;
        }
        if (gatt != null && shadowOf(gatt).isConnected()) {
            return "97" + light + version + String.format("%02X%012X", hasSystemId(light) ? 1 : 0, received.size());
        }
        return "97" + light + version;
    }
}
