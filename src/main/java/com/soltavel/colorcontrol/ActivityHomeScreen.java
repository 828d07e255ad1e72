/*
 * Home menu offering the Designs, Light Control and Advanced screens, plus a help button. Every
 * onResume runs a startup check. Without agreed terms, the terms screen opens. With terms agreed
 * and Bluetooth off, the system enable request starts unless the user already declined it; with
 * Bluetooth on and the quick-setup flag set, a dialog offers to pick a controller. Results from
 * the enable request and the controller picker come back through onActivityResult, which remembers
 * a decline and warns when no controller was chosen.
 */
package com.soltavel.colorcontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.soltavel.colorcontrol.bluetooth.ActivitySetBluetooth;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.dialogs.HelpDialogFactory;
import com.soltavel.colorcontrol.tutorial.TermsAndConditions;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.util.ArrayList;

public class ActivityHomeScreen extends BluetoothActivity {
    private GlobalState globalState;
    /**
     * Only ever set to true, so once the user declines, the enable prompt is not shown again while
     * this instance lives.
     */
    private boolean bluetoothEnableDeclined;

    //Constants
    public static final int BT_SCAN_RESULT = 33;
    /**
     * Request codes for startActivityForResult; onActivityResult relies only on them being
     * distinct to tell the two results apart.
     */
    public static final int REQUEST_ENABLE_BT = 43;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        globalState = ((GlobalState) ActivityHomeScreen.this.getApplication());

        this.setContentView(R.layout.activity_listview_menu);

        ArrayList<LumenMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new LumenMenuItem("Designs", getResources().getDrawable(R.drawable.palette)));
        menuItems.add(new LumenMenuItem("Light Control", getResources().getDrawable(R.drawable.lightcontrol)));
        menuItems.add(new LumenMenuItem("Advanced", getResources().getDrawable(R.drawable.advanced)));

        ListView menu = (ListView) findViewById(R.id.listViewMenu);
        MenuListViewAdapter menuListViewAdapter = new MenuListViewAdapter(getLayoutInflater(), this, R.layout.activity_listview_menu_cell, menuItems);

        menu.setAdapter(menuListViewAdapter);

        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // Positions follow the order in which items were added to menuItems, so reordering
                // one requires reordering the other.
                switch(position) {
                    case 0:
                        Intent designsIntent = new Intent();
                        designsIntent.setClass(ActivityHomeScreen.this, ActivityDesignsMain.class);
                        startActivity(designsIntent);
                        break;
                    case 1:
                        Intent colorIntent = new Intent();
                        colorIntent.setClass(ActivityHomeScreen.this, ActivityColorControl.class);
                        startActivity(colorIntent);
                        break;
                    case 2:
                        Intent advancedIntent = new Intent(ActivityHomeScreen.this, ActivityAdvancedScreen.class);
                        startActivity(advancedIntent);
                        break;
                }
            }
        });

        setUpHelpBar();
    }

    @Override
    protected void onResume(){
        super.onResume();
        invalidateOptionsMenu();
        // Runs on every return to the screen, including after the terms screen, the enable prompt
        // or the controller picker closes, so the check sees the new state.
        checkStartUpStatus();
    }

    /**
     * A declined Bluetooth enable prompt is remembered, so the resume that follows does not ask
     * again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT && resultCode != Activity.RESULT_OK) {
            bluetoothEnableDeclined = true;
        }
        // Check which request we're responding to
        if (requestCode == BT_SCAN_RESULT) {
            // Make sure the request was successful
            if (resultCode != Activity.RESULT_OK) {
                // Only a failed or cancelled controller pick shows this toast; a successful one
                // returns silently.
                Toast.makeText(this, "No controller Selected, Go to setup to select a controller.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks in order: terms, then whether Bluetooth is enabled, then the quick-setup flag; each
     * call starts at most one screen or prompt.
     */
    private void checkStartUpStatus(){
        //Check is bluetooth is enabled. If off kick user to enable page.
        if(SharedPreferencesHelper.getTermsAndConditionsAgreed(this)) {
            if(!globalState.getBluetoothConnectionManager().isBluetoothEnabled()){
                if(!bluetoothEnableDeclined){
                    // Starts the system prompt to turn Bluetooth on; its answer comes back under
                    // REQUEST_ENABLE_BT.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            } else {
                if(SharedPreferencesHelper.shouldQuickSetupStart(this)){
                    showGotoSetupForBTLEDeviceDialog();
                }
            }
        } else {
            // The terms screen is started without asking for a result; the next onResume reads the
            // stored agreement again.
            Intent activityTermsAndConditionsIntent = new Intent(this, TermsAndConditions.class);
            this.startActivity(activityTermsAndConditionsIntent);
        }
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

    private void showHelpDialog(){
        String helpText = "Welcome to " + getString(R.string.app_name) + "!\n\n" +
                "For help setting up your lights, select 'Get Help!' below.";

        String helpUrl = getResources().getString(R.string.home_screen_help_url);

        HelpDialogFactory.build(helpText, helpUrl, this);
    }

    private void showGotoSetupForBTLEDeviceDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Controller Selected");
        builder.setMessage("A controller must be selected to change Glowmark lights.");
        builder.setPositiveButton("Select a controller", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ActivityHomeScreen.this, ActivitySetBluetooth.class);
                // The picker's result returns under BT_SCAN_RESULT, where a non-OK result shows a
                // toast.
                startActivityForResult(intent, BT_SCAN_RESULT);
            }
        });
        // Not now records nothing, so whether the dialog appears again depends only on
        // shouldQuickSetupStart at the next resume.
        builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Ignores any message passed in.
     */
    @Override
    public void parseData(String message) {

    }
}
