/*
 * Shows every light zone from the database in a list managed by ZoneListManager. The Add button
 * opens a new-zone dialog that receives the same manager and database helper. The Help button
 * opens a help dialog whose link comes from a string resource. The list is redrawn each time the
 * screen resumes.
 */
package com.soltavel.colorcontrol.zones;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.soltavel.colorcontrol.DatabaseHelper;
import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dialogs.HelpDialogFactory;

import java.util.ArrayList;

public class ActivityZonesMain extends BluetoothActivity {
    private ZoneListManager zoneListManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zones_main);

        GlobalState globalState = (GlobalState) getApplication();
        DatabaseHelper databaseHelper = globalState.getDatabaseHelper();
        // Zones are read from the database once, when the screen is created.
        ArrayList<LightZone> groups = databaseHelper.getAllGroups();
        zoneListManager = new ZoneListManager(this, (ListView) findViewById(R.id.list), groups, databaseHelper);

        Button addButton = (Button) findViewById(R.id.button_add);
        addButton.setOnClickListener(new AddZoneButtonOnClickListener(zoneListManager, databaseHelper, this));

        setUpHelpBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the list on every return to this screen, including after editing screens finish.
        zoneListManager.notifyDataSetChanged();
    }

    /**
     * "Help" button handler
     */
    private void setUpHelpBar() {
        Button helpBtn1 = (Button) findViewById(R.id.button_help);
        helpBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
    }

    /**
     * Dialog box for how to use timers
     */
    private void showHelpDialog() {
        HelpDialogFactory.build("For creating zones and timers, select 'Get Help!' below.", getResources().getString(R.string.timer_help_url), this);
    }

    /**
     * Builds its AddNewZoneDialogFactory once, when constructed. Each click then builds and shows
     * a new dialog from it.
     */
    private class AddZoneButtonOnClickListener implements View.OnClickListener {
        private final AddNewZoneDialogFactory addNewZoneDialogFactory;

        private AddZoneButtonOnClickListener(ZoneListManager zoneListManager, DatabaseHelper databaseHelper, Context context) {
            this.addNewZoneDialogFactory = new AddNewZoneDialogFactory(context, zoneListManager, databaseHelper);
        }

        @Override
        public void onClick(View view) {
            addNewZoneDialogFactory.build().show();
        }
    }

    /**
     * This screen acts on no Bluetooth responses.
     */
    @Override
    public void parseData(String message) {

    }
}
