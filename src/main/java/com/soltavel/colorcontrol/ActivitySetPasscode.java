/*
 * Sends the stored system id to every light in the database, one light at a time, on a background
 * thread, and marks each light as confirmed or not in the list. The button moves
 * sendingSystemIdState from 0 (idle) to 1 (sending) to 2 (cancelling), and the worker thread sets
 * it back to 0 when it ends. parseData records a confirmation in the adapter's correctlySetLights
 * map when a reply's address matches the light at currentSendingRow. The worker reads that map to
 * stop resending, so both sides share the row index and the map.
 */
package com.soltavel.colorcontrol;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.soltavel.colorcontrol.adapters.SystemIdListAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ActivitySetPasscode extends BluetoothActivity {
    private SystemIdListAdapter listAdapter;
    private ArrayList<Light> lightsInDatabase;
    private Button buttonSendSystemId;
    private String currentSystemId;
    /**
     * Volatile so a cancel set by the button on the UI thread is seen by the worker's loop check.
     */
    private volatile int sendingSystemIdState;
    private Thread systemIdSendoutThread;
    private DatabaseHelper databaseHelper;
    private GlobalState globalState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_set_system_id);

        this.globalState = (GlobalState) this.getApplication();
        this.databaseHelper = this.globalState.getDatabaseHelper();
        this.lightsInDatabase = (ArrayList<Light>) this.databaseHelper.databaseHelperLight.getAllLights(DatabaseHelper.SORT_LIGHT_ADDRESS);
        this.listAdapter = new SystemIdListAdapter(this, this.lightsInDatabase);
        this.sendingSystemIdState = 0;
        this.currentSystemId = SharedPreferencesHelper.getLightPassKey(this);


        ListView listView = (ListView) this.findViewById(R.id.list);
        listView.setAdapter(this.listAdapter);

        this.buttonSendSystemId = (Button) this.findViewById(R.id.buttonSendSystemId);
        this.buttonSendSystemId.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In state 0 a click starts a new run; in state 1 it asks the worker to
                        // stop, and the button is disabled in state 2.
                        if (ActivitySetPasscode.this.sendingSystemIdState == 0) {
                            ActivitySetPasscode.this.sendingSystemIdState = 1;
                            ActivitySetPasscode.this.updateButtonsForSendingState();

                            // A fresh map per run clears the previous run's marks; it is
                            // concurrent because parseData writes it while the worker thread reads
                            // it.
                            ActivitySetPasscode.this.listAdapter.correctlySetLights = new ConcurrentHashMap<Integer, Boolean>(ActivitySetPasscode.this.lightsInDatabase.size());
                            ActivitySetPasscode.this.listAdapter.notifyDataSetChanged();

                            ActivitySetPasscode.this.startSystemIdSendOut();
                        } else if (ActivitySetPasscode.this.sendingSystemIdState == 1) {
                            // The cancel only takes effect at the worker's next loop check, after
                            // the current light's attempts finish.
                            ActivitySetPasscode.this.sendingSystemIdState = 2;
                            ActivitySetPasscode.this.updateButtonsForSendingState();
                        }
                    }
                }
        );
    }

    @Override
    public void parseData(String incomingMessage) {
        Log.d("DEBUG", "INCOMING MESSAGE: " + incomingMessage);

        // Shorter messages cannot hold the two id characters plus an address and are ignored.
        if (incomingMessage.length() < 8) {
            return;
        }

        // The first two characters hold the system id, the rest is the light's address
        String receivedLightMacAddress = incomingMessage.substring(2);

        // The row is range-checked because replies can arrive when no light is being sent, for
        // example after the last row.
        if (this.listAdapter.currentSendingRow >= 0 && this.listAdapter.currentSendingRow < this.lightsInDatabase.size()) {
            Light currentSendingLight = this.lightsInDatabase.get(this.listAdapter.currentSendingRow);
            // Case is ignored when matching. Example: the reply "01A1B2C3" gives "A1B2C3", which
            // marks the current row true if that light's address equals it in any case.
            if (currentSendingLight.address.equalsIgnoreCase(receivedLightMacAddress)) {
                this.listAdapter.correctlySetLights.put(this.listAdapter.currentSendingRow, true);
            }
        }
    }

    /**
     * Touches views, so the worker calls it only through runOnUiThread.
     */
    private void updateButtonsForSendingState() {
        if (this.sendingSystemIdState == 0) {
            this.buttonSendSystemId.setText("Send System ID");
            this.buttonSendSystemId.setEnabled(true);
        } else if (this.sendingSystemIdState == 1) {
            this.buttonSendSystemId.setText("Cancel Sending");
            this.buttonSendSystemId.setEnabled(true);
        } else if (this.sendingSystemIdState == 2) {
            this.buttonSendSystemId.setText("Canceling...");
            this.buttonSendSystemId.setEnabled(false);
        }
    }

    private void startSystemIdSendOut() {
        this.systemIdSendoutThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                        // Run as long as: We are not at the end of the list AND we are not in the cancel state
                        ActivitySetPasscode.this.listAdapter.currentSendingRow = 0;
                        while (
                            ActivitySetPasscode.this.listAdapter.currentSendingRow < ActivitySetPasscode.this.lightsInDatabase.size()
                                    && ActivitySetPasscode.this.sendingSystemIdState != 2
                        ) {
                            Light currentLight = ActivitySetPasscode.this.lightsInDatabase.get(ActivitySetPasscode.this.listAdapter.currentSendingRow);
                            // Refreshes the list so the adapter can show the row now being sent.
                            ActivitySetPasscode.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ActivitySetPasscode.this.listAdapter.notifyDataSetChanged();
                                }
                            });
                            // Try three times to get confirmation from the light
                            for (int i = 0; i < 3; i++) {
                                // Checked before each write, so a light confirmed after its first
                                // write gets no second one.
                                if (ActivitySetPasscode.this.listAdapter.correctlySetLights.containsKey(ActivitySetPasscode.this.listAdapter.currentSendingRow)) {
                                    // If we have received confirmation from this light, break out
                                    break;
                                }
                                ActivitySetPasscode.this.globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet().writeSystemIdToBluetooth(
                                        currentLight,
                                        ActivitySetPasscode.this.currentSystemId,
                                        ActivitySetPasscode.this
                                );
                                // Each write is followed by a 5 second wait, so a light that never
                                // confirms holds the loop for 3 × 5 = 15 seconds.
                                Thread.sleep(5000);
                            }

                            // Set the light with a confirmation of false if no confirmation received
                            if (!ActivitySetPasscode.this.listAdapter.correctlySetLights.containsKey(ActivitySetPasscode.this.listAdapter.currentSendingRow)) {
                                // Only unconfirmed rows are set false, so a late confirmation
                                // already stored as true is kept.
                                ActivitySetPasscode.this.listAdapter.correctlySetLights.put(ActivitySetPasscode.this.listAdapter.currentSendingRow, false);
                            }

                            // Moving on to the next row also stops parseData from crediting
                            // replies to the previous light.
                            ActivitySetPasscode.this.listAdapter.currentSendingRow++;
                        }
                        } catch (Exception e) {

                        }
                        // Reached after the last light, a cancel, or a failed or stopped run, and
                        // returns the button to "Send System ID" and shows the last light's mark.
                        ActivitySetPasscode.this.sendingSystemIdState = 0;
                        ActivitySetPasscode.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivitySetPasscode.this.listAdapter.notifyDataSetChanged();
                                ActivitySetPasscode.this.updateButtonsForSendingState();
                            }
                        });
                    }
                }
        );
        this.systemIdSendoutThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen stops the send-out, which otherwise goes on writing to the lights.
        if (this.systemIdSendoutThread != null) {
            // The interrupt makes a pending Thread.sleep throw, which the catch absorbs and the
            // thread then ends.
            this.systemIdSendoutThread.interrupt();
        }
    }
}
