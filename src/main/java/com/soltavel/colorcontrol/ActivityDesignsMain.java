/*
 * Lists the saved designs (presets) from the database and lets the user add, open and delete them.
 * onCreate wires the add, remove and help buttons and fills the list. Each add or confirmed delete
 * writes to the database, then calls setUpSceneListView to reload the list from it. Tapping a row
 * starts ActivityDesignEdit with that preset's id. Deletion runs through two dialogs that share
 * presetsSelectedToBeRemoved: the first collects checked rows into it, and the second either
 * deletes them or clears the selection.
 */
package com.soltavel.colorcontrol;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.soltavel.colorcontrol.adapters.PresetListAdapter;
import com.soltavel.colorcontrol.adapters.RemovePresetListViewAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.LightInPreset;
import com.soltavel.colorcontrol.databaseobjects.Preset;
import com.soltavel.colorcontrol.dialogs.AlertDialogOptions;
import com.soltavel.colorcontrol.dialogs.HelpDialogFactory;
import com.soltavel.colorcontrol.dialogs.SingleEditTextDialog;

import java.util.ArrayList;

public class ActivityDesignsMain extends BluetoothActivity {
    private GlobalState globalState;
    /**
     * Static, yet reassigned from the application's GlobalState on every onCreate, so it holds
     * whichever helper the most recent instance obtained.
     */
    private static DatabaseHelper databaseHelper;

    /**
     * Reloaded by setUpSceneListView; positions reported by the main list and by the removal
     * dialog are used as indexes into it.
     */
    private ArrayList<Preset> sceneList;
    /**
     * Presets checked in the removal dialog and awaiting confirmation; cleared when that dialog
     * opens, when the confirmation is cancelled and after deletion.
     */
    protected ArrayList<Preset> presetsSelectedToBeRemoved;

