/*
 * Base for screens that show a Bluetooth connect button in the action bar and receive lines from
 * the controller through parseData. onCreate picks the Bluetooth LE or the regular controller from
 * the saved connection type and installs it in the shared connection manager. onResume registers
 * the activity as the manager's listener and onPause clears it, so only the screen in front gets
 * state changes and data. The menu item toggles between connecting and disconnecting, and
 * handleBluetoothStateChange swaps its icon as the manager reports states.
 */
package com.soltavel.colorcontrol.bluetooth;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

public abstract class BluetoothActivity extends Activity {

    private MenuItem btMenuItem;
    private Drawable btNotConnectedIcon, btConnectedIcon;
    private GlobalState globalState;

    /**
     * Called on the UI thread by the connection manager with each received line, but only while
     * this activity is the registered listener.
     */
    public abstract void parseData(String data);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up button simply closes the screen.
                finish();
                break;

            case R.id.bt_connect:
                // While not connected, the action view becomes a progress bar until a state change
                // replaces it, and the connection uses the address saved in shared preferences.
                // When connected, the same button disconnects instead.
                if (!globalState.getBluetoothConnectionManager().isBluetoothConnected()) {
                    btMenuItem.setActionView(R.layout.progress_bar);
                    btMenuItem.expandActionView();

                    globalState.getBluetoothConnectionManager().connect(SharedPreferencesHelper.getBluetoothConnectionAddress(this));
                }else {
                    btMenuItem.collapseActionView();
                    btMenuItem.setActionView(null);
                    globalState.getBluetoothConnectionManager().disconnect();
                }
                break;

            //No Default
        }
        // true is returned for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature only works before a content view is set, so subclasses must call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        globalState = (GlobalState) getApplication();

        btNotConnectedIcon = getResources().getDrawable(R.drawable.bluetooth);
        btConnectedIcon = getResources().getDrawable(R.drawable.bluetoothconnected);

        // Any saved type other than the LE constant falls back to the regular controller.
        if (SharedPreferencesHelper.getBluetoothConnectionType(this) == BluetoothBaseController.BLUETOOTH_CONNECTION_TYPE_BLUETOOTH_LE) {
            globalState.getBluetoothConnectionManager().setBluetoothController(globalState.getBluetoothLEController());
        } else {
            globalState.getBluetoothConnectionManager().setBluetoothController(globalState.getBluetoothController());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        globalState.getBluetoothConnectionManager().setCurrentBluetoothListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        globalState.getBluetoothConnectionManager().setCurrentBluetoothListener(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.activity_color_control, menu);

        // setUIConnected and setUINotConnected use this item, so they rely on the menu having been
        // created first.
        btMenuItem = menu.findItem(R.id.bt_connect);

        // The selected controller is initialized each time the options menu is created.
        globalState.getBluetoothConnectionManager().initialize();

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the connected look is applied here. Otherwise the item keeps the icon from the menu
        // resource or from an earlier state change.
        if (globalState.getBluetoothConnectionManager().isBluetoothConnected()) {
            setUIConnected();
        }

        return true;
    }

    private void setUIConnected() {
        btMenuItem.collapseActionView();
        btMenuItem.setActionView(null);
        btMenuItem.setIcon(btConnectedIcon);
    }

    private void setUINotConnected() {
        btMenuItem.collapseActionView();
        btMenuItem.setActionView(null);
        btMenuItem.setIcon(btNotConnectedIcon);
    }

    /**
     * CONNECTING has no case, so the item keeps what it shows, such as the progress bar set when
     * connect was pressed. Only DISCONNECTED also shows a toast, while
     * DISCONNECTED_CONNECTION_AVAILABLE changes the icon without one.
     */
    public void handleBluetoothStateChange(BluetoothConnectionState state) {

        switch (state) {
            case DISCONNECTED_CONNECTION_AVAILABLE:
                setUINotConnected();
                break;

            case DISCONNECTED:
                setUINotConnected();
                Toast.makeText(this, "Bluetooth Disconnected. Please get back into range or turn back on your controller.", Toast.LENGTH_LONG).show();
                break;

            case CONNECTED:
                setUIConnected();
                break;

        }
    }
}
