package com.soltavel.colorcontrol.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.LinkedList;
import java.util.UUID;

/**
 * Holds the GATT link to the LE controller. The controller speaks serial over BLE: service
 * 0000ffe0-0000-1000-8000-00805f9b34fb with one characteristic, 0000ffe1-0000-1000-8000-00805f9b34fb,
 * that takes the command writes and notifies the replies. Link state and received bytes go to the
 * BluetoothLEController that created this.
 */
public class BluetoothLeService {

    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Standard Client Characteristic Configuration descriptor, written to turn notifications on.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final BluetoothLEController controller;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic characteristic;
    /**
     * GATT takes one write at a time, so the next one waits here until onCharacteristicWrite.
     */
    private final LinkedList<byte[]> writeQueue = new LinkedList<byte[]>();
    private boolean writing;

    public BluetoothLeService(Context context, BluetoothLEController controller) {
        this.context = context;
        this.controller = controller;
    }

    /**
     * Starts the link; the outcome comes through the controller's callbacks. False when there is no
     * adapter or the address is not a Bluetooth address.
     */
    public boolean connect(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        bluetoothGatt = adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
        return true;
    }

    public synchronized void close() {
        writeQueue.clear();
        writing = false;
        characteristic = null;
        if (bluetoothGatt != null) {
            BluetoothGatt gatt = bluetoothGatt;
            bluetoothGatt = null;
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * Writes the header, then the packet. Commands given while no link is up are dropped, as the
     * classic controller drops bytes before its streams open.
     */
    public synchronized void writeCommandsToBluetooth(byte[] header, byte[] packet) {
        if (characteristic == null) {
            return;
        }
        writeQueue.add(header);
        writeQueue.add(packet);
        if (!writing) {
            writeNext();
        }
    }

    private synchronized void writeNext() {
        byte[] next = writeQueue.poll();
        writing = next != null && characteristic != null;
        if (writing) {
            characteristic.setValue(next);
            if (!bluetoothGatt.writeCharacteristic(characteristic)) {
                writeQueue.clear();
                writing = false;
            }
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                controller.onLinkDown();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic found = (service == null) ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
            if (found == null) {
                controller.onLinkDown();
                return;
            }
            gatt.setCharacteristicNotification(found, true);
            synchronized (BluetoothLeService.this) {
                bluetoothGatt = gatt;
                characteristic = found;
            }
            BluetoothGattDescriptor config = found.getDescriptor(CLIENT_CONFIG_UUID);
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(config);
            } else {
                controller.onLinkReady();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            controller.onLinkReady();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            controller.onDataReceived(c.getValue());
        }
    };
}
