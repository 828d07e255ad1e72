/*
 * Scans over Bluetooth for lights that are not yet in the database and lets the user add them. The
 * short-range and long-range buttons clear the list and start a background loop that sends an RSSI
 * request about every five seconds until stopRssiThread is set. Replies reach parseData, which
 * builds a Light from each "97" response and lists those whose address is neither stored nor
 * already listed. Tapping a row stops the scan, sends a locate command and opens showAddDialog. If
 * a passkey is stored, the light is saved only after an "8B" reply with its address arrives;
 * otherwise it is saved at once.
 */
package com.soltavel.colorcontrol;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soltavel.colorcontrol.adapters.LightListAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.bluetooth.BluetoothBaseController;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightVersion;
import com.soltavel.colorcontrol.dataobjects.LightListItem;
import com.soltavel.colorcontrol.dialogs.AddOrEditLightDialogFactory;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ActivityLocate extends BluetoothActivity {
	private static DatabaseHelper databaseHelper;
	private ArrayList<Light> lightList;
	private ListView nodeListView;
	private TextView currentStatusTextView;
	private GlobalState globalState;
	private Button longRangeButton;
	private Button shortRangeButton;
	private Button middleButton;
	/**
	 * Set by the UI thread and polled by the scan thread; true means no scan loop should keep
	 * running.
	 */
	private boolean stopRssiThread = true;
	/**
	 * Sent negated to writeRSSIToBluetooth, so the long-range button sends true and the
	 * short-range button sends false.
	 */
	private boolean shortRangeEnabled = false;
	private boolean rssiThreadPaused = false;
	private ProgressBar scanRunning;
	/**
	 * Read once in onCreate; a non-null value makes the Add button defer saving until the light
	 * confirms the passkey.
	 */
	private String currentPasscode = null;
		

	/**
	 * Matches "97", six hex digits and an optional 0207 or 0210 suffix. It is registered for
	 * non-LE connections.
	 */
	Pattern lightResponsePattern = Pattern.compile("97[0-9a-fA-F]{6}(0207|0210)?");
	/**
	 * The LE form needs a four-digit version from the listed set, then fourteen uppercase hex
	 * digits, optionally followed by CRLF.
	 */
	Pattern lightResponsePattern0210 = Pattern.compile("97[0-9a-fA-F]{6}(0207|0210|0302|0303|0304|0305|0306|0307|0308|0309)[0-9A-F]{14}(\\r\\n)?");
	/**
	 * Matches the passcode-set reply: "8B" and six hex digits. parseData compares those digits
	 * with the selected light's address.
	 */
	Pattern lightPasscodeSetResponse = Pattern.compile("8B[0-9a-fA-F]{6}");
	
	/**
	 * Holds the row the user tapped. While a passkey write is pending, it is replaced by the light
	 * built in the dialog, so parseData saves the named light.
	 */
	private Light selectedListLight;

	/**
	 * The Handler is created on the calling thread, and the write runs 2000 ms later. It builds a
	 * Light that carries only the address of whatever selectedListLight is at that moment, and
	 * sends it with the stored passkey.
	 */
	private void sendPassKeyToSelectedLight() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Light newPassLight = new Light(-1, "", selectedListLight.address, 0, 0, 0);
				globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet().writeSystemIdToBluetooth(newPassLight, SharedPreferencesHelper.getLightPassKey(ActivityLocate.this), ActivityLocate.this);
			}
		}, 2000);
	}
	

	/**
	 * The flag is cleared right away on the caller's thread, before the new thread starts, so the
	 * loop's first check passes.
	 */
	private Runnable getRunnable() {
		stopRssiThread = false;
		return (new Runnable() {
			@Override
			public void run() {
				boolean continueThread = true;
				while (continueThread && !stopRssiThread) {
					globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet().writeRSSIToBluetooth(!shortRangeEnabled);
					long timeBefore = System.currentTimeMillis();
					try {
						// Each request is followed by up to five one-second sleeps. The flag is
						// checked before each sleep, so Stop takes effect within about a second.
						while (System.currentTimeMillis() - timeBefore < 5000) {
							if (!stopRssiThread) {
								Thread.sleep(1000);
							} else {
								continueThread = false;
								break;
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						continueThread = false;
						stopRssiThread = true;
					}
				}
				// Button views may only be touched on the UI thread, so the stopped state is
				// posted there when the loop exits.
				runOnUiThread(new Runnable() {
					public void run() {
						loadStoppedButtonUI();
					}
				});
			}
		});
	}
	
	private void loadRunningButtonUI(){
		currentStatusTextView.setText("Scanning, this could take a few minutes...");
		longRangeButton.setEnabled(false);
		shortRangeButton.setEnabled(false);
		middleButton.setEnabled(true);
		scanRunning.setVisibility(View.VISIBLE);
	}
	
	private void loadStoppedButtonUI(){
		// Setting the flag here is what makes the Stop button, onStop and the loop's own exit all
		// end or confirm the end of a scan.
		stopRssiThread = true;
		currentStatusTextView.setText("Scan Not Running...");
		longRangeButton.setEnabled(true);
		shortRangeButton.setEnabled(true);
		middleButton.setEnabled(false);
		scanRunning.setVisibility(View.INVISIBLE);
		setMiddleButtonToStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalState = (GlobalState) getApplication();
		databaseHelper = globalState.getDatabaseHelper();
		setContentView(R.layout.activity_locate);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("Locate Lights");
		currentStatusTextView = (TextView) findViewById(R.id.status_text);
		scanRunning = (ProgressBar) findViewById(R.id.activeProgressBar);
		currentPasscode = SharedPreferencesHelper.getLightPassKey(ActivityLocate.this);
		setupButtons();
		setupListView();
		// Earlier patterns are cleared so that only the replies this screen parses are expected.
		// LE connections get the versioned reply and the passcode reply; other connections get
		// only the short pattern.
		globalState.getBluetoothConnectionManager().getBluetoothController().expectedResponsePatterns.clear();
		if (SharedPreferencesHelper.getBluetoothConnectionType(ActivityLocate.this) == BluetoothBaseController.BLUETOOTH_CONNECTION_TYPE_BLUETOOTH_LE) {
			globalState.getBluetoothConnectionManager().getBluetoothController().expectedResponsePatterns.add(lightResponsePattern0210);
			globalState.getBluetoothConnectionManager().getBluetoothController().expectedResponsePatterns.add(lightPasscodeSetResponse);
		} else {
			globalState.getBluetoothConnectionManager().getBluetoothController().expectedResponsePatterns.add(lightResponsePattern);
		}
	}

	/**
	 * An 8-character reply such as "97ABCDEF" gives a Light whose name and address are both
	 * "ABCDEF". A longer reply reads its version from characters 8 to 11. For example,
	 * "97ABCDEF0302..." gives address "ABCDEF" with VERSION0302; an unrecognised version leaves
	 * newLight null, and the reply is ignored.
	 */
	@Override
	public void parseData(String data) {
		Light newLight = null;
		Log.d("RSSI", "Found Data: " + data);
		if (data.length() == 8 && data.charAt(0) == '9' && data.charAt(1) == '7') {
			newLight = new Light(-1, data.substring(2, 8), data.substring(2, 8), 0, 0, 0);
		} else if (data.length() >= 12 && data.charAt(0) == '9' && data.charAt(1) == '7') {
			String version = data.substring(8, 12);
			if (version.equals("0210")) {
				newLight = new Light(-1, data.substring(2, 8), data.substring(2, 8), 0, 0, 0);
				newLight.versionNumber = LightVersion.VERSION0210;
			} else if (version.equals("0207")) {
				newLight = new Light(-1, data.substring(2, 8), data.substring(2, 8), 0, 0, 0);
				newLight.versionNumber = LightVersion.VERSION0207;
			} else if (version.equals("0302")) {
				newLight = new Light(-1, data.substring(2, 8), data.substring(2, 8), 0, 0, 0);
				newLight.versionNumber = LightVersion.VERSION0302;
			} else if (version.equals("0303")) {
				newLight = new Light(-1, data.substring(2, 8), data.substring(2, 8), 0, 0, 0);
				newLight.versionNumber = LightVersion.VERSION0303;
			} else if (version.equals("0304")) {
				newLight = new Light(-1, data.substring(2, 8), data.substring(2, 8), 0, 0, 0);
				newLight.versionNumber = LightVersion.VERSION0304;
			} else if (version.equals("0305")) {
				newLight = new Light(-1, data.substring(2, 8), data.substring(2, 8), 0, 0, 0);
				newLight.versionNumber = LightVersion.VERSION0305;
			} else if (version.equals("0306")) {
				newLight = new Light(-1, data.substring(2, 8), data.substring(2, 8), 0, 0, 0);
				newLight.versionNumber = LightVersion.VERSION0306;
			} else if (version.equals("0307")) {
				newLight = new Light(-1, data.substring(2, 8), data.substring(2, 8), 0, 0, 0);
				newLight.versionNumber = LightVersion.VERSION0307;
			} else if (version.equals("0308")) {
				newLight = new Light(-1, data.substring(2, 8), data.substring(2, 8), 0, 0, 0);
				newLight.versionNumber = LightVersion.VERSION0308;
			} else if (version.equals("0309")) {
				newLight = new Light(-1, data.substring(2, 8), data.substring(2, 8), 0, 0, 0);
				newLight.versionNumber = LightVersion.VERSION0309;
			}
		}
		// passcode set response for the selected light
		if (selectedListLight != null && data.length() == 8 && data.charAt(0) == '8' && data.charAt(1) == 'B'){
			String address = data.substring(2, 8);
			if (selectedListLight.address.equalsIgnoreCase(address)){
				saveLight(selectedListLight);
				setupListViewAndRemoveLightFromList(selectedListLight);
				selectedListLight = null;
			}
		}
		if (newLight != null) {
			// Addresses already stored are never listed. The comparison uses contains, so a listed
			// address that includes the new one counts as found. A found light only has its
			// version filled in if it was still VERSIONUNKNOWN.
			if (databaseHelper.databaseHelperLight.isLightAddressUnique(newLight.address)) {
				boolean foundIt = false;
				for (int i = 0; i < lightList.size(); i++) {
					if (lightList.get(i).address.contains(newLight.address)) {
						foundIt = true;
						if (lightList.get(i).versionNumber == LightVersion.VERSIONUNKNOWN){
							lightList.get(i).versionNumber = newLight.versionNumber;
						}
						// else leave original light version
						break;
					}
				}
				if (!foundIt) {
					lightList.add(newLight);
					reloadListView();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopRssiThread = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen stops the loop and resets the buttons to the stopped state.
		stopRssiThread = true;
		loadStoppedButtonUI();
	}

	/**
	 * Rebuilds the adapter from lightList in the same order, so a row position is also an index
	 * into lightList; the click listeners depend on this.
	 */
	private void reloadListView() {
		LightListItem[] items = new LightListItem[lightList.size()];
		for (int i = 0; i < lightList.size(); i++) {
			items[i] = new LightListItem(lightList.get(i).id, lightList.get(i).name, lightList.get(i).address);
		}
		LightListAdapter lightListAdapter = new LightListAdapter(this, R.layout.light_list_view_row_item, items);
		nodeListView.setAdapter(lightListAdapter);
	}
	
	private void setMiddleButtonToStop(){
		middleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadStoppedButtonUI();
			}
		});
		middleButton.setText("Stop");
	}

	/**
	 * Both range buttons do nothing unless Bluetooth is connected. Otherwise they stop any running
	 * loop, empty the list, show the running state and start a new loop; they differ only in
	 * shortRangeEnabled. The final call puts the screen in its stopped state.
	 */
	private void setupButtons() {
		middleButton = (Button) findViewById(R.id.button_stop);
		shortRangeButton = (Button) findViewById(R.id.button_shortRange);
		shortRangeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (globalState.getBluetoothConnectionManager().isBluetoothConnected() ){
					stopRssiThread = true;
					setupListView();
					loadRunningButtonUI();
					shortRangeEnabled = true;
					Thread thread = new Thread(getRunnable());
					thread.start();
				}
			}
		});
		longRangeButton = (Button) findViewById(R.id.button_longRange);
		longRangeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (globalState.getBluetoothConnectionManager().isBluetoothConnected()){
					stopRssiThread = true;
					setupListView();
					loadRunningButtonUI();
					shortRangeEnabled = false;
					Thread thread = new Thread(getRunnable());
					thread.start();
				}
			}
		});
		loadStoppedButtonUI();
	}

	/**
	 * Replaces lightList with an empty list, so every new scan starts from an empty screen.
	 */
	private void setupListView() {
		nodeListView = (ListView) findViewById(R.id.list);
		lightList = new ArrayList<Light>();
		LightListItem[] items = new LightListItem[lightList.size()];
		for (int i = 0; i < lightList.size(); i++) {
			items[i] = new LightListItem(lightList.get(i).id, lightList.get(i).name, lightList.get(i).address);
		}
		LightListAdapter lightListAdapter = new LightListAdapter(this, R.layout.light_list_view_row_item, items);
		nodeListView.setAdapter(lightListAdapter);
		nodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row stops the scan so the locate command and the dialog are not
				// interleaved with RSSI requests.
				stopRssiThread = true;
				selectedListLight = lightList.get(position);
				globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet().writeLocateToBluetooth(selectedListLight.address);
				showAddDialog();
			}
		});
	}

	/**
	 * Keeps every light whose address does not contain the removed address, then rebuilds the
	 * adapter. The click listener is set again with the same behaviour as in setupListView.
	 */
	private void setupListViewAndRemoveLightFromList(Light light){
		nodeListView = (ListView) findViewById(R.id.list);
		ArrayList<Light> tempLightList = new ArrayList<Light>();
		for (Light existingLight : lightList){
			if (!existingLight.address.contains(light.address)){
				tempLightList.add(existingLight);
			}
		}
		lightList = tempLightList;
		LightListItem[] items = new LightListItem[lightList.size()];
		for (int i = 0; i < lightList.size(); i++) {
			items[i] = new LightListItem(lightList.get(i).id, lightList.get(i).name, lightList.get(i).address);
		}
		LightListAdapter lightListAdapter = new LightListAdapter(this, R.layout.light_list_view_row_item, items);
		nodeListView.setAdapter(lightListAdapter);
		nodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				stopRssiThread = true;
				selectedListLight = lightList.get(position);
				globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet().writeLocateToBluetooth(selectedListLight.address);
				showAddDialog();
			}
		});
	}
	
	/**
	 * Empty fields or an address that fails Light.addressPattern show the invalid dialog.
	 * Otherwise, both the name and the address must be unused, or the not-unique dialog is shown.
	 * Either failure returns false.
	 */
	private boolean verifyInput(Light newLight) {
		boolean isSuccess = true;
		if (newLight.name.isEmpty() || newLight.address.isEmpty()
				|| !newLight.address.matches(Light.addressPattern)) {
			isSuccess = false;
			AddOrEditLightDialogFactory.showInvalidLightDialog(this);
		} else {
			if (!(databaseHelper.databaseHelperLight.isLightNameUnique(newLight.name)
					&& databaseHelper.databaseHelperLight.isLightAddressUnique(newLight.address))) {
				AddOrEditLightDialogFactory.showNotUniqueLightDialog(this, newLight.name, newLight.address);
				isSuccess = false;
			}
		}
		return isSuccess;
	}

	private void saveLight(Light newLight) {
		databaseHelper.databaseHelperLight.addLight(newLight);
	}
	
	public void showAddDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_new_light, null);
		final EditText nameText = (EditText) dialogView
				.findViewById(R.id.name);
		final EditText addressText = (EditText) dialogView
				.findViewById(R.id.address);
		final RadioGroup lightTypeRadioGroup = (RadioGroup) dialogView
				.findViewById(R.id.radioGroup);
		
		if (!selectedListLight.name.equalsIgnoreCase(Light.NULL_LIGHT_NAME)){
			nameText.setText(selectedListLight.name);
		}
		if (!selectedListLight.address.equalsIgnoreCase(Light.NULL_LIGHT_ADDRESS)){
			addressText.setText(selectedListLight.address);
		}
		// light type 1 is white, 0 is RGBW
		if (selectedListLight.lightType == 1){
			lightTypeRadioGroup.check(R.id.whiteRadioButton);
		}else{
			lightTypeRadioGroup.check(R.id.rgbwRadioButton);
		}
		
		builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String address = addressText.getText().toString();
				String name = nameText.getText().toString();
				int checkedRadioButtonId = lightTypeRadioGroup
						.getCheckedRadioButtonId();
				int lightType = 0;
				if (checkedRadioButtonId == R.id.rgbwRadioButton) {
					lightType = 0;
				} else if (checkedRadioButtonId == R.id.whiteRadioButton) {
					lightType = 1;
				}
				// The address always comes from selectedListLight, so edits to the address field
				// are not used. The name comes from the text field. The light type stays 0 unless
				// the white button is checked.
				Light light = Light.nullLight();
				light.address = selectedListLight.address;
				light.name = name;
				light.lightType = lightType;
				light.versionNumber = selectedListLight.versionNumber;
				light.timeLastUpdated = System.currentTimeMillis();
				light.lightZoneRef = selectedListLight.lightZoneRef;
				
				if (verifyInput(light)) {
					// With a stored passkey, nothing is saved here. The new light becomes
					// selectedListLight, and parseData saves it when the matching "8B" reply
					// arrives.
					if(currentPasscode != null){
						selectedListLight = light;
						sendPassKeyToSelectedLight();
					} else{
						saveLight(light);
						setupListViewAndRemoveLightFromList(light);
					}
				}

			}
		});
		builder.setNeutralButton("Locate", new DialogInterface.OnClickListener() {
			
			// Left empty because the listener set in onShow replaces this handler.
			public void onClick(DialogInterface dialog, int id) {
				
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setView(dialogView);
		final AlertDialog alertDialog = builder.create();
		// replace the neutral button handler so the dialog stays open while locating
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialogInterface) {
		        Button b = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		        b.setOnClickListener(new View.OnClickListener() {

			            @Override
			            public void onClick(View view) {
			            	// The locate command is sent only while Bluetooth is connected;
			            	// otherwise the click does nothing.
			            	if (globalState.getBluetoothConnectionManager().isBluetoothConnected()){
			            		globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet().writeLocateToBluetooth(selectedListLight.address);
			            	}
			            }
			        });
		        
		        
		    }
		});
		alertDialog.show();
		
	}
}
