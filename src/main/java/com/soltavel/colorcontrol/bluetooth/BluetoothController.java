/*
 * Regular Bluetooth controller: it finds a paired device by address, opens an RFCOMM socket to it
 * on a background thread, and reads lines until the link fails or disconnect is called. State
 * changes are stored in currentConnectionState and pushed to the listening activity through the
 * connection manager. Every non-empty received line goes to the listener's parseData. Writes go
 * straight to the socket's output stream once the background thread has opened it, and bytes sent
 * before that are dropped.
 */
package com.soltavel.colorcontrol.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.soltavel.colorcontrol.GlobalState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

public class BluetoothController extends BluetoothBaseController {

    public UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket mmSocket;
    private InputStream mmInStream;
    private OutputStream mmOutStream;

    String dataBuffer;

    /**
     * Only its free space is used, and only by addOutputToQueue.
     */
    ArrayBlockingQueue<Byte> buffer;

    public BluetoothController(GlobalState globalState) {
        super(globalState);

        // The command set built here, which is given this controller, is what getCurrentCommandSet
        // returns.
        currentCommandSet = new LumenBluetoothCommands(globalState, this);

        mmInStream = null;
        mmOutStream = null;
        dataBuffer = "";
        buffer = new ArrayBlockingQueue<Byte>(255);
    }

    /**
     * Empty, so the call the activity makes when creating its menu has no effect for this
     * controller.
     */
    @Override
    public void initialize() {

    }

    /**
     * With the empty 255-slot queue, arrays of 254 bytes or fewer are written one byte at a time,
     * and longer ones are dropped without notice. A byte that fails to write is logged and the
     * rest are still sent.
     */
    public void addOutputToQueue(byte[] bytes) {
        if (bytes.length < buffer.remainingCapacity()) {
            for (int i = 0; i < bytes.length; i++) {
                try {
                    write(bytes[i]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void write(byte message) throws IOException {

        // There's a chance your outputstream is not initialized yet.
        if (mmOutStream != null) {
            mmOutStream.write(message);
        }
    }

    /**
     * Only a DISCONNECTED controller starts an attempt, so calls made while CONNECTING or
     * CONNECTED are ignored. The outcome is reported through the listener, and the method returns
     * false on every path, including after the background thread starts.
     */
    @Override
    public boolean connect(String address) {

        if (currentConnectionState == BluetoothConnectionState.DISCONNECTED) {
            Log.d("Bluetooth", "Connecting...");

            BluetoothSocket temp = null;
            // Clearing the old streams makes write drop bytes until the new link has opened its
            // streams.
            mmInStream = null;
            mmOutStream = null;

            currentConnectionState = BluetoothConnectionState.CONNECTING;

            BluetoothDevice currentDevice = null;
            // Only bonded devices are searched, so an address that was never paired ends the
            // attempt at once with DISCONNECTED.
            Set<BluetoothDevice> bondedDevices = bluetoothConnectionManager.getBluetoothAdapter().getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                if (device.getAddress().equals(address)) {
                    currentDevice = device;
                }
            }

            if (currentDevice == null) {
                currentConnectionState = BluetoothConnectionState.DISCONNECTED;
                bluetoothConnectionManager.notifyListenerOnConnectionStateChange(BluetoothConnectionState.DISCONNECTED);
                return false;
            }

            try {
                temp = currentDevice.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
                Log.d("Bluetooth Error", "constructor error: " + e.toString());
                e.printStackTrace();
                currentConnectionState = BluetoothConnectionState.DISCONNECTED;
                bluetoothConnectionManager.notifyListenerOnConnectionStateChange(BluetoothConnectionState.DISCONNECTED);
                return false;
            }

            mmSocket = temp;
            // Connect and read incoming lines on a background thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // connect blocks until the link is made or fails. Every failure path on
                        // this thread sets DISCONNECTED and notifies the listener before the
                        // thread returns.
                        mmSocket.connect();
                    } catch (IOException e) {
                        Log.d("Bluetooth Error", "Connect Error! - " + e.toString());
                        currentConnectionState = BluetoothConnectionState.DISCONNECTED;
                        bluetoothConnectionManager.notifyListenerOnConnectionStateChange(BluetoothConnectionState.DISCONNECTED);
                        try {
                            mmSocket.close();
                        } catch (IOException closeException) {
                        }
                        return;
                    }

                    try {
                        mmInStream = mmSocket.getInputStream();
                        mmOutStream = mmSocket.getOutputStream();
                    } catch (IOException e) {
                        Log.d("Bluetooth Error", "Input Error! - " + e.toString());
                        currentConnectionState = BluetoothConnectionState.DISCONNECTED;
                        bluetoothConnectionManager.notifyListenerOnConnectionStateChange(BluetoothConnectionState.DISCONNECTED);
                        return;
                    }

                    // The state is set before the listener is told, so an activity reacting to
                    // CONNECTED already sees isBluetoothConnected return true.
                    currentConnectionState = BluetoothConnectionState.CONNECTED;
                    bluetoothConnectionManager.notifyListenerOnConnectionStateChange(BluetoothConnectionState.CONNECTED);

                    try {
                        // Reading starts 1.5 seconds after CONNECTED is reported.
                        Thread.sleep(1500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    BufferedReader r = new BufferedReader(new InputStreamReader(mmInStream));
                    String line = null;
                    // This condition lets disconnect stop the reader after its current read.
                    // Closing the socket also makes a blocked readLine throw, and the end of the
                    // stream is handled as such a failure.
                    while (currentConnectionState == BluetoothConnectionState.CONNECTED) {
                        try {
                            line = r.readLine();
                            if (line == null) {
                                throw new IOException("The controller closed the stream");
                            }
                            if (line.length() > 0) {
                                Log.d("DEBUG", "INC MESSAGE: " + line);
                                // Each line is posted to the listener's UI thread, and the manager
                                // drops lines that arrive while no activity is registered.
                                bluetoothConnectionManager.notifyListenerDataParse(line);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d("Bluetooth Error", "Incoming Message! - " + e.toString());
                            currentConnectionState = BluetoothConnectionState.DISCONNECTED;
                            bluetoothConnectionManager.notifyListenerOnConnectionStateChange(BluetoothConnectionState.DISCONNECTED);
                            break;
                        }
                    }
                }
            }).start();
        }

        return false;
    }

    /**
     * Listeners are not told here. If the reader is blocked in readLine, closing the socket makes
     * it throw, and that path sets DISCONNECTED and notifies the listener. Setting the state first
     * also lets connect start a new attempt right away.
     */
    @Override
    public void disconnect() {
        try {
            currentConnectionState = BluetoothConnectionState.DISCONNECTED;

            if (mmSocket != null) {
                mmSocket.close();
            }
        } catch (IOException e) {
        }
    }
}
