/*
 * Lets the user set a dimmer level, either with the seek bar or as a typed value, and send it to
 * one light, all lights, or a zone. The spinner holds an "All" entry, then groups, then
 * single-type lights, and each selection rebuilds the send button so it targets the chosen object.
 * The seek bar and the typed-value dialog both go through colorController to convert between bar
 * position and level. Both write into currentColor, which the label shows and the send button
 * transmits. For a zone, sending opens ActivityUpdateZoneColor with the color as JSON instead of
 * writing over Bluetooth.
 */
package com.soltavel.colorcontrol;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soltavel.colorcontrol.adapters.ColorControlSpinnerAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.colorcontrollers.StandardColorAdjustController;
import com.soltavel.colorcontrol.databaseobjects.ColorableObject;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dataobjects.DimmerColor;
import com.soltavel.colorcontrol.zones.ActivityUpdateZoneColor;

import java.util.ArrayList;

public class ActivityDimming extends BluetoothActivity  {

    private DatabaseHelper databaseHelper;
    private GlobalState globalState;
    //Color objects
    private DimmerColor currentColor;

    //Controllers for colors bars
    private StandardColorAdjustController colorController;

    //UI
    private SeekBar dimmerSeekBar;
    private TextView dimmerTextValue;

    private Spinner lightSelection;

    /**
     * Spinner contents; a spinner position is an index into this list.
     */
    private ArrayList<ColorableObject> colorableObjects;
    /**
     * Starts as the "All" entry and is replaced on every spinner selection; setUpBottomRowButtons
     * reads it, so it must be set before that method runs.
     */
    private ColorableObject selectedColorableObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalState = ((GlobalState) ActivityDimming.this.getApplication());
        databaseHelper = globalState.getDatabaseHelper();

        this.setContentView(R.layout.activity_dimmer);

        ActionBar ab = getActionBar();
        ab.setTitle("Color Control");

        // The level starts at 0; the label shows it as soon as the color UI is built.
        currentColor = new DimmerColor(0);

        // The spinner must come first because it creates selectedColorableObject, which
        // setUpBottomRowButtons dereferences; the seek bar must exist before its listener is
        // attached.
        setUpLightSelectionSpinner();
        setUpColorSelectionUI();
        setUpSeekBarEventListeners();
        setUpBottomRowButtons();

