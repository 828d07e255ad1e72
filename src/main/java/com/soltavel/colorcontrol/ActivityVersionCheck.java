/*
 * Shows a spinner of the RGBW lights stored in the database, sorted by name, and sends a locate
 * command to the chosen light's address through the current controller's command set. The spinner
 * listener records the choice in selectedLight, which both bottom buttons read before writing.
 */
package com.soltavel.colorcontrol;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.soltavel.colorcontrol.adapters.LightSpinnerAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.Light;

import java.util.ArrayList;

public class ActivityVersionCheck extends BluetoothActivity {
    /**
     * Static, but reassigned from GlobalState on every onCreate.
     */
    private static DatabaseHelper databaseHelper;
    private GlobalState globalState;

    private ArrayList<Light> lightList;
    private Light selectedLight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalState = (GlobalState) getApplication();
        databaseHelper = globalState.getDatabaseHelper();

        setContentView(R.layout.activity_color_control);
        ActionBar menuBar = getActionBar();
        menuBar.setTitle("Version Check");

        setUpLightSelectionSpinner();
        configureBottomRowButtons();
    }

    @Override
    public void parseData(String data) {
        if (data.length() >= 6 && data.charAt(0) == '8' && data.charAt(1) == '3') {
            Boolean read = false;
        }
    }

    private void configureBottomRowButtons() {
        Button button_send = (Button) findViewById(R.id.button_send);
        button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedLight is set only by the spinner listener, so it is null until a light
                // has been selected, and then nothing is sent.
                if (selectedLight != null) {
                    // Both buttons write the same locate command for the selected light through
                    // whichever controller the connection manager currently holds.
                    globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet().writeLocateToBluetooth(selectedLight.address);
                }
            }
        });

        Button button_locate = (Button) findViewById(R.id.button_Locate);
        button_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedLight != null) {
                    globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet().writeLocateToBluetooth(selectedLight.address);
                }
            }
        });
    }

    private void setUpLightSelectionSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.lightSelection);
        spinner.setOnItemSelectedListener( new LightSelectorListener() );
        lightList = new ArrayList<>();

        // Only lights of type RGBW are listed, ordered by name; the adapter shows lightList in
        // this order, so a spinner position indexes lightList directly.
        lightList.addAll(databaseHelper.databaseHelperLight.getAllLightsOfType(DatabaseHelper.SORT_LIGHT_NAME, Light.LightType.RGBW));

        LightSpinnerAdapter lightAdapter = new LightSpinnerAdapter(lightList, getLayoutInflater());
        spinner.setAdapter(lightAdapter);
    }

    private class LightSelectorListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // pos indexes lightList because the adapter was built from that same list.
            selectedLight = lightList.get(pos);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }
}
