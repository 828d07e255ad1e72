/*
 * Lets the user configure the Bluetooth link and light settings, and stores each choice through
 * SharedPreferencesHelper. A switch, and the controller dialog's callback bluetoothSelected,
 * choose between the BLE and classic controllers held by GlobalState, disconnecting the shared
 * connection manager before swapping. The device button takes the BLE path to a separate scan
 * activity that returns a result, or the classic path to a dialog of bonded devices, whose 'Not
 * Listed?' button opens a discovery dialog fed by broadcastReceiver. loadBluetoothData must run
 * before either dialog, since it creates the lists and adapters that the dialogs and the receiver
 * share by index. Other controls save a four-character system ID and the light type.
 */
package com.soltavel.colorcontrol;

import android.app.ActionBar;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.soltavel.colorcontrol.bluetooth.ActivitySetBluetooth;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.bluetooth.BluetoothBaseController;
import com.soltavel.colorcontrol.bluetooth.BluetoothController;
import com.soltavel.colorcontrol.bluetooth.BluetoothLEController;
import com.soltavel.colorcontrol.dialogs.HelpDialogFactory;
import com.soltavel.colorcontrol.dialogs.SelectControllerDialog;
import com.soltavel.colorcontrol.tutorial.Welcome;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Registers itself with the connection manager as the current listener in onStart, and receives
 * the controller dialog's choice through bluetoothSelected.
 */
public class ActivitySetup extends BluetoothActivity implements SelectControllerDialog.BluetoothSelectionDialogInterface {

    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 5;

    private GlobalState globalState;

    private EditText editTextBluetoothDeviceAddress;
    private Switch switchBluetoothSelect;
    private Button buttonChangeBluetoothDevice;

    private EditText editTextSystemId;
    private Button buttonSetSystemId;
    /**
     * Four characters, each a digit or A-F. The entry is uppercased before matching, so 'abcd'
     * passes as 'ABCD', and matches() needs the whole string to fit, so three or five characters
     * fail.
     */
    Pattern passcodePattern = Pattern.compile("[0-9A-F]{4}");

    /**
     * IDs the set-ID button refuses even though they fit passcodePattern; the comparison ignores
     * case.
     */
    public static ArrayList<String> commonSystemId = new ArrayList<>();
    static {
        commonSystemId.add("0000");
        commonSystemId.add("1111");
        commonSystemId.add("1234");
    }

    /**
     * A spinner position indexes this list, and the saved light configuration is the entry's text.
     */
    private ArrayList<String> lightTypes;
    private Spinner spinnerLightType;

    /**
     * Request code by which onActivityResult recognises the reply from the BLE scan activity.
     */
    public static final int BT_SCAN_RESULT = 33;

    /**
     * These are parallel lists: arrayListPaired holds the text shown by pairedAdapter and
     * arrayListPairedBluetoothDevices holds the devices in the same order, so a dialog's 'which'
     * index picks the device. In the same way, detectedAdapter's entries line up with
     * arrayListBluetoothDevices. loadBluetoothData rebuilds all of them.
     */
    ArrayList<BluetoothDevice> arrayListBluetoothDevices = null;
    ArrayList<BluetoothDevice> arrayListPairedBluetoothDevices;
    ArrayList<String> arrayListPaired;
    ArrayAdapter<String> detectedAdapter, pairedAdapter;
    BluetoothAdapter bluetoothAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalState = (GlobalState) getApplication();

        setContentView(R.layout.activity_setup);

        editTextBluetoothDeviceAddress = (EditText) findViewById(R.id.editTextBluetoothAddress);

        String address = SharedPreferencesHelper.getBluetoothConnectionAddress(this);
        // 'NONE' marks that no address is saved, and the field is then left empty.
        if (!address.equals("NONE")) {
            editTextBluetoothDeviceAddress.setText(address);
        }

        switchBluetoothSelect = (Switch) findViewById(R.id.switchBluetoothSelect);
        int setting = SharedPreferencesHelper.getBluetoothConnectionType(this);

        // The switch reflects the saved connection type: BLE checks it, and any other saved value
        // leaves it unchecked.
        boolean useBluetoothLE = setting == BluetoothBaseController.BLUETOOTH_CONNECTION_TYPE_BLUETOOTH_LE;
        switchBluetoothSelect.setChecked(useBluetoothLE);

