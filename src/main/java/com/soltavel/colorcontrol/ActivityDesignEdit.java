package com.soltavel.colorcontrol;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.soltavel.colorcontrol.adapters.LightInPresetListAdapter;
import com.soltavel.colorcontrol.adapters.LightInPresetListViewWithCheckBoxAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.databaseobjects.LightInPreset;
import com.soltavel.colorcontrol.databaseobjects.Preset;
import com.soltavel.colorcontrol.dialogs.ListOfLightsDialogFactory;

import java.util.ArrayList;

/**
 * Screen for a single design (preset), opened with the design's id in the "ID" extra. It lists the
 * design's lights, adds, edits and removes them, and sends the design to the lights as a scene.
 */
public class ActivityDesignEdit extends BluetoothActivity {

    /**************************************************************************************************
     * FIELDS
     *************************************************************************************************/

    private GlobalState globalState;
    private DatabaseHelper databaseHelper;
    private int presetId;
    private Preset preset;
    private LightInPresetListAdapter lightInPresetListAdapter;
    private AsyncTask sendTask;


    /**************************************************************************************************
     * SETUP
     *************************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_edit);

        globalState = (GlobalState) getApplication();
        databaseHelper = globalState.getDatabaseHelper();
        presetId = getIntent().getIntExtra("ID", -1);
        preset = databaseHelper.databaseHelperPreset.getPreset(presetId);

        ActionBar ab = getActionBar();
        ab.setTitle(preset.name);

        configureAddButton();
        configureRemoveButton();
        configureSendButton();
    }

    /**
     * Reloads the design and rebuilds the list. The click handler indexes preset.lightsInPreset by
     * row, so the adapter must be built from that same list.
     */
    private void setUpLightListView() {
        preset = databaseHelper.databaseHelperPreset.getPreset(presetId);
        lightInPresetListAdapter = new LightInPresetListAdapter(this, R.layout.light_in_preset_list_view_item, preset.lightsInPreset, -1);

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(lightInPresetListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The light editor finds the entry by its position in the design's light list.
                Intent intent = new Intent(ActivityDesignEdit.this, ActivityDesignLightEdit.class);
                intent.putExtra("PresetID", preset.id);
                intent.putExtra("ZoneID", preset.lightsInPreset.get(position).lightRef.id);
                intent.putExtra("ZoneInPresetPosition", position);
                startActivity(intent);
            }
        });
    }

    /**
     * Disables the buttons and the list while the design is being sent, so the design cannot change
     * under the send task.
     */
    private void sendTaskActive(boolean active) {
        findViewById(R.id.button_add).setEnabled(!active);
        findViewById(R.id.button_remove).setEnabled(!active);
        findViewById(R.id.button_send).setEnabled(!active);
        findViewById(R.id.list).setEnabled(!active);
    }


    /**************************************************************************************************
     * BUTTON CONFIGURATION
     *************************************************************************************************/

    private void configureAddButton() {
        Button addButton = (Button) findViewById(R.id.button_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A negative ZoneID opens the light editor in add mode.
                Intent intent = new Intent(ActivityDesignEdit.this, ActivityDesignLightEdit.class);
                intent.putExtra("PresetID", preset.id);
                intent.putExtra("ZoneID", -1);
                startActivity(intent);
            }
        });
    }

    private void configureRemoveButton() {
        Button removeButton = (Button) findViewById(R.id.button_remove);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's rows and the ticks both refer to this one list, and a fresh selection
                // is started each time the dialog opens.
                final ArrayList<LightInPreset> lightsInPreset = preset.lightsInPreset;
                final ArrayList<LightInPreset> lightsToRemove = new ArrayList<LightInPreset>();
                ListOfLightsDialogFactory.buildWithLightInPresets("Remove Lights",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                for (LightInPreset removedLight : lightsToRemove) {
                                    databaseHelper.databaseHelperLightInPreset.deleteLightInPreset(removedLight);
                                }
                                setUpLightListView();
                            }
                        },
                        new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                CheckedTextView checkbox = (CheckedTextView) view;
                                LightInPreset selectedItem = lightsInPreset.get(position);
                                if (checkbox.isChecked()) {
                                    lightsToRemove.add(selectedItem);
                                } else if (lightsToRemove.contains(selectedItem)) {
                                    lightsToRemove.remove(selectedItem);
                                }
                            }
                        },
                        new LightInPresetListViewWithCheckBoxAdapter(ActivityDesignEdit.this, R.layout.light_in_preset_checked_list_view_item, lightsInPreset),
                        lightsInPreset,
                        ActivityDesignEdit.this);
            }
        });
    }

    private void configureSendButton() {
        Button sendButton = (Button) findViewById(R.id.button_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTask = new SendDesignAsyncTask(preset.lightsInPreset, preset.sceneId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }


    /**************************************************************************************************
     * SEND DESIGN
     *************************************************************************************************/

    /**
     * Stores each light's colour in the design's scene, one light at a time, then recalls the
     * scene. Progress is (row, state): the row is shown as sending, or marked set once its frames
     * have had time to go out.
     */
    private class SendDesignAsyncTask extends AsyncTask<Void, Integer, Void> {
        private static final int ROW_SENDING = 0;
        private static final int ROW_SET = 1;

        private final ArrayList<LightInPreset> lightsInPreset;
        private final int sceneId;

        SendDesignAsyncTask(ArrayList<LightInPreset> lightsInPreset, int sceneId) {
            // A copy, so a reload of the list on the UI thread does not change what is sent.
            this.lightsInPreset = new ArrayList<LightInPreset>(lightsInPreset);
            this.sceneId = sceneId;
        }

        @Override
        protected void onPreExecute() {
            sendTaskActive(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (int i = 0; i < lightsInPreset.size(); i++) {
                if (isCancelled()) {
                    return null;
                }
                LightInPreset lightInPreset = lightsInPreset.get(i);
                publishProgress(i, ROW_SENDING);

                // Paced like the zone colour task: a second either side of each write, so one
                // light's frames go out before the next light's.
                try {  Thread.sleep(1000);  } catch (InterruptedException ex) {  return null;  }
                LightColor color = new LightColor(lightInPreset.red, lightInPreset.green, lightInPreset.blue, lightInPreset.white, 100);
                globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet()
                        .writeSetSceneToBluetooth(color, lightInPreset.lightRef.address, sceneId);
                try {  Thread.sleep(1000);  } catch (InterruptedException ex) {  return null;  }

                publishProgress(i, ROW_SET);
            }

            if (!isCancelled()) {
                globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet()
                        .writeRecallSceneBluetooth(sceneId);
            }
            return null;
        }

        /**
         * Works on the activity's current list and adapter, which hold the same rows in the same
         * order even if onResume has reloaded them, since the design cannot change while sending.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            int row = progress[0];
            if (progress[1] == ROW_SENDING) {
                lightInPresetListAdapter.setCurrentSendingRow(row);
            } else {
                LightInPreset lightInPreset = preset.lightsInPreset.get(row);
                lightInPreset.sceneHasBeenSet = true;
                databaseHelper.databaseHelperLightInPreset.updateLightInPreset(lightInPreset);
                lightInPresetListAdapter.setCurrentSendingRow(-1);
            }
            lightInPresetListAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void result) {
            sendTaskActive(false);
        }
    }


    /**************************************************************************************************
     * OVERRIDES
     *************************************************************************************************/

    @Override
    protected void onResume() {
        super.onResume();
        // The light editor finishes after each save, so the list is reloaded on every return. On
        // first start this repeats the load done in onCreate.
        setUpLightListView();
    }

    @Override
    protected void onDestroy() {
        if (sendTask != null) {
            sendTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * This screen takes no action on incoming data.
     */
    @Override
    public void parseData(String data) {

    }
}
