/*
 * Shows one light zone, chosen by the "id" intent extra, and lets the user add or remove its
 * lights, open timer settings, and push schedule updates to its lights over Bluetooth. Button
 * handlers read and write lights through DatabaseHelper, then hand the reloaded zone to
 * LightInZoneListManager, which rebuilds the list. A zone-wide update runs as an
 * UpdateLightsInZoneAsyncTask kept in updateTask, so Cancel and onDestroy can stop it.
 * updateTaskActive and setLightCurrentlyBeingUpdated switch the UI between idle and busy. Incoming
 * Bluetooth text reaches parseData, which moves lightUpdateProgress forward for the update code to
 * read through its getter.
 */
package com.soltavel.colorcontrol.zones;

import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltavel.colorcontrol.DatabaseHelper;
import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.adapters.LightListViewWithCheckBoxAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dialogs.ListOfLightsDialogFactory;
import com.soltavel.colorcontrol.timer.LightUpdateProgress;
import com.soltavel.colorcontrol.timer.UpdateLightsInZoneAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityZonesView extends BluetoothActivity implements UpdateListener {

    /**************************************************************************************************
     * FIELDS
     *************************************************************************************************/

    private DatabaseHelper databaseHelper;
    private LightInZoneListManager lightInZoneListManager;
    private GlobalState globalState;
    /**
     * Matches a two-digit reply type (85, 88 or 91) followed by six hex digits. onCreate registers
     * it with the Bluetooth controller, and parseData uses it to pick replies out of incoming
     * text.
     */
    Pattern lightResponsePattern = Pattern.compile("(85|88|91)[0-9a-fA-F]{6}");
    /**
     * Holds only the zone-wide task started by executeUpdateLightsAsyncTask. Single-light tasks
     * started from the list are not stored, so Cancel and onDestroy reach only the zone-wide one.
     */
    private AsyncTask updateTask;
    /**
     * Progress of the current light update. parseData sets it forward as replies arrive, and it is
     * read or reset through getLightUpdateProgress and setLightUpdateProgress.
     */
    private LightUpdateProgress lightUpdateProgress = LightUpdateProgress.NONE;
    /**
     * Starts as the null light, meaning no light is being updated; updateTaskActive(false) puts it
     * back.
     */
    private Light inProgressLight = Light.nullLight();
    /**
     * Set to fixed coordinates in onCreate and never reassigned in this class, so after onCreate
     * both getLocation and the timer dialog receive a non-null Location.
     */
    private Location gpsLocation = null;


    /**************************************************************************************************
     * SETUP
     *************************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_view);

        globalState = (GlobalState) getApplication();
        databaseHelper = globalState.getDatabaseHelper();
        // The zone id comes from the launching intent, with -2 used when the extra is missing;
        // onResume reads the same extra again.
        int intentID = getIntent().getIntExtra("id",-2);
        final LightZone currentLightZone = databaseHelper.getGroup(intentID);
        lightInZoneListManager = new LightInZoneListManager(this, currentLightZone, (ListView)findViewById(R.id.list), globalState);

        // A Location with an empty provider name, filled only with the coordinates set below; it
        // is passed to every UpdateLightsInZoneAsyncTask this screen starts.
        gpsLocation = new Location("");
        //need to configure state
        gpsLocation.setLatitude(42.5749596);
        gpsLocation.setLongitude(-83.4438214);

        //zone properties
        configureZoneInfo(currentLightZone);
        //buttons
        configureAddLightsButton(currentLightZone, lightInZoneListManager, databaseHelper);
        configureRemoveLightsButton(currentLightZone, lightInZoneListManager, databaseHelper);
        configureCancelButton();
        configureTimerSettingsButton(currentLightZone);

        //bluetooth stuff
        globalState.getBluetoothConnectionManager().getBluetoothController().expectedResponsePatterns.clear();
        globalState.getBluetoothConnectionManager().getBluetoothController().expectedResponsePatterns.add(lightResponsePattern);
    }


    /**************************************************************************************************
     * GUI SETUP
     *************************************************************************************************/

    private void configureZoneInfo(LightZone currentLightZone){
        //name
        TextView zoneNameTextView = (TextView) findViewById(R.id.zoneNameTextView);
        zoneNameTextView.setText(currentLightZone.getName());

        //lights on
        TextView zoneOnTimeTextView = (TextView) findViewById(R.id.zoneOnTimeTextView);
        zoneOnTimeTextView.setText("Lights On At: " + currentLightZone.getOnTime().getTimeAsDisplayString("Sunset"));

        //lights off
        TextView zoneOffTimeTextView = (TextView) findViewById(R.id.zoneOffTimeTextView);
        zoneOffTimeTextView.setText("Lights Off At: " + currentLightZone.getOffTime().getTimeAsDisplayString("Sunrise"));
    }

    /**
     * Switches the screen between idle and busy. While active, only Cancel is enabled and the
     * active button row is shown; when inactive, the idle row returns and the highlighted light is
     * cleared. Cancel's label is reset here because its own click handler changes it to Canceling.
     */
    public void updateTaskActive(boolean active){
        Button addLights = (Button) findViewById(R.id.button_add);
        Button removeLights = (Button) findViewById(R.id.button_remove);
        Button settingsButton = (Button) findViewById(R.id.button_settings);
        Button cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setEnabled(active);
        cancelButton.setText("Cancel");
        LinearLayout buttonRowInactive = (LinearLayout)findViewById(R.id.button_row_inactive);
        LinearLayout buttonRowActive = (LinearLayout)findViewById(R.id.button_row_active);

        addLights.setEnabled(!active);
        removeLights.setEnabled(!active);
        settingsButton.setEnabled(!active);

        int inactiveVis = active ? View.GONE : View.VISIBLE;
        int activeVis = active ? View.VISIBLE : View.GONE;

        // Clearing the highlight only when going inactive keeps the light set by the running task
        // visible while busy.
        if(!active) {
            setLightCurrentlyBeingUpdated(Light.nullLight());
        }

        buttonRowInactive.setVisibility(inactiveVis);
        buttonRowActive.setVisibility(activeVis);

        //used to prevent color updates when active
        lightInZoneListManager.listViewEnabled(!active);
    }

    /**
     * Records the light being updated and forwards it to the list manager, whose adapter marks it;
     * Light.nullLight() means none.
     */
    public void setLightCurrentlyBeingUpdated(Light light){
        inProgressLight = light;
        lightInZoneListManager.setLightCurrentlyBeingUpdated(light);
    }


    /**************************************************************************************************
     * BUTTON CONFIGURATION
     *************************************************************************************************/

    private void configureCancelButton(){
        final Button cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //cancel update task
                if (updateTask != null) {
                    // cancel(true) also interrupts the worker thread. The button then stays
                    // disabled and shows Canceling until updateTaskActive resets it.
                    updateTask.cancel(true);
                }

                cancelButton.setText("Canceling");
                cancelButton.setEnabled(false);
            }
        });
    }

    /**
     * The dialog gets the zone captured at bind time, which is why onResume rebinds this button
     * with the freshly loaded zone.
     */
    private void configureTimerSettingsButton(final LightZone lightZone){
        Button showTimerSettingsButton = (Button) findViewById(R.id.button_settings);
        showTimerSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TimerSettingsDialogFactory(ActivityZonesView.this,lightZone,gpsLocation).build().show();
            }
        });
    }

    /**
     * Offers the zone's current lights in a checkbox dialog. On confirm, each checked light is
     * saved with zone reference 0 and update time 0, then the zone and list are reloaded.
     */
    private void configureRemoveLightsButton(final LightZone lightZone, final LightInZoneListManager lightListManager , final DatabaseHelper databaseHelper){
        Button removeButton = (Button) findViewById(R.id.button_remove);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ArrayList<Light> lightsToRemove = new ArrayList<Light>();
                // This list is both the adapter's data and the list the click positions index
                // into, so the two must stay in the same order.
                final ArrayList<Light> remainingLights = databaseHelper.databaseHelperLight.getAllLightsInGroup(lightZone.getId());
                String title = "Remove Lights";
                ListOfLightsDialogFactory.buildWithLights(title,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                for(Light removedLight:lightsToRemove){
                                    removedLight.lightZoneRef = 0;
                                    removedLight.timeLastUpdated = 0;
                                    databaseHelper.databaseHelperLight.updateLight(removedLight);
                                }

                                //in case of case that removed more than remaining
                                lightZone.updateListOfLights(databaseHelper);
                                lightListManager.notifyAdapterDataSetHasChanged(lightZone);
                            }
                        },
                        new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                CheckedTextView checkbox = (CheckedTextView) view;
                                final Light selectedItem = remainingLights.get(position);
                                // A checked row adds its light and an unchecked row removes it, so
                                // lightsToRemove mirrors the dialog's checked rows; contains
                                // guards against removing a light that was never added.
                                if (checkbox.isChecked()) {
                                    lightsToRemove.add(selectedItem);
                                } else if (lightsToRemove.contains(selectedItem)) {
                                    lightsToRemove.remove(selectedItem);
                                }
                            }
                        }
                        ,
                        new LightListViewWithCheckBoxAdapter(ActivityZonesView.this,R.layout.light_in_preset_checked_list_view_item,remainingLights),
                        ActivityZonesView.this);
            }
        });
    }

    /**
     * Follows the same flow as removal, but lists lights from getAllLightsNotInGroup. On confirm
     * it sets each checked light's zone reference to this zone's id and leaves its update time
     * unchanged.
     */
    private void configureAddLightsButton(final LightZone lightZone, final LightInZoneListManager lightListManager ,final DatabaseHelper databaseHelper) {
        Button addButton = (Button) findViewById(R.id.button_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ArrayList<Light> lightsToAdd = new ArrayList<Light>();
                final ArrayList<Light> remainingLights = databaseHelper.databaseHelperLight.getAllLightsNotInGroup();
                String title = "Add Lights";
                ListOfLightsDialogFactory.buildWithLights(title,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                for(Light addedLight:lightsToAdd){
                                    addedLight.lightZoneRef = lightZone.getId();
                                    databaseHelper.databaseHelperLight.updateLight(addedLight);
                                }
                                //in case of case that removed more than remaining
                                lightZone.updateListOfLights(databaseHelper);
                                lightListManager.notifyAdapterDataSetHasChanged(lightZone);
                            }
                        },
                         new AdapterView.OnItemClickListener(){
                            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                CheckedTextView checkbox = (CheckedTextView) view;
                                final Light selectedItem = remainingLights.get(position);
                                if(checkbox.isChecked()){
                                    lightsToAdd.add(selectedItem);
                                } else if(lightsToAdd.contains(selectedItem)){
                                    lightsToAdd.remove(selectedItem);
                                }
                            }
                        } ,
                        new LightListViewWithCheckBoxAdapter(ActivityZonesView.this,R.layout.light_in_preset_checked_list_view_item,remainingLights),
                        ActivityZonesView.this);
            }
        });
    }

    /**************************************************************************************************
     * UPDATE LIGHTS
     *************************************************************************************************/

    public void executeUpdateLightsAsyncTask(LightZone lightZone, boolean isDST){
        // Runs on the thread-pool executor rather than the serial one used by execute(), so it
        // does not queue behind other AsyncTasks such as the single-light tasks
        // LightInZoneListManager starts. The task receives the zone's whole light list.
        AsyncTask updateLightsInZoneAsyncTask = new UpdateLightsInZoneAsyncTask(
                this,
                lightZone,
                globalState,
                gpsLocation,
                isDST,
                lightZone.getListOfLights()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Stored after execution starts so that Cancel and onDestroy can reach it.
        updateTask = updateLightsInZoneAsyncTask;
    }

    /**
     * Returns the daylight-saving state of the device's default time zone at the moment of the
     * call.
     */
    public boolean getIsDST(){
        return DSTLookUp.isInDST(new Date());
    }

    public Location getLocation(){
        return gpsLocation;
    }

    public LightUpdateProgress getLightUpdateProgress(){
        return lightUpdateProgress;
    }

    public void setLightUpdateProgress(LightUpdateProgress lightUpdateProgress){
        this.lightUpdateProgress = lightUpdateProgress;
    }


    /**************************************************************************************************
     * API
     *************************************************************************************************/

    public void updateListAdapter(LightZone currentLightZone){
        // Lets other code hand in a reloaded zone; the list manager rebuilds its adapter from it.
        lightInZoneListManager.notifyAdapterDataSetHasChanged(currentLightZone);
    }


    /**************************************************************************************************
     * OVERRIDES
     *************************************************************************************************/

    @Override
    protected void onResume(){
        super.onResume();
        // The zone is reloaded on every resume because the timer settings screen, opened for this
        // id, may have changed it since onCreate.
        int intentID = getIntent().getIntExtra("id",-2);
        LightZone lightZone = databaseHelper.getGroup(intentID);

        Log.d("Debug","UPDATED: " + lightZone.getTimeLastUpdated());

        for(Light li:lightZone.getListOfLights()){
            Log.d("DEBUG","***************************");
            Log.d("DEBUG","NAME: "  + li.name);
            Log.d("DEBUG","UPDATED: " + li.timeLastUpdated);
            Log.d("DEBUG","***************************");
        }

        lightInZoneListManager.notifyAdapterDataSetHasChanged(lightZone);

        //must do for colors to not get set to dark. Create items before some stuff is null and throws errors!
        configureZoneInfo(lightZone);
        // Rebinding makes the button handlers capture the reloaded zone instead of the one from
        // onCreate. On first launch this repeats the work onCreate just did.
        configureAddLightsButton(lightZone, lightInZoneListManager, databaseHelper);
        configureRemoveLightsButton(lightZone,lightInZoneListManager,databaseHelper);
        configureTimerSettingsButton(lightZone);
    }

    /**
     * Scans incoming Bluetooth text for every reply matching lightResponsePattern. For a match
     * such as 88A1B2C3 inside a longer string, the type is 88 and the address is A1B2C3, which
     * sets LOCATION_INFO_RECEIVED; 85 sets CURRENT_TIME_RECEIVED and 91 sets ON_OFF_TIME_RECIEVED.
     * When several replies arrive together, the last match decides the progress. The address is
     * only logged.
     */
    @Override
    public void parseData(final String data){
        Log.d("DEBUG","INCOMING MESSAGE: " + data);
        Matcher m = lightResponsePattern.matcher(data);
        while(m.find()){
            String messageAddress;
            String messageType;
            String tempIncomingResponse = m.group();

            // Each match is eight characters: two for the type and six for the address.
            if(tempIncomingResponse.length() >= 8) {
                messageType = tempIncomingResponse.substring(0, 2); //get message type
                messageAddress = tempIncomingResponse.substring(2);
                Log.d("DEBUG", "MESSAGE TYPE: " + messageType);
                Log.d("DEBUG", "MESSAGE ADDRESS: " + messageAddress);

                //time
                if (messageType.equalsIgnoreCase("85")) {
                    lightUpdateProgress = LightUpdateProgress.CURRENT_TIME_RECEIVED;
                }

                //gps
                if (messageType.equalsIgnoreCase("88")) {
                    lightUpdateProgress = LightUpdateProgress.LOCATION_INFO_RECEIVED;
                }

                //on and off
                if (messageType.equalsIgnoreCase("91")) {
                    lightUpdateProgress = LightUpdateProgress.ON_OFF_TIME_RECIEVED;
                }
            }

            Log.d("DEBUG","PROGRESS: " + lightUpdateProgress.toString());
        }
    }

    /**
     * When the screen is destroyed, asks the stored zone-wide task to stop, interrupting its
     * thread.
     */
    @Override
    protected void onDestroy(){
        Log.d("DEBUG","DESTROY!");
        if(updateTask != null){
            Log.d("DEBUG","DESTROY! - CANCEL");
            updateTask.cancel(true);
        }
        super.onDestroy();
    }
}
