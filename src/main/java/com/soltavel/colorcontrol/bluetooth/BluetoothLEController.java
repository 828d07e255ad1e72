package com.soltavel.colorcontrol.bluetooth;

import android.os.Handler;
import android.os.Looper;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LE controller. It connects by address over GATT through its BluetoothLeService, reports state and
 * data through the manager, and tries a failed connect again until it links or is disconnected.
 */
public class BluetoothLEController extends BluetoothBaseController {

    /**
     * Pause before a failed connect is tried again.
     */
    private static final long RETRY_DELAY_MS = 2000;

    private final BluetoothLeService bluetoothLeService;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String address;

    /**
     * Received text that has not been handed on yet. Notifications carry at most 20 bytes, so a
     * reply can arrive in pieces.
     */
    private String dataBuffer = "";

    private final Runnable retry = new Runnable() {
        @Override
        public void run() {
            if (currentConnectionState == BluetoothConnectionState.DISCONNECTED_CONNECTION_AVAILABLE) {
                currentConnectionState = BluetoothConnectionState.DISCONNECTED;
                connect(address);
            }
        }
    };

    public BluetoothLEController(GlobalState globalState) {
        super(globalState);

        bluetoothLeService = new BluetoothLeService(globalState, this);
        currentCommandSet = new LumenBluetoothLECommands(globalState, bluetoothLeService);
    }

    /**
     * Connects to the saved address when not connected and an address has been saved.
     */
    @Override
    public void initialize() {
        String savedAddress = SharedPreferencesHelper.getBluetoothConnectionAddress(globalState);
        if (currentConnectionState != BluetoothConnectionState.CONNECTED && !savedAddress.equals("NONE")) {
            connect(savedAddress);
        }
    }

    @Override
    public boolean connect(String address) {
        // Starts only from DISCONNECTED, like the classic controller.
        if (currentConnectionState == BluetoothConnectionState.DISCONNECTED) {
            this.address = address;
            setState(BluetoothConnectionState.CONNECTING);
            if (!bluetoothLeService.connect(address)) {
                setState(BluetoothConnectionState.DISCONNECTED);
            }
        }

        // Callers learn the outcome from the state notifications, not from this value.
        return false;
    }

    @Override
    public void disconnect() {
        handler.removeCallbacks(retry);
        // The state is set before closing, so the link's own disconnect callback is ignored.
        setState(BluetoothConnectionState.DISCONNECTED);
        bluetoothLeService.close();
    }

    private void setState(BluetoothConnectionState state) {
        currentConnectionState = state;
        bluetoothConnectionManager.notifyListenerOnConnectionStateChange(state);
    }

    /**
     * The link is up and the controller's characteristic found.
     */
    void onLinkReady() {
        dataBuffer = "";
        setState(BluetoothConnectionState.CONNECTED);
    }

    /**
     * A connect attempt failed, or a live link was lost.
     */
    void onLinkDown() {
        if (currentConnectionState == BluetoothConnectionState.CONNECTED) {
            setState(BluetoothConnectionState.DISCONNECTED);
            bluetoothLeService.close();
        } else if (currentConnectionState == BluetoothConnectionState.CONNECTING) {
            setState(BluetoothConnectionState.DISCONNECTED_CONNECTION_AVAILABLE);
            bluetoothLeService.close();
            handler.postDelayed(retry, RETRY_DELAY_MS);
        }
    }

    /**
     * With expected patterns set, each match found in the collected text is handed on and taken out
     * of it; without, each line is.
     */
    synchronized void onDataReceived(byte[] value) {
        dataBuffer += new String(value, StandardCharsets.US_ASCII);

        if (expectedResponsePatterns.isEmpty()) {
            int end;
            while ((end = indexOfLineEnd(dataBuffer)) >= 0) {
                String line = dataBuffer.substring(0, end).trim();
                dataBuffer = dataBuffer.substring(end + 1);
                if (line.length() > 0) {
                    bluetoothConnectionManager.notifyListenerDataParse(line);
                }
            }
            return;
        }

        while (true) {
            Matcher first = null;
            for (Pattern pattern : expectedResponsePatterns) {
                Matcher matcher = pattern.matcher(dataBuffer);
                if (matcher.find() && (first == null || matcher.start() < first.start())) {
                    first = matcher;
                }
            }
            if (first == null) {
                return;
            }
            bluetoothConnectionManager.notifyListenerDataParse(first.group());
            dataBuffer = dataBuffer.substring(0, first.start()) + dataBuffer.substring(first.end());
        }
    }

    private static int indexOfLineEnd(String text) {
        int cr = text.indexOf('\r');
        int lf = text.indexOf('\n');
        return (cr < 0) ? lf : (lf < 0 ? cr : Math.min(cr, lf));
    }
}
