/*
 * Runs the splash screen, which routes the user to terms, the welcome flow or the home screen and
 * reports Bluetooth connection progress on a loading label. onResume drives the routing, and
 * connection state reports from the base activity move the user on to the home screen. Paired and
 * newly discovered devices are each listed in a dialog, and the chosen device's address is saved
 * through SharedPreferencesHelper. The paired dialog's "Not Listed?" button opens the scan dialog,
 * which starts discovery and fills its list from found-device broadcasts, de-duplicated by
 * address.
 */
package com.soltavel.colorcontrol;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.bluetooth.BluetoothConnectionState;
import com.soltavel.colorcontrol.tutorial.TermsAndConditions;
import com.soltavel.colorcontrol.tutorial.Welcome;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

/**
 * Splash activity whose connection updates come from the BluetoothActivity base class.
 */
public class ActivityMain extends BluetoothActivity {
    /**
     * Counts DISCONNECTED_CONNECTION_AVAILABLE reports for this activity instance and is never
     * reset here.
     */
    private int numberOfBluetoothConnectRetries = 0;

    ArrayList<String> arrayListPaired;
    ArrayAdapter<String> pairedAdapter;
    ArrayAdapter<String> detectedAdapter;
    ArrayList<BluetoothDevice> arrayListPairedBluetoothDevices;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Devices found by discovery, kept in the same order as the rows added to detectedAdapter so a
     * dialog index picks the matching device.
     */
    ArrayList<BluetoothDevice> arrayListBluetoothDevices = null;
    private GlobalState globalState;

    /**
     * Terms must be agreed first, then the quick-setup flag picks the welcome flow or a normal
     * start. Because onResume calls this, returning from the terms screen re-checks the flags.
     */
    private void callActivity() {
        if (SharedPreferencesHelper.getTermsAndConditionsAgreed(this)) {
            if (SharedPreferencesHelper.shouldQuickSetupStart(this)) {
                this.startWelcomeScreen();
            } else {
                this.normalStart();
            }
        } else {
            startActivity(new Intent(this, TermsAndConditions.class));
        }
    }

    /**
     * Hidden on create so the skip button can only be used once normalStart shows it.
     */
    private void hideButtonRow() {
        this.findViewById(R.id.button_row).setVisibility(View.GONE);
        this.findViewById(R.id.button_skip).setEnabled(false);
    }

    /**
     * Only shows the skip button and the status text; the connection itself is not started here.
     */
    private void normalStart() {
        this.showButtonRow();

        this.updateLoadingText("Connecting Bluetooth...");
    }

    @Override
    public void handleBluetoothStateChange(BluetoothConnectionState bluetoothConnectionState) {
        // Both the connected and the disconnected outcomes lead to the home screen, so the splash
        // never waits on a dead link.
        switch (bluetoothConnectionState) {
            case CONNECTED:
                this.updateLoadingText("Connected!");
                this.startHomeScreen();

                break;
            case DISCONNECTED_CONNECTION_AVAILABLE:
                this.updateLoadingText("Retrying Connection...");
                Log.d("DEBUG", "ON FAILED: " + this.numberOfBluetoothConnectRetries);
                // The counter is checked before it is raised: reports one to four each add one,
                // and the fifth report, seen with the counter at 4, opens the home screen.
                if (this.numberOfBluetoothConnectRetries < 4) {
                    this.numberOfBluetoothConnectRetries += 1;
                } else {
                    this.startHomeScreen();
                }
                break;
            case DISCONNECTED:
                this.updateLoadingText("Disconnect");
                this.startHomeScreen();
            default:
                break;
        }
    }

    @Override
    public void parseData(String incomingMessage) {
        // Empty
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object is cast to GlobalState, which holds the shared Bluetooth
        // connection manager.
        this.globalState = (GlobalState) this.getApplication();

        this.setContentView(R.layout.activity_splash);
        this.hideButtonRow();
    }

    @Override
    protected void onResume() {
        this.globalState = (GlobalState) this.getApplication();

        // Routing runs on every resume, not only on create, so it follows changes made on the
        // terms or welcome screens.
        this.callActivity();

        super.onResume();
    }

