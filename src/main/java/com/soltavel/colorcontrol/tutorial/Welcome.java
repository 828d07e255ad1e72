/*
 * Runs a five-step setup walk-through (pass key, light type, Bluetooth device, light import and
 * next steps) with a single Next button whose label and click listener each stepXComplete method
 * hands on to the following step. Each step method marks its check box and label, rebinds its row
 * so a tap repeats that step, and raises PROGRESS, which the Skip button reads to pick the step to
 * skip. Choices are stored through SharedPreferencesHelper as pass key, light configuration and
 * Bluetooth address. The Bluetooth step offers bonded devices, or scans with a broadcast receiver
 * and bonds to a picked device by reflection. The import step waits for a result from the import
 * activity.
 */
package com.soltavel.colorcontrol.tutorial;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltavel.colorcontrol.ActivityImportDatabaseFileListView;
import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.dialogs.MessageDialogFactory;
import com.soltavel.colorcontrol.dialogs.SingleEditTextDialog;
import com.soltavel.colorcontrol.dialogs.SingleEditTextDialogPackage;
import com.soltavel.colorcontrol.dialogs.SpinnerDialogPackage;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

public class Welcome extends Activity {
	
    /* Constants */
    protected static final int IMPORT_LIGHTS = 0;
    /**
     * Result code the import activity must return for onActivityResult to tick the Import Lights
     * step; any other code, RESULT_CANCELED included, leaves the step as it was.
     */
    public static final int IMPORT_SUCCESSFUL = 1;
    
    /* Local View Widget References */
	private Button nextButton;
	private Button skipButton;
	
	/* Light Type Selections */
    private static final String RGB_SELECTION = "RGB";
	/**
	 * Both selections are matched case-insensitively against the spinner text loaded from
	 * R.array.lightTypeSelection; an entry matching neither saves no configuration, yet the step
	 * is still marked complete.
	 */
	private static final String RGBW_SELECTION = "RGBW";
	
	/* Other Local References */
	private GlobalState globalState;
	
	/* Local Variables */
	private int PROGRESS = 0;
	
