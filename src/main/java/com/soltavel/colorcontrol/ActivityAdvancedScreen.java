/*
 * Home menu that sends each list row to another screen and walks the user through startup checks
 * each time it resumes. A position switch in the item click listener maps the eight rows to
 * activities. Backup and restore first pass through requestFilePermission and go ahead only if
 * storage write permission is already held. onResume calls checkStartUpStatus, which checks in
 * turn for accepted terms, an enabled Bluetooth adapter and then whether to offer controller
 * setup. Results from the Bluetooth enable prompt and the controller picker come back through
 * onActivityResult.
 */
package com.soltavel.colorcontrol;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.soltavel.colorcontrol.bluetooth.ActivitySetBluetooth;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.dialogs.AlertDialogOptions;
import com.soltavel.colorcontrol.dialogs.HelpDialogFactory;
import com.soltavel.colorcontrol.tutorial.TermsAndConditions;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;
import com.soltavel.colorcontrol.zones.ActivityZonesMain;

import java.util.ArrayList;

public class ActivityAdvancedScreen extends BluetoothActivity {

	/**
	 * Request code for the controller selection screen.
	 */
	public final static int BT_SCAN_RESULT = 33;
	/**
	 * Request code for the system Bluetooth enable prompt. Declining it is remembered, so the
	 * resume that follows does not ask again.
	 */
	public final static int REQUEST_ENABLE_BT = 43;
    /**
     * Used only to match the storage request in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 5; // request permission for storage code
    private GlobalState globalState;
    /**
     * Set when the enable prompt is declined and never cleared within this class, so later resumes
     * of this activity instance skip the prompt.
     */
    private boolean bluetoothEnableDeclined;

    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        globalState = (GlobalState) this.getApplication();

		setContentView(R.layout.activity_listview_menu);

		// The order of rows here fixes the positions used by the switch below; moving an entry
		// means moving its case too.
		ArrayList<LumenMenuItem> itemList = new ArrayList<LumenMenuItem>();
        itemList.add(new LumenMenuItem("Designs", getResources().getDrawable(R.drawable.palette)));
        itemList.add(new LumenMenuItem("Light Control", getResources().getDrawable(R.drawable.lightcontrol)));
        itemList.add(new LumenMenuItem("Zones", getResources().getDrawable(R.drawable.zones)));
        itemList.add(new LumenMenuItem("Locate Lights", getResources().getDrawable(R.drawable.locate)));
        itemList.add(new LumenMenuItem("Setup", getResources().getDrawable(R.drawable.setup)));
        itemList.add(new LumenMenuItem("Manage Lights", getResources().getDrawable(R.drawable.addremove)));
        itemList.add(new LumenMenuItem("Backup Data", getResources().getDrawable(R.drawable.backup)));
        itemList.add(new LumenMenuItem("Restore Data", getResources().getDrawable(R.drawable.restore)));