    /**
     * An empty name only shows an error toast and writes nothing. Otherwise a preset with id -1
     * and no lights is given the next free scene id from the database helper before being stored;
     * the caller reloads the list afterwards.
     */
    private void addNewPreset(String presetNameFromEditText) {
        if(presetNameFromEditText.length() > 0) {
            Preset tempPreset = new Preset(-1, presetNameFromEditText, new ArrayList<LightInPreset>());
            tempPreset.sceneId = databaseHelper.databaseHelperPreset.getNextAvailableSceneId();

            databaseHelper.databaseHelperPreset.addPreset(tempPreset);
            Toast.makeText(this, "Added Design!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Invalid Design Name!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For each preset, its light entries are fetched and deleted before the preset row itself, so
     * the preset's light rows go with it.
     */
    private void deleteSelectedPresets(ArrayList<Preset> selectedList) {
        for(int i = 0; i < selectedList.size(); i++) {
            ArrayList<LightInPreset> lightsInPreset = databaseHelper.databaseHelperLightInPreset.getAllLightsInPreset(selectedList.get(i).id, selectedList.get(i));
            deleteSelectedLightsFromPreset(lightsInPreset);
            databaseHelper.databaseHelperPreset.deletePreset(selectedList.get(i));
        }
    }

    private void deleteSelectedLightsFromPreset(ArrayList<LightInPreset> lightsInPreset) {
        for(int i = 0; i < lightsInPreset.size(); i++) {
            LightInPreset lightInPreset = lightsInPreset.get(i);
            databaseHelper.databaseHelperLightInPreset.deleteLightInPreset(lightInPreset);
        }
    }

    /**
     * Preset of the last tapped row; only read when building the edit intent.
     */
    private Preset selectedPreset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalState = ((GlobalState) ActivityDesignsMain.this.getApplication());
        databaseHelper = globalState.getDatabaseHelper();

        this.setContentView(R.layout.activity_designs_main);

        ActionBar ab = getActionBar();
        ab.setTitle("Designs");
        ab.setDisplayHomeAsUpEnabled(true);

        setUpBottomRowButtons();

        // Also creates sceneList and presetsSelectedToBeRemoved, which both removal dialogs
        // dereference when they open.
        setUpSceneListView();

        setUpHelpBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the options menu each time the screen comes back to the foreground.
        invalidateOptionsMenu();
    }

    private void setUpBottomRowButtons() {
        Button addButton = (Button) findViewById(R.id.button_add);
        Button removeButton = (Button) findViewById(R.id.button_remove);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewPresetDialog();
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemovePresetsDialog();
            }
        });
    }

    private void setUpHelpBar(){
        Button helpButton = (Button) findViewById(R.id.button_help);

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
    }

    private void setUpSceneListView() {
        // Each call re-reads every preset and starts a fresh, empty selection, so it serves both
        // first display and the refresh after an add or delete.
        sceneList = databaseHelper.databaseHelperPreset.getAllPresets();
        presetsSelectedToBeRemoved = new ArrayList<>();

        // The adapter gets new Preset objects carrying only id, name and light list, while clicks
        // look positions up in sceneList, so both must keep the same order.
        Preset[] presetArray = new Preset[sceneList.size()];

        for(int i = 0; i < sceneList.size(); i++) {
            presetArray[i] = new Preset(sceneList.get(i).id, sceneList.get(i).name, sceneList.get(i).lightsInPreset);
        }

        PresetListAdapter adapter = new PresetListAdapter(this, R.layout.preset_list_view_row_item, presetArray);

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                Context context = v.getContext();

                // Positions match sceneList because presetArray was filled from it index by index.
                selectedPreset = sceneList.get(position);

                Intent messageIntent = new Intent();
                messageIntent.setClass(context, ActivityDesignEdit.class);

                Bundle bundle = new Bundle();
                // The edit screen receives only the database id under the key "ID", not the preset
                // object.
                bundle.putInt("ID", selectedPreset.id);
                messageIntent.putExtras(bundle);

                context.startActivity(messageIntent);
            }
        });
    }

    private void showConfirmRemoveLightFromPresetDialog() {
        AlertDialog.Builder confirmRemoveDialog = new AlertDialog.Builder(this);
        // The count in the message is taken from the selection at the moment this dialog is built.
        confirmRemoveDialog.setTitle("Confirm").setMessage("Are you sure you want to remove " + presetsSelectedToBeRemoved.size() + " Design(s)?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Remove Design(s)!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int choice) {
                        // Order matters: delete first, then clear the selection, then reload so
                        // the rows disappear and sceneList matches the database again.
                        deleteSelectedPresets(presetsSelectedToBeRemoved);
                        presetsSelectedToBeRemoved.clear();
                        setUpSceneListView();
                    }

                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int choice) {
                        presetsSelectedToBeRemoved.clear();
                    }
                });

        AlertDialog confirmRemoveAlert = confirmRemoveDialog.create();
        confirmRemoveAlert.show();

        // Styling is applied after show(), once the dialog's buttons exist.
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(confirmRemoveAlert, this);
    }

    private void showHelpDialog() {
        String helpText = "Designs allow you to save and easily switch between your favorite light configurations.\n\n" +
                "For help with setting up your designs, select 'Get Help!' below.";

        String helpUrl = getResources().getString(R.string.designs_help_url);

        HelpDialogFactory.build(helpText, helpUrl, this);
    }

    private void showNewPresetDialog() {
        SingleEditTextDialog.build("New Design", "Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name field is looked up inside the dialog that SingleEditTextDialog built,
                // by the id R.id.name.
                EditText editText = (EditText) ((Dialog) dialog).findViewById(R.id.name);
                addNewPreset(editText.getText().toString());
                // The list is reloaded even when addNewPreset rejected an empty name.
                setUpSceneListView();
            }
        }, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, this);
    }

    private void showRemovePresetsDialog() {
        // Picks left over from an earlier, dismissed removal dialog are dropped before a new one
        // opens.
        presetsSelectedToBeRemoved.clear();
        AlertDialog.Builder removeDialog = new AlertDialog.Builder(this);
        // Rows come from RemovePresetListViewAdapter over sceneList itself, so a row position maps
        // directly to a preset. The null click listener leaves tap handling to the list listener
        // set below.
        removeDialog.setTitle("Remove Designs").setIcon(android.R.drawable.ic_dialog_alert).setAdapter(new RemovePresetListViewAdapter(this, R.layout.light_in_preset_checked_list_view_item, sceneList), null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int choice) {
                        // Nothing is deleted here; OK only hands the current selection to the
                        // confirmation step.
                        showConfirmRemoveLightFromPresetDialog();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

        AlertDialog removeAlert = removeDialog.create();
        removeAlert.getListView().setItemsCanFocus(false);
        // Multiple-choice mode makes each tap toggle its row's check state, and the listener below
        // keeps presetsSelectedToBeRemoved in step with it.
        removeAlert.getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        removeAlert.getListView().setOnItemClickListener(new OnRemoveLightListItemClickListener());
        removeAlert.show();

        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(removeAlert, this);
    }

    /**
     * Mirrors each tap into presetsSelectedToBeRemoved: the list has already toggled the row when
     * this runs, so a now-checked row is added and a now-unchecked one removed.
     */
    private class OnRemoveLightListItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> listView, View itemView, int itemPosition, long itemId){
            CheckedTextView checkedTextView = (CheckedTextView) itemView;
            Preset presetItem = sceneList.get(itemPosition);

            if(checkedTextView.isChecked()) {
                presetsSelectedToBeRemoved.add(presetItem);
            } else {
                if(presetsSelectedToBeRemoved.contains(presetItem)) {
                    presetsSelectedToBeRemoved.remove(presetItem);
                }
            }
        }
    }

    /**
     * Nothing is handled on this screen; any message passed in is ignored.
     */
    @Override
    public void parseData(String message) {

    }
}