    private void showButtonRow() {
        this.findViewById(R.id.button_row).setVisibility(View.VISIBLE);
        Button skipButton = (Button) this.findViewById(R.id.button_skip);
        skipButton.setEnabled(true);
        skipButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityMain.this.startHomeScreen();
                }
            }
        );
    }

    /**
     * Starts the home screen without finishing this activity, so several state reports can each
     * start it.
     */
    private void startHomeScreen() {
        Intent homeScreenIntent = new Intent(this, ActivityHomeScreen.class);
        this.startActivity(homeScreenIntent);
    }

    private void startWelcomeScreen() {
        Intent welcomeIntent = new Intent(this, Welcome.class);
        this.startActivity(welcomeIntent);
    }

    private void updateLoadingText(String text) {
        ((TextView) this.findViewById(R.id.loading)).setText(text);
    }

    private void showPairedBluetoothDevicesDialog() {
        this.arrayListPaired = new ArrayList<String>();
        this.arrayListPairedBluetoothDevices = new ArrayList<BluetoothDevice>();

        // The adapter comes from the shared connection manager and is kept in a field for the scan
        // dialog's discovery calls.
        this.bluetoothAdapter = this.globalState.getBluetoothConnectionManager().getBluetoothAdapter();

        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();

        // Each bonded device adds a "name, newline, address" label and the device itself in one
        // pass, keeping both lists index-aligned.
        if(devices.size() > 0){
            for(BluetoothDevice device : devices){
                this.arrayListPaired.add(device.getName() + "\n" + device.getAddress());
                this.arrayListPairedBluetoothDevices.add(device);
            }
        }

        this.pairedAdapter.notifyDataSetChanged();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select " + getResources().getString(R.string.bluetoothDeviceName) + " Bluetooth Device");
        final ActivityMain context = this;
        builder.setAdapter(this.pairedAdapter, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                Log.d("DEBUG", "SELECTED!");
                // The clicked row index is looked up in arrayListPairedBluetoothDevices, which was
                // filled in the same order as the labels.
                String address = arrayListPairedBluetoothDevices.get(which).getAddress();

                // Only the address is saved; no connection is opened from this dialog.
                SharedPreferencesHelper.setBluetoothConnectionAddress(address, context);
            }
        });

        builder.setPositiveButton("Not Listed?", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showScannedBluetoothDevicesDialog();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showScannedBluetoothDevicesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Lumen-Link Bluetooth Device");
        // Picking a device stops discovery first, then pairs with the device at the same index in
        // arrayListBluetoothDevices.
        builder.setAdapter(this.detectedAdapter, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                bluetoothAdapter.cancelDiscovery();
                BluetoothDevice item = arrayListBluetoothDevices.get(which);
                pairBluetoothDevice(item);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bluetoothAdapter.cancelDiscovery();
            }
        });
        AlertDialog alert = builder.create();

        // The dialog is shown before searching because the receiver is registered on the dialog's
        // context.
        alert.show();
        this.startSearching(alert);
    }

    /**
     * Clears earlier results, registers for ACTION_FOUND broadcasts and then starts discovery;
     * each found device reaches broadcastReceiver.
     */
    private void startSearching(AlertDialog alert) {
        Log.d("DEBUG", "START SEARCHING!");
        this.arrayListBluetoothDevices.clear();
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        alert.getContext().registerReceiver(broadcastReceiver, intentFilter);
        bluetoothAdapter.startDiscovery();
    }

    /**
     * Adds found devices to the scan list, skipping any whose address is already listed, or is
     * paired once the list is non-empty. Example: when a device with address X is already listed,
     * a second report of X sets isNewDevice to false and nothing is added.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg = Message.obtain();
            String action = intent.getAction();

            Log.d("DEBUG", "MESSAGE!");

            if(BluetoothDevice.ACTION_FOUND.equals(action)) {
                Toast.makeText(context, "Device Found!", Toast.LENGTH_SHORT).show();

                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                boolean isNewDevice = true;
                // With an empty list the first found device is added directly, without the address
                // loops.
                if (arrayListBluetoothDevices.size() < 1) {
                    detectedAdapter.add(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
                    arrayListBluetoothDevices.add(bluetoothDevice);
                    detectedAdapter.notifyDataSetChanged();
                } else {
                    // Scan the new included bluetooth device in the list, avoid the repeating item name be added into the dialog list
                    for (int i = 0; i < arrayListBluetoothDevices.size(); i++) {
                        if (bluetoothDevice.getAddress().equals(arrayListBluetoothDevices.get(i).getAddress())) {
                            isNewDevice = false;
                        }
                    }

                    // Scan the new included bluetooth device in the list with the paired device list, avoid the repeating paired add into the dialog list
                    for (int i = 0; i < arrayListPairedBluetoothDevices.size(); i++) {
                        if (bluetoothDevice.getAddress().equals(arrayListPairedBluetoothDevices.get(i).getAddress())) {
                            isNewDevice = false;
                        }
                    }

                    // Add the device only if it is neither listed nor paired yet
                    if (isNewDevice == true) {
                        detectedAdapter.add(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
                        arrayListBluetoothDevices.add(bluetoothDevice);
                        detectedAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Any exception from the bonding call leaves isBonded false, which shows the error toast and
     * saves nothing.
     */
    private void pairBluetoothDevice(BluetoothDevice bluetoothDevice) {
        Boolean isBonded = false;
        try {
            isBonded = createBond(bluetoothDevice);

        }catch (Exception e) {
            e.printStackTrace();
        }

        if (isBonded) {
            Toast.makeText(this, "Device Paired!", Toast.LENGTH_SHORT).show();
            SharedPreferencesHelper.setBluetoothConnectionAddress(bluetoothDevice.getAddress(), this);
        } else {
            Toast.makeText(this, "Error! Select Again.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Looks up the public createBond method on BluetoothDevice by name at run time and invokes it
     * on the given device. The Boolean result is unboxed, and a missing method or failed call
     * throws to pairBluetoothDevice.
     */
    private boolean createBond(BluetoothDevice btDevice)
            throws Exception
    {
        Class bluetoothDeviceClass = Class.forName("android.bluetooth.BluetoothDevice");
        Method createBondMethod = bluetoothDeviceClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }
}
