/*
 * Sends one stored color to the lights of a zone over Bluetooth and shows progress light by light.
 * The intent extras carry the light type and the color as JSON, plus the zone id. The list shows
 * lights of the requested type followed by lights of the opposite type. Tapping a matching light
 * sends to that light alone, while Send passes the whole list. UpdateLightColorInZoneAsyncTask
 * reports back through UpdateListener. updateTaskActive swaps the button between Send and Cancel
 * and locks the list. setLightCurrentlyBeingUpdated moves the previous light into the finished
 * list.
 */
package com.soltavel.colorcontrol.zones;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soltavel.colorcontrol.DatabaseHelper;
import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.adapters.LightInZoneUpdateColorAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dataobjects.DimmerColor;

import java.util.ArrayList;

public class ActivityUpdateZoneColor extends BluetoothActivity implements UpdateListener {
    /**
     * Intent extra keys: LIGHT_TYPE and COLOR_CODE hold JSON strings, and LIGHT_ZONE holds the
     * zone's database id as an int.
     */
    public static final String LIGHT_TYPE = "lightType";
    public static final String LIGHT_ZONE = "zone";
    public static final String COLOR_CODE = "colorCode";
    private LightInZoneUpdateColorAdapter lightInZoneUpdateColorAdapter;
    private ListView lightsInZoneListView;
    private ArrayList<Light> colorableLights;
    private Light.LightType lightType;
    private GlobalState globalState;
    private UpdateLightColorInZoneAsyncTask updateLightColorInZoneAsyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_update_color);

        globalState = (GlobalState) getApplication();
        DatabaseHelper databaseHelper = globalState.getDatabaseHelper();
        Bundle extras = getIntent().getExtras();

        Gson gson = new Gson();
        // The light type arrives as JSON and is decoded with Gson. Intent extras must be present,
        // or extras.getString fails.
        lightType = gson.fromJson(extras.getString(LIGHT_TYPE), Light.LightType.class);

        // Bundle.getInt returns 0 when the zone extra is missing.
        LightZone zone = databaseHelper.getGroup(extras.getInt(LIGHT_ZONE));

        TextView zoneNameTextView = (TextView) findViewById(R.id.zoneNameTextView);
        zoneNameTextView.setText(zone.getName());

        // Starts empty. Lights are added to it through the adapter's getFinishedLightList as each
        // one completes.
        ArrayList<Light> finishedLightList = new ArrayList<>();

        // Same-type lights come first, then opposite-type ones. ListView positions index this
        // combined list, which onItemClick relies on.
        colorableLights = zone.getLightsOfType(lightType);
        colorableLights.addAll(zone.getLightsOfType(lightType.getOppositeLightType()));

        lightInZoneUpdateColorAdapter = new LightInZoneUpdateColorAdapter(this, R.layout.light_in_zone_update_color_list_item, colorableLights, finishedLightList, lightType);
        lightsInZoneListView = (ListView) findViewById(R.id.list);
        lightsInZoneListView.setAdapter(lightInZoneUpdateColorAdapter);
        lightsInZoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Light selectedLight = colorableLights.get(position);
                // Compares the light's int lightType field with the enum's value, so taps on
                // opposite-type lights do nothing.
                if (selectedLight.lightType == lightType.getValue()) {
                    ArrayList<Light> singleInList = new ArrayList<>();
                    singleInList.add(selectedLight);
                    executeUpdateLightsAsyncTask(singleInList);
                }
            }
        });

        setupButton(false);
    }

    /**
     * Rebinds the single button on every call, replacing its text and listener. true means a task
     * is running.
     */
    public void setupButton(boolean isTaskActive) {
        Button button = (Button) findViewById(R.id.button);
        if (isTaskActive) {
            button.setText("Cancel");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is null until the first task is built. cancel(true) also allows
                    // the running thread to be interrupted.
                    if (updateLightColorInZoneAsyncTask!=null)
                        updateLightColorInZoneAsyncTask.cancel(true);
                }
            });
        } else {
            button.setText("Send");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeUpdateLightsAsyncTask();
                }
            });
        }
    }

    public void executeUpdateLightsAsyncTask() {
        // Send passes the full list, opposite-type lights included.
        executeUpdateLightsAsyncTask(this.colorableLights);
    }

    //Used to allow the updating of a single item to occur in ListView.OnItemClick
    public void executeUpdateLightsAsyncTask(ArrayList<Light> colorableLights) {
        // Without a Bluetooth connection, only a toast is shown and no task is built.
        if (globalState.getBluetoothConnectionManager().isBluetoothConnected()) {
            String colorCode = getIntent().getExtras().getString(COLOR_CODE);
            Gson gson = new Gson();
            // The color JSON is parsed according to the light type: RGBW decodes into LightColor,
            // SINGLE into DimmerColor, and each picks the matching task constructor.
            switch(lightType) { //Do all Gson.fromJson needed before async task builds.
                case RGBW:
                    LightColor lightColor = gson.fromJson(colorCode, LightColor.class);
                    updateLightColorInZoneAsyncTask = new UpdateLightColorInZoneAsyncTask(this, globalState,  colorableLights, lightColor);
                    break;
                case SINGLE:
                    DimmerColor dimmerColor = gson.fromJson(colorCode, DimmerColor.class);
                    updateLightColorInZoneAsyncTask = new UpdateLightColorInZoneAsyncTask(this, globalState,  colorableLights, dimmerColor);
                    break;
                default:
                    break;
            }
            // A new task is built on every call because an AsyncTask instance can be executed only
            // once.
            updateLightColorInZoneAsyncTask.execute();
        } else {
            Toast.makeText(this, "Bluetooth Not Connected", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void parseData(String message) {

    }

    @Override
    public void updateTaskActive(boolean status) {
        setupButton(status);
        lightsInZoneListView.setEnabled(!status);
    }

    @Override
    public void setLightCurrentlyBeingUpdated(Light light) {
        // The light reported earlier is moved to the finished list before the new one is set. For
        // example, if A was being updated and B is now reported, A is added to the finished list,
        // B becomes current, and the list redraws. A null-like current light, as judged by
        // isLightNull, is skipped.
        Light currentlyBeingUpdated = lightInZoneUpdateColorAdapter.getLightCurrentlyBeingUpdated();
        if (!Light.isLightNull(currentlyBeingUpdated)) {
            lightInZoneUpdateColorAdapter.getFinishedLightList().add(currentlyBeingUpdated);
        }
        lightInZoneUpdateColorAdapter.setLightCurrentlyBeingUpdated(light);
        lightInZoneUpdateColorAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateListAdapter(LightZone zone) {

    }
}
