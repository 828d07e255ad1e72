/*
 * A thread that opens an RFCOMM socket to one device and reports everything through a Handler.
 * Messages arrive in this order: CONNECTING, then CONNECTED or CONNECTION_FAILED, then one message
 * per received line, then DISCONNECTED. Each message carries an int under MESSAGE_CONTROL, and
 * received lines use code 5 with the text under "ID". The constructor only creates the socket;
 * start() runs the connect and read loop, and cancel closes the socket, which ends the loop.
 * Writes go straight to the socket's output stream, which exists only after run has connected.
 */
package com.soltavel.colorcontrol.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

public class BluetoothCommunication extends Thread {

    public static final String MESSAGE_READ = "btstring";

    public static final String MESSAGE_CONTROL = "control";
    public static final int CONNECTED = 1;
    public static final int CONNECTION_FAILED = 2;
    public static final int DISCONNECTED = 3;
    public static final int CONNECTING = 4;
    /**
     * Set true only after the socket connects, and false on cancel or on any stream or read
     * failure. It is read through isConnected.
     */
    private boolean connected;

    public UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final BluetoothSocket mmSocket;
    private InputStream mmInStream = null;
    private OutputStream mmOutStream = null;
    private final BluetoothDevice mmDevice;
    private final Handler mHandler;
    ArrayBlockingQueue<Byte> buffer;

    public BluetoothCommunication(BluetoothDevice device, Handler handle) {
        BluetoothSocket temp = null;
        mmDevice = device;
        mHandler = handle;

        setConnected(false);

        // A failure here leaves the socket null, and run then reports CONNECTION_FAILED instead of
        // connecting.
        try {
            temp = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
        } catch (IOException e) {
            Log.d("Bluetooth Error", "constuctor error: " + e.toString());
            e.printStackTrace();
        }

        mmSocket = temp;
        buffer = new ArrayBlockingQueue<Byte>(256);
    }

    /**
     * This method puts nothing in the queue and only checks its free space. With an empty queue of
     * 256 slots, an array of 255 bytes or fewer is written byte by byte, and a longer one is
     * dropped without notice. A byte that fails is logged and the remaining bytes are still tried.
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

    /**
     * DISCONNECTED is posted before the socket is closed. Closing also makes a pending readLine in
     * run fail, which ends the read loop.
     */
    public void cancel() {
        try {
            sendControlNotification(DISCONNECTED);
            setConnected(false);
            if (mmSocket != null) {
                mmSocket.close();
            }
        } catch (IOException e) {
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void run() {
        sendControlNotification(CONNECTING);

        // The socket is missing when the constructor could not make it.
        if (mmSocket == null) {
            sendControlNotification(CONNECTION_FAILED);
            return;
        }

        Log.d("Bluetooth", "Connecting...");
        try {
            // connect blocks until the link is made or fails, which is why it runs on this thread
            // and not the caller's.
            mmSocket.connect();
            setConnected(true);
        } catch (IOException e) {
            Log.d("Bluetooth Error", "Connect Error! - " + e.toString());
            sendControlNotification(CONNECTION_FAILED);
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
            sendControlNotification(CONNECTION_FAILED);
            setConnected(false);
            return;
        }

        sendControlNotification(CONNECTED);

        try {
            // Reading starts 1.5 seconds after CONNECTED is posted.
            Thread.sleep(1500);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        BufferedReader r = new BufferedReader(new InputStreamReader(mmInStream));
        String line = null;
        // Ends when a read throws, for example after cancel closes the socket, or when the device
        // ends the stream. Empty lines are not posted.
        while (true) {
            try {
                line = r.readLine();
                if (line == null) {
                    throw new IOException("The device closed the stream");
                }
                if (line.length() > 0) {
                    Log.d("DEBUG", "INC MESSAGE: " + line);
                    sendMessageNotification(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                setConnected(false);
                Log.d("Bluetooth Error", "Incoming Message! - " + e.toString());
                sendControlNotification(DISCONNECTED);
                break;
            }

        }
    }

    private void sendControlNotification(int control) {
        // The message is handled on the thread the Handler belongs to, so the receiver reads these
        // codes there and not on this thread.
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt(MESSAGE_CONTROL, control);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private void sendMessageNotification(String message) {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        // 5 lies outside the four state codes and marks a data message.
        bundle.putInt(MESSAGE_CONTROL, 5);
        bundle.putString("ID", message);
        msg.setData(bundle);
        Log.d("MESSAGE", message);
        mHandler.sendMessage(msg);
    }

    private void setConnected(boolean value) {
        connected = value;
    }

    /**
     * Must not be called before run has opened the streams, since mmOutStream is assigned there.
     */
    public void write(byte message) throws IOException {
        mmOutStream.write(message);
    }


}
