/*
 * Sits between activities and the active Bluetooth controller, holding the controller an activity
 * chose and the one activity now listening. Connect, disconnect and initialize are forwarded to
 * the controller and ignored while none is set. Controllers report state changes and received
 * lines through the notify methods. These post the call to the listener's UI thread, or drop it
 * when no listener is registered, such as between one activity's onPause and the next one's
 * onResume.
 */
package com.soltavel.colorcontrol.bluetooth;

import android.bluetooth.BluetoothAdapter;

public class BluetoothConnectionManager {

    public static Boolean isRssiActive = false;


    private BluetoothBaseController bluetoothController;

    private BluetoothActivity currentBluetoothListener;

    /**
     * The default adapter is null on a device without Bluetooth, which is why the callers below
     * check for null before using it.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothConnected() {
        // false both when no controller is set and when the controller is in any state other than
        // CONNECTED.
        return (bluetoothController != null) && (bluetoothController.getCurrentConnectionState() == BluetoothConnectionState.CONNECTED);
    }

    public boolean isBluetoothEnabled() {

        if (getBluetoothAdapter() != null) {
            return getBluetoothAdapter().isEnabled();
        }

        return false;
    }

    public void enableBluetooth() {
        if (getBluetoothAdapter() != null) {
            if (!getBluetoothAdapter().isEnabled()) {
                // enable is requested only when the adapter exists and is off, so a repeated call
                // does nothing.
                getBluetoothAdapter().enable();
            }
        }
    }

    public BluetoothBaseController getBluetoothController() {
        return bluetoothController;
    }

    public void setBluetoothController(BluetoothBaseController bluetoothController) {
        this.bluetoothController = bluetoothController;
    }

    public void setCurrentBluetoothListener(BluetoothActivity currentBluetoothListener) {
        this.currentBluetoothListener = currentBluetoothListener;
    }

    public void notifyListenerOnConnectionStateChange(final BluetoothConnectionState connectionState) {

        if (currentBluetoothListener != null) {
            // Posting to the UI thread lets controller threads, such as a reader thread, report to
            // the activity without touching views from their own thread.
            currentBluetoothListener.runOnUiThread(new Runnable() {
                public void run() {
                    currentBluetoothListener.handleBluetoothStateChange(connectionState);
                }
            });
        }
    }

    public void notifyListenerDataParse(final String data) {
        if (currentBluetoothListener != null) {
            currentBluetoothListener.runOnUiThread(new Runnable() {
                public void run() {
                    currentBluetoothListener.parseData(data);
                }
            });
        }
    }

    public void connect(String address) {
        if (bluetoothController != null) {
            bluetoothController.connect(address);
        }
    }

    public void disconnect() {
        if (bluetoothController != null) {
            bluetoothController.disconnect();
        }
    }

    public void initialize() {
        if (bluetoothController != null) {
            bluetoothController.initialize();
        }
    }


}