		ListView listViewMenu = (ListView)this.findViewById(R.id.listViewMenu);
		listViewMenu.setAdapter(new MenuListViewAdapter(this.getLayoutInflater(), this, R.layout.activity_listview_menu_cell, itemList));
		listViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow itemList: 0 Designs, 1 Light Control, 2 Zones, 3 Locate Lights,
				// 4 Setup, 5 Manage Lights, 6 Backup Data, 7 Restore Data.
				switch (position) {
				case 0:
					Intent designsIntent = new Intent();
					designsIntent.setClass(ActivityAdvancedScreen.this, ActivityDesignsMain.class);
					startActivity(designsIntent);
					break;
				case 1:
					Intent colorControlIntent = new Intent();
					colorControlIntent.setClass(ActivityAdvancedScreen.this, ActivityColorControl.class);
					startActivity(colorControlIntent);
					break;
                case 2:
                    startActivity(new Intent(ActivityAdvancedScreen.this, ActivityZonesMain.class));
                    break;
				case 3:
					Intent locateIntent = new Intent();
					locateIntent.setClass(ActivityAdvancedScreen.this, ActivityLocate.class);
					startActivity(locateIntent);
					break;
				case 4:
					Intent setupIntent = new Intent();
					setupIntent.setClass(ActivityAdvancedScreen.this, ActivitySetup.class);
					startActivity(setupIntent);
					break;
				case 5:
					Intent manageLightsIntent = new Intent();
					manageLightsIntent.setClass(ActivityAdvancedScreen.this, ActivityAddRemoveLights.class);
					startActivity(manageLightsIntent);
					break;
                case 6:
                    // The backup dialog opens only when permission is already held. Otherwise a
                    // request or an explanation is shown, and the user must tap the entry again
                    // after granting.
                    boolean grantedBackup = requestFilePermission();
                    if (grantedBackup) {
                        showBackUpDbDialog();
                    }
                    break;
                case 7:
                    // Same permission gate as backup before the import screen opens.
                    boolean grantedRestore = requestFilePermission();
                    if (grantedRestore) {
                        Intent importDbIntent = new Intent();
                        importDbIntent.setClass(ActivityAdvancedScreen.this, ActivityImportDatabaseFileListView.class);
                        startActivity(importDbIntent);
                    }
                    break;
				}
			}
		});

		// Only the help button is wired here; the menu rows handle all navigation.
		setUpHelpBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the options menu on every return to this screen, then runs the startup checks.
		invalidateOptionsMenu();
        checkStartUpStatus();
	}

    @Override
	public void parseData(String dataString) {
      }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: Bluetooth is off and the user denies the system prompt. Android delivers this
        // result before onResume, so the flag is already true when checkStartUpStatus runs and no
        // second prompt appears.
        if (requestCode == REQUEST_ENABLE_BT && resultCode != RESULT_OK) {
            bluetoothEnableDeclined = true;
        }
        // A successful controller pick needs no action here; any other result, including backing
        // out, shows a toast pointing to Setup.
        if(requestCode == BT_SCAN_RESULT) {
            if (resultCode == RESULT_OK) {
            } else {
                Toast.makeText(this, "No controller Selected, Go to setup to select a controller.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Export runs only for a non-empty file name; an empty name just shows a toast as the dialog
     * closes. The name goes to DatabaseBackup.exportDb with this activity as context.
     */
    private String showBackUpDbDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Back-Up Database");
        builder.setMessage("Please enter the file name:");

        final EditText input = new EditText(this);
        input.setBackgroundColor(getResources().getColor(R.color.lightgrey));
        builder.setView(input);

        final Context context = this;
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String file = input.getText().toString();
                if (file.length() > 0) {
                    DatabaseBackup.exportDb(file, context);
                    Toast.makeText(getApplicationContext(), "Database Backed up!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Please Enter a File Name", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which){
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Applied after show() so the buttons it formats exist.
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog,this);
        return "";
    }

    /**
     * Returns true only when write permission is already granted. Otherwise it returns false after
     * either showing the explanation dialog, when the system says a rationale is due, or asking
     * for the permission directly; either way the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean requestFilePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showFilePermissionsDialog();
                return false;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_STORAGE);
                return false;
            }
        } else {
            // permission has been granted
            return true;

        }
        // need to wait for the request callback onRequestPermissionsResult to continue
    }

    /**
     * When a permission is granted from the user.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the storage request code is handled, and it starts neither backup nor restore, so
        // the menu entry must be chosen again once permission is granted.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    int i = grantResults[0];
                }
                return;
            }
        }
    }

    /**
     * Not cancelable, so the user can leave it only through OK, which sends the same permission
     * request as requestFilePermission.
     */
    private void showFilePermissionsDialog() {
        String companyName = getString(R.string.company_name);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(companyName + " needs permission.").setMessage(companyName + " needs to permission to write a file. " +
                        "This is required to back up your database in android 6.0 and above. \n Press \"Allow\" to use this feature.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(ActivityAdvancedScreen.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_STORAGE);
                    }
                })
                .create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void checkStartUpStatus() {
        // Without accepted terms the terms screen opens and nothing related to Bluetooth runs.
        // With terms accepted, a disabled adapter leads to the system enable prompt unless it was
        // already declined. The quick setup dialog is considered only when Bluetooth is on.
        if (SharedPreferencesHelper.getTermsAndConditionsAgreed(this)) {
            if (!globalState.getBluetoothConnectionManager().isBluetoothEnabled()) {
                if (!bluetoothEnableDeclined) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            } else if (SharedPreferencesHelper.shouldQuickSetupStart(this)) {
                showGotoSetupForBTLEDeviceDialog();
            }
        } else {
            Intent intent = new Intent(this, TermsAndConditions.class);
            startActivity(intent);
        }
    }

    /**
     * "Select a controller" opens ActivitySetBluetooth for a result handled under BT_SCAN_RESULT.
     * "Not now" only closes the dialog, and the next resume shows it again while
     * shouldQuickSetupStart stays true.
     */
    private void showGotoSetupForBTLEDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Controller Selected");
        builder.setMessage("A controller must be selected to change soltavel lights.");

        builder.setPositiveButton("Select a controller", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent btScan = new Intent(ActivityAdvancedScreen.this, ActivitySetBluetooth.class);
                startActivityForResult(btScan, BT_SCAN_RESULT);
            }
        });
        builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Wires six buttons to the same screens as menu positions 0 to 5, each starting its activity
     * from the clicked view's context.
     */
    private void setupButtons() {
        Button buttonOne = (Button) this.findViewById(R.id.buttonOne);
        buttonOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent designsIntent = new Intent();
                designsIntent.setClass(v.getContext(), ActivityDesignsMain.class);
                startActivity(designsIntent);
            }
        });

        Button buttonTwo = (Button) this.findViewById(R.id.buttonTwo);
        buttonTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent colorControlIntent = new Intent();
                colorControlIntent.setClass(v.getContext(), ActivityColorControl.class);
                startActivity(colorControlIntent);
            }
        });

        Button buttonThree = (Button) this.findViewById(R.id.buttonThree);
        buttonThree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(ActivityAdvancedScreen.this, ActivityZonesMain.class));
            }
        });

        Button buttonFour = (Button) this.findViewById(R.id.buttonFour);
        buttonFour.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent locateIntent = new Intent();
                locateIntent.setClass(v.getContext(), ActivityLocate.class);
                startActivity(locateIntent);
            }
        });

        Button buttonFive = (Button) this.findViewById(R.id.buttonFive);
        buttonFive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent setupIntent = new Intent();
                setupIntent.setClass(v.getContext(), ActivitySetup.class);
                startActivity(setupIntent);
            }
        });

        Button buttonSix = (Button) this.findViewById(R.id.buttonSix);
        buttonSix.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent addRemoveIntent = new Intent();
                addRemoveIntent.setClass(v.getContext(), ActivityAddRemoveLights.class);
                startActivity(addRemoveIntent);
            }
        });
    }

    /**
     * Attaches the help dialog to the help button at the bottom of the layout.
     */
    private void setUpHelpBar() {
        Button buttonHelp = (Button) findViewById(R.id.button_help);
        buttonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });
    }

    private void showHelpDialog() {
        // The tip embeds the app name from resources, and the URL for the Get Help link also comes
        // from string resources.
        String appName = getString(R.string.app_name);
        String tip = "Welcome to " + appName + "!\n\nFor help setting up your lights, select 'Get Help!' below.";
        String url = getResources().getString(R.string.home_screen_help_url);
        HelpDialogFactory.build(tip, url, this);
    }
}
