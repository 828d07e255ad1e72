/*
 * An LE scan runs only while the screen is in the foreground, between onResume and onPause. Each
 * device the scan reports goes through the scan callback into two parallel lists that back the
 * on-screen list. The callback may arrive off the main thread, so each update is posted to the UI
 * thread before the lists or the adapter change. A row click reads the address at the same index,
 * stores it and the LE connection type through SharedPreferencesHelper, and ends the screen.
 */
package com.soltavel.colorcontrol.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.adapters.BluetoothDeviceListAdapter;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.util.ArrayList;

/**
 * Scans for LE controllers while open and lists each one found once. Picking one saves its address
 * and the LE connection type, and returns the address as the String extra "deviceAddress" with
 * RESULT_OK. Leaving without a pick returns RESULT_CANCELED.
 */
public class ActivitySetBluetooth extends BluetoothActivity {

    /**
     * deviceRows and deviceAddresses grow together, one entry each per device and in the same
     * order, so row N of the list matches address N; only the rows are given to the adapter.
     */
    private final ArrayList<String> deviceRows = new ArrayList<String>();
    private final ArrayList<String> deviceAddresses = new ArrayList<String>();
    private BluetoothDeviceListAdapter deviceListAdapter;
    private BluetoothAdapter bluetoothAdapter;

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Duplicates are checked by address, so a device that is reported again, even
                    // under another name, adds no second row.
                    if (!deviceAddresses.contains(device.getAddress())) {
                        deviceAddresses.add(device.getAddress());
                        deviceRows.add(device.getName() + "\n" + device.getAddress());
                        deviceListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_bluetooth);
        bluetoothAdapter = ((GlobalState) getApplication()).getBluetoothConnectionManager().getBluetoothAdapter();

        deviceListAdapter = new BluetoothDeviceListAdapter(deviceRows, getLayoutInflater());
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(deviceListAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes deviceAddresses directly, which depends on the two
                // lists staying in step.
                String address = deviceAddresses.get(position);
                SharedPreferencesHelper.setBluetoothConnectionAddress(address, ActivitySetBluetooth.this);
                SharedPreferencesHelper.setBluetoothConnectionType(BluetoothBaseController.BLUETOOTH_CONNECTION_TYPE_BLUETOOTH_LE, ActivitySetBluetooth.this);

                Intent result = new Intent();
                result.putExtra("deviceAddress", address);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no adapter, no scan runs and the list stays empty.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    @Override
    protected void onPause() {
        // Stopping with the same callback object ends the scan started in onResume, so no scan
        // runs while the screen is hidden.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        super.onPause();
    }

    @Override
    public void parseData(String data) {
        // Nothing is read from the controller here.
    }
}