	/**
     * Will open the ActivityImportDatabaseFileListView activity to scan for new light import files. Will be used for Import Lights step.
     */
    private final View.OnClickListener startLightImportOnClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// The activity is started for a result rather than with startActivity, so its result
			// code comes back to onActivityResult.
			Intent intent = new Intent(v.getContext(), ActivityImportDatabaseFileListView.class);
			// IMPORT_LIGHTS is the only request code onActivityResult accepts.
			startActivityForResult(intent, IMPORT_LIGHTS);			
		}
	};
	
	/**
     * Will show the pass key dialog. Will be used for the Pass Key step.
     */
    private final View.OnClickListener startLogInOnClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			showPassKeyDialog();
		}
	};
	
    /**
     * Will close the tutorial. Will be used once the Next Steps step is reached.
     */
    private final View.OnClickListener startFinishOnClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
    /**
     * Will mark the Next Steps step as skipped. Will be used for Next Steps step.
     */
    private final View.OnClickListener startNextStepsOnClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Next Steps has no action of its own: pressing Next at step four records it as
			// skipped and turns Next into Finish.
			stepFiveComplete(false);
		}
	};
    
    /**
     * Will show the light configuration dialog.
     */
    private final View.OnClickListener startLightConfigurationOnClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			showLightConfigurationDialog();
		}
	};
	
    /**
     * Will show the paired devices dialog, or ask to enable Bluetooth first if it is off.
     */
    private final View.OnClickListener startSetupBluetoothOnClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Bluetooth state is checked on every click, so the enable prompt comes back until the
			// manager reports Bluetooth on.
			if(globalState.getBluetoothConnectionManager().isBluetoothEnabled())
			{
				showPairedBluetoothDevicesDialog();	
			}
			else
			{
				showEnableBluetoothDialog();
			}
			
		}
	};
    
    /* Bluetooth */
    BluetoothAdapter bluetoothAdapter = null;
    /**
     * Registered only while the scanned devices dialog is showing. Each accepted ACTION_FOUND
     * broadcast appends one row to detectedAdapter and the matching device to
     * arrayListBluetoothDevices in the same order, so a row index picked in that dialog selects
     * the right device.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
        
        @Override
        public void onReceive(Context context, Intent intent) {
            Message.obtain();
            String action = intent.getAction();
            Log.d("DEBUG", "MESSAGE!");
            if(BluetoothDevice.ACTION_FOUND.equals(action))
            {
                Toast.makeText(context, "Device Found!", Toast.LENGTH_SHORT).show();
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int check = 1;
                // While the scan list is still empty, the first device is added with no checks,
                // even if it is already bonded; only later devices pass through the duplicate and
                // bonded filters below.
                if(arrayListBluetoothDevices.size() < 1) // this checks if the size of bluedevice ArrayList is less than 1.if yes,then do the following
                {
                    detectedAdapter.add(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
                    arrayListBluetoothDevices.add(bluetoothDevice);
                    detectedAdapter.notifyDataSetChanged();
                }
                else// if its not less than 1,then come to ELSE block
                {
                    check = 1; //set a Flag check to 1
                    for(int i = 0;i<arrayListBluetoothDevices.size();i++)// this loop checks if the newly found device is already in the ArrayList or not
                    {
                        if(bluetoothDevice.getAddress().equals(arrayListBluetoothDevices.get(i).getAddress())) // compares ArrayList devices address to the new one 
                        {
                            check = 0;
                        }
                    }
                    // Bonded devices were already offered in the paired dialog, so their addresses
                    // are kept out of the scan list; this relies on
                    // showPairedBluetoothDevicesDialog having filled
                    // arrayListPairedBluetoothDevices.
                    for(int i = 0; i<arrayListPairedBluetoothDevices.size();i++)
                    {
                        if(bluetoothDevice.getAddress().equals(arrayListPairedBluetoothDevices.get(i).getAddress())) // compares ArrayList devices address to the new one 
                        {
                            check = 0;
                        }
                    }


                    if(check == 1)
                    {
                        detectedAdapter.add(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
                        arrayListBluetoothDevices.add(bluetoothDevice);
                        detectedAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };
    /**
     * Lets user know they should continue on to step 2.
     */
    private void stepOneComplete(boolean success)
    {
    	CheckBox checkBox = (CheckBox) findViewById(R.id.step_one_box);
    	TextView text = (TextView) findViewById(R.id.step_one_text);
    	
    	// Hides the pass key row once its step is marked; the listener set just before it only
    	// takes effect if the row is made visible again.
    	LinearLayout layout = (LinearLayout) findViewById(R.id.step_one);    	
    	layout.setOnClickListener(startLogInOnClickListener);
    	layout.setVisibility(View.GONE);
    	
    	// Each stepXComplete hands Next to the following step, so calling them in order advances
    	// the tutorial; here Next opens the light type dialog.
    	nextButton.setOnClickListener(startLightConfigurationOnClickListener);
    	nextButton.setText("Choose Light Configuration");
    	
    	// Skip stays disabled until a light type is chosen: stepTwoComplete turns it on, and the
    	// Skip handler has no action for PROGRESS 1.
    	skipButton.setEnabled(false);
    	
    	if(success)
    	{
    		markStepComplete(checkBox, text);
    	}
    	else
    	{
    		markStepSkipped(checkBox, text);
    	}
    	
    	updateProgress(1);
    }
    /**
     * Marks the step complete whatever success holds; its only caller passes true after OK in the
     * light type dialog.
     */
    private void stepTwoComplete(boolean success)
    {
        CheckBox checkBox = (CheckBox) findViewById(R.id.step_two_box);
        TextView text = (TextView) findViewById(R.id.step_two_text);
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.step_two);
        layout.setOnClickListener(startLightConfigurationOnClickListener);
        
        markStepComplete(checkBox, text);
        
        nextButton.setOnClickListener(startSetupBluetoothOnClickListener);
        nextButton.setText("Setup Bluetooth");
        
        // Choosing a light type again later also re-enables Skip while PROGRESS keeps its higher
        // value, for example 5, for which the Skip handler has no case.
        skipButton.setEnabled(true);
        
        updateProgress(2);
    }
    
    /**
     * Called with true from a paired-list pick or a successful bond, and with false from Skip at
     * PROGRESS 2.
     */
    private void stepThreeComplete(boolean success)
    {
        CheckBox checkBox = (CheckBox) findViewById(R.id.step_three_box);
        TextView text = (TextView) findViewById(R.id.step_three_text);
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.step_three);
        layout.setOnClickListener(startSetupBluetoothOnClickListener);
        
        // Next now starts the import activity, whose outcome arrives in onActivityResult.
        nextButton.setOnClickListener(startLightImportOnClickListener);
        nextButton.setText("Import Lights");
        
        if(success)
        {
            markStepComplete(checkBox, text);
        }
        else
        {
            markStepSkipped(checkBox, text);
        }
        
        updateProgress(3);
    }
    /**
     * Called with true only by onActivityResult after a successful import, and with false from
     * Skip at PROGRESS 3.
     */
    private void stepFourComplete(boolean success)
    {
        CheckBox checkBox = (CheckBox) findViewById(R.id.step_four_box);
        TextView text = (TextView) findViewById(R.id.step_four_text);
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.step_four);
        layout.setOnClickListener(startLightImportOnClickListener);
        
        nextButton.setOnClickListener(startNextStepsOnClickListener);
        nextButton.setText("Next Steps...");
        
        if(success)
        {
            markStepComplete(checkBox, text);
        }
        else
        {
            markStepSkipped(checkBox, text);
        }
        
        updateProgress(4);
    }
    
    /**
     * Final step: afterwards Next closes the activity and Skip is disabled, which matches the Skip
     * handler having no case for PROGRESS 5.
     */
    private void stepFiveComplete(boolean success)
    {
        CheckBox checkBox = (CheckBox) findViewById(R.id.step_five_box);
        TextView text = (TextView) findViewById(R.id.step_five_text);
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.step_five);
        layout.setOnClickListener(startNextStepsOnClickListener);
        
        nextButton.setOnClickListener(startFinishOnClickListener);
        nextButton.setText("Finish!");
        
        skipButton.setEnabled(false);
        
        if(success)
        {
            markStepComplete(checkBox, text);
        }
        else
        {
            markStepSkipped(checkBox, text);
        }
        
        updateProgress(5);
    }
    
    /**
     * Raises the stored progress to the given step if it is further along.
     * @param current
     */
    private void updateProgress(int current)
    {
    	// Progress only ever rises. Redoing an earlier step never moves the skip button backwards.
    	// Each opening of the tutorial starts its own count.
    	if(current > PROGRESS)
    	{
    		// Example: PROGRESS is 4 and the user redoes the light type, so stepTwoComplete passes
    		// 2; 2 > 4 fails and PROGRESS stays 4, so Skip still targets Next Steps.
    		PROGRESS = current;
    	}
    }
    
    /**
	 * Sets the CheckBox to 'checked' state and the TextView to 'Complete'
	 * @param box
	 * @param text
	 */
	private void markStepComplete(CheckBox box, TextView text)
	{
		box.setChecked(true);
		
		// Update text state
		String textString = text.getText().toString();
		// Removing the skipped suffix first turns 'X - Skipped!' into 'X - Complete!' when a
		// skipped step is later done; the contains check stops a repeated completion from adding
		// the suffix twice.
		textString = textString.replace(" - Skipped!", "");
		if(!textString.contains(" - Complete!"))
		{
			textString += " - Complete!";
		}		
		text.setText(textString);
		
		// Done steps use the accent color, while markStepSkipped uses R.color.main.
		text.setTextColor(getResources().getColor(R.color.accent));
	}
	
	/**
	 * Sets the CheckBox to 'checked' state and the TextView to 'Skipped'
	 * @param box
	 * @param text
	 */
	public void markStepSkipped(CheckBox box, TextView text)
	{
		box.setChecked(true);
		
		// Update text state
		String textString = text.getText().toString();
		
		// This only appends, so a label reading 'X - Complete!' becomes 'X - Complete! -
		// Skipped!', and a label already marked skipped is left as it is.
		if(!textString.contains(" - Skipped!"))
		{
			textString += " - Skipped!";
		}		
		text.setText(textString);
		
		text.setTextColor(getResources().getColor(R.color.main));
	}
    
    /**
	 * Marks the Import Lights step complete once the light import succeeded.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

		// Both codes must match; a cancelled or failed import returns without touching the step,
		// so Next can retry the import or Skip can pass it.
		if (requestCode == IMPORT_LIGHTS && resultCode == IMPORT_SUCCESSFUL) {
				stepFourComplete(true);
		}
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_welcome);
        
        // The application object must be GlobalState, which supplies the database helper and the
        // Bluetooth connection manager.
        globalState = (GlobalState)this.getApplication();
        
        globalState.getDatabaseHelper().getReadableDatabase();
        
        // The Bluetooth lists and adapters must exist before any Bluetooth dialog or broadcast
        // uses them.
        loadBluetoothData();
        
        /* Declare Views */
        skipButton = (Button) findViewById(R.id.button_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Log.d("DEBUG", "SKIP PRESSED - CURRENT PROGRESS = " + PROGRESS);
                // PROGRESS holds the furthest step reached, and Skip marks the next one skipped.
                // Example: after a light type is chosen PROGRESS is 2, so Skip calls
                // stepThreeComplete(false) and Next becomes Import Lights.
                switch(PROGRESS)
                {
                    case 1:
                        
                        break;
                    case 2:
                        stepThreeComplete(false);
                        break;
                    case 3:
                        stepFourComplete(false);
                        break;
                    case 4:
                        stepFiveComplete(false);
                        break;
                }
                
            }
        });
        // Both buttons must be assigned before stepOneComplete, which uses them.
        nextButton = (Button) findViewById(R.id.button_get_started);
        // This listener is replaced straight away by stepOneComplete below, which points Next at
        // the light type dialog.
        nextButton.setOnClickListener(startLogInOnClickListener);

        skipButton.setEnabled(false);
        
        // The pass key step is marked complete on creation, so the tutorial opens at the light
        // type step with PROGRESS 1.
        stepOneComplete(true);
    }
    private void loadBluetoothData() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Every call replaces all four collections with new empty ones, dropping earlier scan and
        // paired rows; pairedAdapter wraps arrayListPaired directly, so filling that list and
        // notifying is enough to refresh it.
        detectedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
        arrayListBluetoothDevices = new ArrayList<BluetoothDevice>();
        arrayListPairedBluetoothDevices = new ArrayList<BluetoothDevice>();
        arrayListPaired = new ArrayList<String>();
        pairedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayListPaired);
    }
    
    /**
     * Display a dialog box to enable Bluetooth on the device
     */
    private void showEnableBluetoothDialog()
    {   	
    	String title = "Enable Bluetooth";
    	
    	String message = "Bluetooth is required for this App. Select 'OK' to Enable Bluetooth.";
    	
    	DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
    	{
			// OK asks the manager to enable Bluetooth and rebuilds the Bluetooth collections, but
			// does not open the device dialog; the user presses Setup Bluetooth again for that.
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Enable bluetooth
				globalState.getBluetoothConnectionManager().enableBluetooth();

		        // Get and set the Paired Devices ListView
		        loadBluetoothData();
			}	
    	};
    	
    	// Cancel does nothing, leaving Bluetooth off and the step open.
    	DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
    	{
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
									
			}	
    	};
    	
    	MessageDialogFactory.build(title, message, this, positiveListener, negativeListener);
    	
    }

    
    /**
     * Display a dialog to choose the light type (RGB or RGBW).
     */
     private void showLightConfigurationDialog()
     {    
     	String title = "Light Configuration";
     	
     	String message = "Please select a light type.";
     	
     	ArrayList<String> lightTypeSelection = new ArrayList<String>();
     	// The spinner's choices come from the string array resource, not from the two selection
     	// constants.
     	lightTypeSelection.addAll(Arrays.asList(getResources().getStringArray(R.array.lightTypeSelection)));
     	
    	final SpinnerDialogPackage spinnerDialogPackage = MessageDialogFactory.buildSpinnerDialogWithHTML(this, lightTypeSelection, title, message);
    	  	
    	DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
    	{
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
									
			}	
    	};
    	
    	spinnerDialogPackage.setNegativeButtonOnClickListener("Cancel", negativeListener);
    	
    	DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
    	{
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
									
			}	
    	};
    	
    	// The positive button is labelled Cancel here and is relabelled OK and rewired in onShow
    	// below.
    	spinnerDialogPackage.setPositiveButtonOnClickListener("Cancel", positiveListener);
    	
    	final AlertDialog alertDialog = spinnerDialogPackage.getDialogBuilder().create();
    	
    	// Setting a View listener on the dialog's button replaces the dialog's own handler, so the
    	// dialog stays open until dismiss is called here rather than closing on every click.
    	final View.OnClickListener positiveButtonOnClickListener = new View.OnClickListener() {
    	    @Override
    	    public void onClick(View view) {
    	    	final String lightType = spinnerDialogPackage.getSpinner().getSelectedItem().toString();
    	    	
    	    	if(lightType.equalsIgnoreCase(RGB_SELECTION))
    	    	{
    	    		SharedPreferencesHelper.setLightConfiguration(SharedPreferencesHelper.RGB, view.getContext());
    	    	}
    	    	else if(lightType.equalsIgnoreCase(RGBW_SELECTION))
    	    	{
    	    		SharedPreferencesHelper.setLightConfiguration(SharedPreferencesHelper.RGBW, view.getContext());
    	    	}
    	    	
    	    	// Mark step complete and dismiss dialog
    	    	stepTwoComplete(true);
    	    	alertDialog.dismiss();
    	    }
    	};

    	alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

    	    @Override
    	    public void onShow(DialogInterface dialogInterface) {

    	        // getButton returns the button only after the dialog is shown, so the rewiring
    	        // waits for onShow.
    	        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

    	        // Set the new onClickListener
    	        button.setOnClickListener(positiveButtonOnClickListener);
    	        button.setText("OK");

    	    }
    	});

    	alertDialog.show();
    }
    
    /**
     * Show a pass key dialog to request a four digit pass key that will authenticate with the light controller.
     */
   private void showPassKeyDialog()
   {	
	   	String title = "Pass Key";
	   	
		String message = "Please enter a <b>four digit key</b> that will be used for your lighting system.";
		
		String hintText = "Pass Key:";
		
		SingleEditTextDialogPackage singleEditTextDialogPackage = SingleEditTextDialog.buildSingleEditTextDialog(title, message, hintText, this);
		
		final EditText passKeyEditText = singleEditTextDialogPackage.getEntryOne();
				   	
    	DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
    	{
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
		            // The text is stored exactly as typed; the only check is the four-character
		            // length enforced by the watcher below, so letters pass as well as digits.
		            SharedPreferencesHelper.setLightPassKey(passKeyEditText.getText().toString(), Welcome.this);
		            
					// Running this again re-marks step one, points Next back at the light type
					// dialog and disables Skip, even if later steps were reached, while PROGRESS
					// keeps its highest value.
					stepOneComplete(true);
			}	
    	};

		AlertDialog.Builder dialogBuilder = singleEditTextDialogPackage.getDialogBuilder();
		
		dialogBuilder.setPositiveButton("OK", positiveListener);
		
		AlertDialog dialog = dialogBuilder.create();
		
	    dialog.show();
	    
	    // getButton needs the dialog to be shown, so OK is disabled only after show and stays
	    // disabled until the text is exactly four characters long.
	    final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
	    positiveButton.setEnabled(false);
	    
	    passKeyEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// All three callbacks run the same length check. beforeTextChanged sees the text
				// from before the edit, but afterTextChanged runs last, so its result holds.
				// Example: '123' plus '4' gives length 4 and enables OK, and a fifth character
				// disables it again.
				positiveButton.setEnabled(checkPassKey(passKeyEditText.getText().toString()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				positiveButton.setEnabled(checkPassKey(passKeyEditText.getText().toString()));
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				positiveButton.setEnabled(checkPassKey(passKeyEditText.getText().toString()));
				
			}
			
			/**
			 * Returns true if the passKey is four characters long.
			 * @param passKey
			 */
			private boolean checkPassKey(String passKey)
			{				
				return (passKey.length() == 4);
				
			}
		});
   }
   
   
   /**
    * The scan list (detectedAdapter rows and arrayListBluetoothDevices) and the paired list
    * (arrayListPaired inside pairedAdapter and arrayListPairedBluetoothDevices) are each kept as
    * two parallel lists filled in the same order, so a clicked row index selects the device at
    * that index.
    */
   ArrayAdapter<String> detectedAdapter;
   ArrayList<BluetoothDevice> arrayListBluetoothDevices = null;
   ArrayList<String> arrayListPaired;
   ArrayAdapter<String> pairedAdapter;
   ArrayList<BluetoothDevice> arrayListPairedBluetoothDevices;
   
   private void showPairedBluetoothDevicesDialog()
   {
       // Both lists are cleared before refilling, so reopening the dialog lists each bonded device
       // once.
       arrayListPaired.clear();
       arrayListPairedBluetoothDevices.clear();

       Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
       if(pairedDevices.size() > 0) // this will check if there are any paired devices.
       {
           for(BluetoothDevice bluetoothDevice:pairedDevices)
           {
               arrayListPaired.add(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
               arrayListPairedBluetoothDevices.add(bluetoothDevice);
           }
       }
       pairedAdapter.notifyDataSetChanged();
       
       AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

       dialogBuilder.setTitle("Select " + getResources().getString(R.string.bluetoothDeviceName) + " Bluetooth Device");
       final Context context = this;
       dialogBuilder.setAdapter(pairedAdapter, new DialogInterface.OnClickListener() {
           
           @Override
           public void onClick(DialogInterface dialogInterface, int which) {
               Log.d("DEBUG", "SELECTED!");
               // The row index selects the same device because both lists were filled in one loop;
               // the address is saved and step three completes.
               SharedPreferencesHelper.setBluetoothConnectionAddress(arrayListPairedBluetoothDevices.get(which).getAddress(), context);
               stepThreeComplete(true);
           }
       });
       
       dialogBuilder.setPositiveButton("Not Listed?", new DialogInterface.OnClickListener() {
           
           @Override
           public void onClick(DialogInterface dialogInterface, int which) {
               // The positive button closes this dialog, and Not Listed? then opens a second
               // dialog that runs a fresh discovery.
               showScannedBluetoothDevicesDialog();
           }
       });
       dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
           
           @Override
           public void onClick(DialogInterface dialogInterface, int which) {
       
           }
       });

       AlertDialog dialog = dialogBuilder.create();
       
       dialog.show();
   }
    
    private void showScannedBluetoothDevicesDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Lumen-Link Bluetooth Device");
        builder.setAdapter(detectedAdapter, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Closing the dialog only unregisters the receiver; discovery keeps running in the
                // adapter until it is cancelled here, before the bond request.
                bluetoothAdapter.cancelDiscovery();
                BluetoothDevice bluetoothDevice = arrayListBluetoothDevices.get(which);
                pairBluetoothDevice(bluetoothDevice);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                bluetoothAdapter.cancelDiscovery();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        // The dialog is created first because startSearching ties unregistering the receiver to
        // this dialog's dismissal.
        startSearching(dialog);
        
    }
    /**
     * Starts a new discovery each time the scanned devices dialog is shown.
     * dialog references the scanned devices dialog
     */
    private void startSearching(final AlertDialog dialog)
    {
        
        Log.d("DEBUG", "START SEARCHING!");
        arrayListBluetoothDevices.clear(); // this will clear the ArrayList containing the Bluetooth devices
        detectedAdapter.clear(); // and the rows of the last scan, so each row matches its device
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND); // Create a new ACTION_FOUND intent filter
        dialog.getContext().registerReceiver(broadcastReceiver, intentFilter); //this will bind the dialog context with the the broadcast receiver we made
        // Cancel, a picked device and Back all dismiss the dialog, which ends its receiver.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            // Registering once per showing and unregistering once per dismissal keeps a single
            // registration of broadcastReceiver at a time.
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.getContext().unregisterReceiver(broadcastReceiver);
            }
        });
        // The receiver is registered before discovery starts, so no ACTION_FOUND broadcast from
        // this scan is missed.
        bluetoothAdapter.startDiscovery(); // this will start the discovery of new bluetooth devices
    }
    
    private void pairBluetoothDevice(BluetoothDevice device)
    {
        // Any exception from createBond is printed and leaves isBonded false, which leads to the
        // error toast; the user must open the scan again to retry.
        Boolean isBonded = false;
        try {
            isBonded = createBond(device);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(isBonded)
        {
            Toast.makeText(this, "Device Paired!", Toast.LENGTH_SHORT).show();
            // On success the address is saved just as for a paired pick, and step three completes.
            SharedPreferencesHelper.setBluetoothConnectionAddress(device.getAddress(), this);
            stepThreeComplete(true);
        }
        else
        {
            Toast.makeText(this, "Error! Select Again.", Toast.LENGTH_SHORT).show();
        }
    }
    
    private boolean createBond(BluetoothDevice device) throws Exception
    {
        boolean isBonded = false;
        // createBond is looked up by name with no parameter types and invoked with no arguments,
        // and the returned Boolean is unboxed into the result; a lookup or invocation failure is
        // thrown back to pairBluetoothDevice.
        Class bluetoothDeviceClass = Class.forName("android.bluetooth.BluetoothDevice");
        Method method = bluetoothDeviceClass.getMethod("createBond", new Class[0]);
        isBonded = (Boolean) method.invoke(device, new Object[0]);
        return isBonded;
    }

}