        // Disconnecting first closes the current controller's link before the manager is pointed
        // at the other controller; the new type is then saved.
        switchBluetoothSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (switchBluetoothSelect.isChecked()) {
                    globalState.getBluetoothConnectionManager().disconnect();
                    globalState.getBluetoothConnectionManager().setBluetoothController(globalState.getBluetoothLEController());
                    SharedPreferencesHelper.setBluetoothConnectionType(BluetoothBaseController.BLUETOOTH_CONNECTION_TYPE_BLUETOOTH_LE, ActivitySetup.this);
                } else {
                    globalState.getBluetoothConnectionManager().disconnect();
                    globalState.getBluetoothConnectionManager().setBluetoothController(globalState.getBluetoothController());
                    SharedPreferencesHelper.setBluetoothConnectionType(BluetoothBaseController.BLUETOOTH_CONNECTION_TYPE_BLUETOOTH_REGULAR, ActivitySetup.this);
                }
            }
        });

        buttonChangeBluetoothDevice = (Button) findViewById(R.id.buttonChangeBluetoothDevice);
        buttonChangeBluetoothDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A BLE device is picked in ActivitySetBluetooth, whose chosen address comes back
                // through onActivityResult; a classic device is picked from the bonded list.
                if (switchBluetoothSelect.isChecked()) {
                    Intent intent = new Intent(ActivitySetup.this, ActivitySetBluetooth.class);
                    startActivityForResult(intent, BT_SCAN_RESULT);
                } else {
                    showPairedBluetoothDevicesDialog();
                }

            }
        });

        editTextSystemId = (EditText) findViewById(R.id.editTextSystemId);

        String passkey = SharedPreferencesHelper.getLightPassKey(this);
        // A null passkey means none is saved, and the field stays empty.
        if (passkey != null) {
            editTextSystemId.setText(passkey);
        }

        buttonSetSystemId = (Button) findViewById(R.id.buttonSetSystemId);
        buttonSetSystemId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: a common ID is refused first, and otherwise a pattern
                // match saves it. An empty entry fails both and clears the stored key by saving
                // null. Anything else, for example '12G4' or '1111', shows the invalid dialog.
                String pass = editTextSystemId.getText().toString().toUpperCase();
                boolean common = false;
                for (int i = 0; i < commonSystemId.size(); i++) {
                    if (pass.equalsIgnoreCase(commonSystemId.get(i))) {
                        common = true;
                        break;
                    }
                }

                if (!common && pass.matches(passcodePattern.pattern())) {
                    SharedPreferencesHelper.setLightPassKey(pass, ActivitySetup.this);
                    Toast.makeText(ActivitySetup.this, "System Id set to: " + pass, Toast.LENGTH_LONG).show();
                } else if (pass.equals("")) {
                    SharedPreferencesHelper.setLightPassKey(null, ActivitySetup.this);
                    Toast.makeText(ActivitySetup.this, "System Id cleared.", Toast.LENGTH_LONG).show();
                } else {
                    showInvalidSystemIdDialog();
                }
            }
        });

        lightTypes = new ArrayList<>();
        lightTypes.add("RGBW");
        lightTypes.add("RGB");

        spinnerLightType = (Spinner) findViewById(R.id.spinnerLightTypes);
        ArrayAdapter<String> lightTypeAdapter = new ArrayAdapter<>(this, R.layout.row_light_type_spinner_item, lightTypes);

        lightTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLightType.setAdapter(lightTypeAdapter);

        // The saved type is matched ignoring case; with no match, for example when nothing is
        // saved, the spinner stays on its first entry, RGBW.
        String config = SharedPreferencesHelper.getLightConfiguration(this);

        for (int i = 0; i < lightTypes.size(); i++) {
            if (lightTypes.get(i).equalsIgnoreCase(config)) {
                spinnerLightType.setSelection(i);
                break;
            }
        }

        spinnerLightType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the entry's text, 'RGBW' or 'RGB', not its position.
                SharedPreferencesHelper.setLightConfiguration(lightTypes.get(position), ActivitySetup.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button buttonSelectBluetoothController = (Button) findViewById(R.id.buttonSelectController);
        buttonSelectBluetoothController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports the choice back through bluetoothSelected on this activity.
                SelectControllerDialog.showSelectBluetoothControllerDialog(ActivitySetup.this, ActivitySetup.this);
            }
        });

        ActionBar menuBar = getActionBar();
        menuBar.setTitle("Setup");
        menuBar.setDisplayHomeAsUpEnabled(true);

        setUpBottomRowButtons();
        setUpHelpBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the options menu each time the activity returns to the foreground.
        invalidateOptionsMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers this activity as the manager's current listener each time it starts; the
        // parseData override below does nothing with incoming data.
        globalState.getBluetoothConnectionManager().setCurrentBluetoothListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void parseData(String data) {}

    private void setUpBottomRowButtons() {
        Button button_setup = (Button) findViewById(R.id.button_setup);
        button_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Welcome tutorial activity.
                Intent intent = new Intent(v.getContext(), Welcome.class);
                startActivity(intent);
            }
        });
    }

    private void setUpHelpBar() {
        Button button_help = (Button) findViewById(R.id.button_help);
        button_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
    }

    private void showHelpDialog() {
        String message = "The 'Setup' Menu allows you to configure your Bluetooth Device. It also allows you to Backup or Import Configurations (Lights and Scenes).\n\nFor help with this menu, select 'Get Help!' below.";

        // Builds the help dialog from the text above and the help URL string resource.
        HelpDialogFactory.build(message,
                getResources().getString(R.string.setup_help_url), ActivitySetup.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scan request with RESULT_OK is handled; the returned 'deviceAddress' extra is
        // shown in the field, and nothing here saves it.
        if (requestCode == BT_SCAN_RESULT) {
            if (resultCode == RESULT_OK){
                String address = data.getStringExtra("deviceAddress");
                editTextBluetoothDeviceAddress.setText(address);
            }
        }
    }

    private void showPairedBluetoothDevicesDialog() {
        // Recreates every list and adapter, so entries from an earlier opening do not pile up and
        // the scan dialog reached from here starts with fresh lists.
        loadBluetoothData();

        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices(); // Paired Devices
        // Each bonded device adds a 'name\naddress' line and the device itself at the same index;
        // with none bonded the list is empty, but the dialog still opens with its buttons.
        if (devices.size() > 0) {
            for(BluetoothDevice bt : devices) {
                arrayListPaired.add(bt.getName() + "\n" + bt.getAddress()); // Get the device's name and the address
                arrayListPairedBluetoothDevices.add(bt);
            }
        }
        pairedAdapter.notifyDataSetChanged();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select " + getResources().getString(R.string.bluetoothDeviceName) + " Bluetooth Device");

        final Context context = this;
        builder.setAdapter(pairedAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("DEBUG", "SELECTED!");
                // Saves the chosen device's address; the address field on screen is not updated
                // here.
                SharedPreferencesHelper.setBluetoothConnectionAddress( arrayListPairedBluetoothDevices.get(which).getAddress(), context);
            }
        });

        builder.setPositiveButton("Not Listed?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showScannedBluetoothDevicesDialog();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Reachable only from the paired dialog, so loadBluetoothData has already created
     * detectedAdapter and the lists used here.
     */
    private void showScannedBluetoothDevicesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Lumen-Link Bluetooth Device");

        builder.setAdapter(detectedAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stops discovery before bonding with the tapped device, whose index matches
                // arrayListBluetoothDevices.
                bluetoothAdapter.cancelDiscovery();
                BluetoothDevice selectedDevice = arrayListBluetoothDevices.get(which);
                pairBluetoothDevice(selectedDevice);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bluetoothAdapter.cancelDiscovery();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // Searching starts after show() so that the receiver's unregistering can be tied to this
        // dialog's dismissal.
        startSearching(dialog);
    }

    public void showInvalidSystemIdDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Invalid System Id")
                .setMessage("Please enter a valid system ID. It is a four digit passcode made up of numbers 0-9. Do not use common ones like: (0000, 1111, 1234).")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK", null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void startSearching(AlertDialog dialog) {
        Log.d("DEBUG", "START SEARCHING!");
        // Clears previously found devices so the duplicate check in broadcastReceiver starts from
        // an empty list.
        arrayListBluetoothDevices.clear();
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

        final Context context = dialog.getContext();
        // Listens only for ACTION_FOUND, on the dialog's context, while the dialog is open.
        context.registerReceiver(broadcastReceiver, intentFilter);
        // Dismissal by any route, whether a tapped item, Cancel or back, runs this listener, so
        // each registration above is paired with one unregister.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                context.unregisterReceiver(broadcastReceiver);
            }
        });
        // Results arrive asynchronously as ACTION_FOUND broadcasts, which broadcastReceiver
        // handles.
        bluetoothAdapter.startDiscovery();      // start the search
    }

    private void pairBluetoothDevice(BluetoothDevice selectedDevice) {
        // Stays false when reflection throws, so any failure ends in the error toast; a true
        // result saves the device as the connection address.
        Boolean isBonded = false;
        try {
            isBonded = createBond(selectedDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isBonded) {
            Toast.makeText(this, "Device Paired!", Toast.LENGTH_SHORT).show();
            SharedPreferencesHelper.setBluetoothConnectionAddress(selectedDevice.getAddress(), this);
        } else {
            Toast.makeText(this, "Error! Select Again.", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean createBond(BluetoothDevice selectedDevice) throws Exception {
        // Looks up BluetoothDevice.createBond by name and invokes it on the device. The Boolean
        // result is returned unboxed, and any lookup or invoke failure propagates as an exception
        // to pairBluetoothDevice.
        return (Boolean) Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond").invoke(selectedDevice);
    }

    /**
     * Adds each newly found device to detectedAdapter and to arrayListBluetoothDevices at the same
     * index. While the found list is empty, a device is added directly; after that, it is added
     * only if its address matches no found device and no paired device.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message.obtain();
            String action = intent.getAction();
            Log.d("DEBUG", "MESSAGE!");

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {      // When discovery finds a device
                Toast.makeText(context, "Device Found!", Toast.LENGTH_SHORT).show();
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // add the name and the MAC address of the object to the arrayAdapter

                if (arrayListBluetoothDevices.size() < 1) {
                    detectedAdapter.add(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
                    arrayListBluetoothDevices.add(bluetoothDevice);
                    detectedAdapter.notifyDataSetChanged();
                } else {
                    // flag starts true and is cleared by any address match in either list, so a
                    // second broadcast for an already listed address adds nothing.
                    boolean flag = true;    // flag to indicate that particular device is already in the device lists or not

                    for (int i = 0; i < arrayListBluetoothDevices.size(); i++) {
                        if(bluetoothDevice.getAddress().equals(arrayListBluetoothDevices.get(i).getAddress())) {
                            flag = false;
                        }
                    }
                    for (int i = 0; i < arrayListPairedBluetoothDevices.size(); i++) {
                        if(bluetoothDevice.getAddress().equals(arrayListPairedBluetoothDevices.get(i).getAddress())) {
                            flag = false;
                        }
                    }

                    if (flag) {
                        detectedAdapter.add(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
                        arrayListBluetoothDevices.add(bluetoothDevice);
                        detectedAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    private void loadBluetoothData() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // detectedAdapter keeps its own item list, filled by the receiver, while pairedAdapter
        // shows arrayListPaired directly, so changes to that list need notifyDataSetChanged.
        detectedAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);

        arrayListBluetoothDevices = new ArrayList<>();
        arrayListPairedBluetoothDevices = new ArrayList<>();
        arrayListPaired = new ArrayList<>();
        pairedAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrayListPaired);
    }

    @Override
    public void bluetoothSelected(int controller) {
        // The BLE type picks the BLE controller; any other value picks the classic one. The setChecked call
        // below triggers the switch listener when the state changes, and only that listener saves
        // the connection type.
        boolean useBluetoothLE = controller == BluetoothBaseController.BLUETOOTH_CONNECTION_TYPE_BLUETOOTH_LE;
        switchBluetoothSelect.setChecked(useBluetoothLE);

        // The controller swap is repeated here even when setChecked has already triggered the
        // listener, so the swap also happens when the switch was already in the chosen state.
        if (controller == BluetoothBaseController.BLUETOOTH_CONNECTION_TYPE_BLUETOOTH_LE) {
            globalState.getBluetoothConnectionManager().disconnect();
            globalState.getBluetoothConnectionManager().setBluetoothController(globalState.getBluetoothLEController());
        } else {
            globalState.getBluetoothConnectionManager().disconnect();
            globalState.getBluetoothConnectionManager().setBluetoothController(globalState.getBluetoothController());
        }
    }
}