        // Created last, yet only the seek bar and value-dialog callbacks use it, and those run
        // after onCreate returns.
        colorController = new StandardColorAdjustController(new LightColor(0,0,0,0,100));
    }

    /**
     * Shows a number-entry dialog for the dimmer level. The Ok handler accepts only values from 0
     * to DIMMER_COLOR_MAX; anything else is dropped without a message and the bar stays where it
     * was.
     */
    private void whiteTextOnClick() {
        final EditText input = new EditText(this);
        // The keyboard offers digits only.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Change White Value");
        alert.setMessage("Enter a value for Dimmer 1 - 1023");

        alert.setView(input);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();

                int intValue;

                // Empty input counts as 0, so pressing Ok on a blank field sets the level to zero.
                if (value.length() > 0) {
                    try {
                        intValue = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        intValue = Integer.MAX_VALUE; // more digits than an int holds: out of range
                    }
                } else {
                    intValue = Integer.parseInt("0");
                }

                // The bar position is computed before the range check but used only when the value
                // passes it.
                int barValue = colorController.getBarValueFromColor(intValue);

                if (intValue >= 0 && intValue <= DimmerColor.DIMMER_COLOR_MAX) {
                    // setProgress then fires the seek bar listener if the position changes. That
                    // listener stores the level mapped back from the position, which replaces the
                    // typed value whenever the mapping does not return it exactly.
                    currentColor.value = intValue;
                    dimmerSeekBar.setProgress(barValue);
                    updateDimmerLabelText();
                }

            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog alertDialog;
        alertDialog = alert.create();

        alertDialog.show();

        //Set button colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // API 16 and later use setBackground; older versions fall back to
            // setBackgroundDrawable, with the same drawable and text color either way.
            Button theButton1 = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            theButton1.setBackground(getResources().getDrawable(R.drawable.rectangle_button));
            theButton1.setTextColor(getResources().getColor(R.color.lumen_orange));
        } else {
            Button theButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            theButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_button));
            theButton.setTextColor(getResources().getColor(R.color.lumen_orange));
        }
        // The Cancel button is hidden, so the dialog is left by Ok or by dismissing it.
        Button theButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        theButton.setVisibility(View.GONE);
    }

    private void setUpColorSelectionUI() {
        dimmerSeekBar = (SeekBar)findViewById(R.id.seekBarSingleColor);
        // The bar has positions 0 to 1023; colorController converts a position into the level
        // stored in currentColor.
        dimmerSeekBar.setMax(1023);

        dimmerTextValue = (TextView)findViewById(R.id.textViewColorValue);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.colorBar);

        // Tapping the value bar area opens the typed-entry dialog as an alternative to dragging.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whiteTextOnClick();
            }
        });

        updateDimmerLabelText();
    }

    /**
     * Called once from onCreate and again on every spinner selection. Each call replaces the send
     * button's listener, so a click always targets the current object.
     */
    private void setUpBottomRowButtons() {
        Button sendButton = (Button) findViewById(R.id.button_send);
        Button locateButton = (Button) findViewById(R.id.button_Locate);

        // Zones are not written to directly: the zone id, the Gson-serialized color and the light
        // type are passed to ActivityUpdateZoneColor. Locate is disabled for zones.
        if(selectedColorableObject.isLightZone()){
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActivityDimming.this, ActivityUpdateZoneColor.class);
                    intent.putExtra("zone", ((LightZone)selectedColorableObject).getId());
                    intent.putExtra("colorCode", new Gson().toJson(currentColor));
                    intent.putExtra("lightType", new Gson().toJson(Light.LightType.SINGLE));
                    startActivity(intent);
                }
            });
            locateButton.setEnabled(false);
        }else{
            // Any object that does not report itself as a zone is treated as a Light; the final
            // copy fixes the target for this listener.
            final Light light = (Light)selectedColorableObject;
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The "All" entry has an empty address, so the command set is given "all"
                    // instead of light.address.
                    if(light.id == -2){
                        globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet().writeDimmerColorToBluetooth(currentColor, "all", view.getContext());
                    }else{
                        globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet().writeDimmerColorToBluetooth(currentColor, light.address, view.getContext());
                    }
                }
            });
            locateButton.setEnabled(true);
        }
    }

    private void updateDimmerLabelText() {
       dimmerTextValue.setText(Integer.toString(currentColor.value));
    }

    private void setUpSeekBarEventListeners(){
        dimmerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for setProgress calls alike; either way the level is
                // recomputed from the position.
                int colorValue = colorController.getColorFromBarValue(progress);

                currentColor.value = colorValue;
                updateDimmerLabelText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }

    /**
     * Entries run "All" at index 0, then every group, then single-type lights sorted by name.
     * Because selectedColorableObject is set here, setUpBottomRowButtons can run right after.
     */
    private void setUpLightSelectionSpinner() {
        lightSelection = (Spinner)findViewById(R.id.lightSelection);
        lightSelection.setOnItemSelectedListener(new LightSelectorListener());

        colorableObjects = new ArrayList<>();
        // Entry with id -2 addresses all lights at once
        selectedColorableObject = new Light(-2, "All", "", 0L, 0, 0);
        colorableObjects.add(0, selectedColorableObject);
        colorableObjects.addAll(databaseHelper.getAllGroups());
        colorableObjects.addAll(databaseHelper.databaseHelperLight.getAllLightsOfType(DatabaseHelper.SORT_LIGHT_NAME, Light.LightType.SINGLE));

        ColorControlSpinnerAdapter lightsAdapter = new ColorControlSpinnerAdapter(colorableObjects, getLayoutInflater());

        lightSelection.setAdapter(lightsAdapter);
    }

    private class LightSelectorListener implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i indexes colorableObjects because the adapter was built from that same
            // list.
            selectedColorableObject = colorableObjects.get(i);
            setUpBottomRowButtons();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Nothing is handled on this screen; any message passed in is ignored.
     */
    @Override
    public void parseData(String message) {

    }
}
