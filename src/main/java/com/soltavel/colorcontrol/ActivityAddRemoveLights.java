/*
 * Lists the stored lights and lets the user add, edit, delete or locate them. onCreate takes the
 * DatabaseHelper from the application's GlobalState, fills the list and wires the buttons. A long
 * press on a row stores that light in selectedLight and opens an edit-or-delete dialog. Each later
 * dialog checks its input, writes to the database and then calls prepareLightListView to reload
 * everything. Row positions index straight into lightList, so the list and its adapter are always
 * rebuilt together.
 */
package com.soltavel.colorcontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.soltavel.colorcontrol.adapters.LightListAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightVersion;
import com.soltavel.colorcontrol.dataobjects.LightListItem;
import com.soltavel.colorcontrol.dialogs.AddOrEditLightDialogFactory;
import com.soltavel.colorcontrol.dialogs.AlertDialogOptions;
import com.soltavel.colorcontrol.dialogs.HelpDialogFactory;

import java.util.ArrayList;

/**
 * Main interface for adding and removing lights
 */

public class ActivityAddRemoveLights extends BluetoothActivity {

    /**
     * Static, so one reference is shared by every instance of this activity; each onCreate
     * reassigns it from the application's GlobalState before anything reads it.
     */
    private static DatabaseHelper databaseHelper;
    private GlobalState globalState;
    /**
     * Lights in display order, sorted by name; adapter position i is lightList.get(i), and the
     * whole field is replaced on every reload.
     */
    private ArrayList<Light> lightList;
    /**
     * Light chosen by the last long press; showEditDialog both reads and changes it, so it must be
     * set before that dialog opens.
     */
    private Light selectedLight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalState = (GlobalState) this.getApplication();
        // Must come before prepareLightListView, which queries through this helper.
        databaseHelper = globalState.getDatabaseHelper();
        setContentView(R.layout.activity_add_remove_lights);
        getActionBar().setTitle("Lights");
        prepareLightListView();
        setupButtons();
    }

    /**
     * Prepares the light list view.
     */
    private void prepareLightListView() {
        // The cast needs the returned list to be an ArrayList at run time. Each call rereads every
        // light, so after an add, edit or delete the view matches the database.
        lightList = (ArrayList<Light>) databaseHelper.databaseHelperLight.getAllLights(DatabaseHelper.SORT_LIGHT_NAME);
        // Built index for index from lightList so the adapter's rows line up with the list the
        // long-click handler reads.
        LightListItem[] lightItems = new LightListItem[lightList.size()];
        for(int i=0; i<lightList.size(); i++){
            lightItems[i] = new LightListItem(lightList.get(i).id, lightList.get(i).name, lightList.get(i).address);
        }
        // A fresh adapter and a fresh long-click listener are attached on every reload; the
        // previous adapter is not updated in place.
        LightListAdapter dataAdapter = new LightListAdapter(this, R.layout.light_list_view_row_item, lightItems);
        ListView lightListView = (ListView) findViewById(R.id.list);
        lightListView.setAdapter(dataAdapter);
        lightListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parentAdapter, View v, int position, long id) {
                // Reads the field at click time, so after a reload the position refers to the
                // newly loaded list.
                selectedLight = lightList.get(position);
                showEditOrDeleteDialog(selectedLight);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Setup button action
     */
    private void setupButtons() {
        Button buttonAdd = (Button) findViewById(R.id.button_add);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

        Button buttonHelp = (Button) findViewById(R.id.button_help);
        buttonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help dialog gets a fixed tip plus the help URL stored in string resources.
                String tip = "For help adding and removing lights, select 'Get Help!' below.";
                String url = getResources().getString(R.string.add_remove_lights_help_url);
                HelpDialogFactory.build(tip, url, ActivityAddRemoveLights.this);
            }
        });
    }

    // Verifies the light's fields and that its name and address are unique in the database
    private boolean verifyInput(Light light) {
        // An empty name, an empty address or an address not matching Light.addressPattern fails at
        // once with the invalid-light dialog, before any database query.
        if (light.name.isEmpty() || light.address.isEmpty() || !light.address.matches(Light.addressPattern)) {
            AddOrEditLightDialogFactory.showInvalidLightDialog(this);
            return false;
        }
        boolean isLightNameUnique = databaseHelper.databaseHelperLight.isLightNameUnique(light.name);
        // The && skips the address query when the name is already taken. For example, if "Porch"
        // exists, the address is never looked up and the not-unique dialog follows; a name clash
        // and an address clash give the same dialog.
        boolean isAddressUnique = isLightNameUnique && databaseHelper.databaseHelperLight.isLightAddressUnique(light.address);

        if (!isLightNameUnique || !isAddressUnique){
            AddOrEditLightDialogFactory.showNotUniqueLightDialog(this, light.name, light.address);
            return false;
        }
        return true;
    }

    // Verifies the edited light's fields and that a changed name is unique in the database
    private boolean verifyEditInput(Light originalLight, Light newLight) {
        // The address field is disabled in the edit dialog, so only the name's uniqueness is
        // checked, and only when it differs from the stored name; keeping the same name passes
        // even though it already exists in the database.
        if (newLight.name.isEmpty() || newLight.address.isEmpty() || !newLight.address.matches(Light.addressPattern)) {
            AddOrEditLightDialogFactory.showInvalidLightDialog(this);
            return false;
        }
        if (!newLight.name.equals(originalLight.name)) {
            boolean isLightNameUnique = databaseHelper.databaseHelperLight.isLightNameUnique(newLight.name);
            if (!isLightNameUnique) {
                AddOrEditLightDialogFactory.showNotUniqueLightDialog(this, newLight.name, newLight.address);
                return false;
            }
        }
        return true;
    }

    /**
     * On Delete the light is removed from the database and the list reloaded; Cancel closes the
     * dialog with no change.
     */
    private void showConfirmDeleteLightDialog(final Light selectedLight) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Light")
                .setMessage("Delete Light : " + selectedLight.name + " (" + selectedLight.address +")")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        databaseHelper.databaseHelperLight.deleteLight(selectedLight);
                        prepareLightListView();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Styling is applied after show(), once the dialog's buttons exist.
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog,this);
    }

    /**
     * The parameter is the same object the long-click handler stored in selectedLight, so Edit can
     * rely on the field while Delete passes the parameter on.
     */
    private void showEditOrDeleteDialog(final Light selectedLight) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(selectedLight.name + " (" + selectedLight.address +")")
                .setMessage("What would you like to do with Light: " + selectedLight.name)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Edit", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showEditDialog();
                    }
                })
                .setNeutralButton("Delete", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showConfirmDeleteLightDialog(selectedLight);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /** Called when the user clicks the ADD button */
    public void showAddDialog() {
        // Builds the add dialog from the dialog_new_light layout with RGBW preselected; the new
        // light is validated and inserted only when Add is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_new_light, null);
        final EditText nameEditText = (EditText) view.findViewById(R.id.name);
        final EditText addressEditText = (EditText) view.findViewById(R.id.address);
        final RadioGroup rgLightType = (RadioGroup) view.findViewById(R.id.radioGroup);
        rgLightType.check(R.id.rgbwRadioButton);

        builder.setPositiveButton("Add", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which){
                String newLightAddress = addressEditText.getText().toString();
                String newLightName = nameEditText.getText().toString();
                int lightType = 0;
                int selectedId = rgLightType.getCheckedRadioButtonId();
                // Type 1 only when the white button is checked; RGBW, or no checked button (id
                // -1), gives type 0.
                if (selectedId != R.id.rgbwRadioButton && selectedId == R.id.whiteRadioButton) {
                    lightType = 1;
                }
                // Starts from Light.nullLight() and fills every field the row needs: version
                // unknown, zone reference 0 and the current time as the update time.
                Light newLight = Light.nullLight();
                newLight.address = newLightAddress;
                newLight.name = newLightName;
                newLight.lightType = lightType;
                newLight.versionNumber = LightVersion.VERSIONUNKNOWN;
                newLight.timeLastUpdated = System.currentTimeMillis();
                newLight.lightZoneRef = 0;
                if (verifyInput(newLight)) {
                    // The long id returned by addLight is narrowed to int; the reload that follows
                    // rereads the rows anyway.
                    newLight.id = (int) databaseHelper.databaseHelperLight.addLight(newLight);
                    prepareLightListView();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which){
            }
        });

        builder.setView(view);
        builder.create().show();
    }

    /** Called when the user clicks the EDIT button */
    public void showEditDialog() {
        // Uses the same layout as the add dialog, filled from selectedLight; the address is shown
        // but disabled, so an edit cannot change it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_new_light, null);
        final EditText nameEditText = (EditText) view.findViewById(R.id.name);
        nameEditText.setText(selectedLight.name);
        final EditText addressEditText = (EditText) view.findViewById(R.id.address);
        addressEditText.setText(selectedLight.address);
        addressEditText.setEnabled(false);
        final RadioGroup rgLightType = (RadioGroup) view.findViewById(R.id.radioGroup);
        // Type 1 preselects white; any other stored value preselects RGBW.
        if (selectedLight.lightType == 1) {
            rgLightType.check(R.id.whiteRadioButton);
        } else {
            rgLightType.check(R.id.rgbwRadioButton);
        }
        builder.setPositiveButton("Edit", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which){
                String newLightAddress = addressEditText.getText().toString();
                String newLightName = nameEditText.getText().toString();
                int lightType = 0;
                int selectedId = rgLightType.getCheckedRadioButtonId();
                if (selectedId != R.id.rgbwRadioButton && selectedId == R.id.whiteRadioButton) {
                    lightType = 1;
                }

                Light newLight = Light.nullLight();
                newLight.address = newLightAddress;
                newLight.name = newLightName;
                newLight.lightType = lightType;
                newLight.versionNumber = LightVersion.VERSIONUNKNOWN;
                newLight.timeLastUpdated = System.currentTimeMillis();
                newLight.lightZoneRef = 0;
                // Only name, type and time are copied onto selectedLight, the object held in
                // lightList, so its id, address, version and zone stay as stored when updateLight
                // writes it. The other fields set on newLight serve only the validation.
                if (verifyEditInput(selectedLight, newLight)) {
                    selectedLight.name = newLight.name;
                    selectedLight.lightType = newLight.lightType;
                    selectedLight.timeLastUpdated = newLight.timeLastUpdated;
                    databaseHelper.databaseHelperLight.updateLight(selectedLight);
                    prepareLightListView();
                }
            }
        });

        // Registering the button here makes the dialog create it; its real handling is attached in
        // the show listener below.
        builder.setNeutralButton("Locate", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which){

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which){
            }
        });

        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        // The dialog's buttons can be fetched once it is shown, so the replacement listener is
        // attached in onShow.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Replace the neutral button's listener so that Locate keeps the dialog open
                Button buttonLocate = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                buttonLocate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a Bluetooth connection the press does nothing; otherwise the
                        // current command set sends a locate command to the selected light's
                        // address.
                        if (globalState.getBluetoothConnectionManager().isBluetoothConnected()) {
                            globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet().
                                    writeLocateToBluetooth(selectedLight.address);
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

	/**
	 * Incoming Bluetooth data is ignored on this screen.
	 */
	@Override
	public void parseData(String dataString) {

	}

}
