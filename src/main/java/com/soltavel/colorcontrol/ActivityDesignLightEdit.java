/*
 * Edits the color that one light gets inside a preset (a "design"), either for a light already in
 * it or for a light being added. onCreate reads the PresetID, ZoneID and ZoneInPresetPosition
 * extras; a ZoneID of 0 or more selects edit mode and copies that entry's color into
 * colorController, otherwise the spinner offers the lights not yet in the preset. The four seek
 * bars and their tap-to-type dialogs all feed colorController, which in turn drives the value
 * labels and the preview view. Send and Locate write to Bluetooth through the command set held by
 * GlobalState. Save writes LightInPreset rows through databaseHelper and finishes the activity.
 * onCreate must set selectedPreset and colorController before the spinner and color UI are built,
 * because both read them.
 */
package com.soltavel.colorcontrol;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltavel.colorcontrol.adapters.FavoriteListViewAdapter;
import com.soltavel.colorcontrol.adapters.LightListViewWithCheckBoxAdapter;
import com.soltavel.colorcontrol.adapters.LightSpinnerAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.colorcontrollers.StandardColorAdjustController;
import com.soltavel.colorcontrol.databaseobjects.Favorite;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.databaseobjects.LightInPreset;
import com.soltavel.colorcontrol.databaseobjects.Preset;
import com.soltavel.colorcontrol.dialogs.AlertDialogOptions;
import com.soltavel.colorcontrol.dialogs.ListOfLightsDialogFactory;
import com.soltavel.colorcontrol.dialogs.SingleEditTextDialog;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityDesignLightEdit extends BluetoothActivity {

	/**
	 * Static, so it is shared by every instance of this activity; onCreate reassigns it from
	 * GlobalState each time one is created.
	 */
	private static DatabaseHelper           databaseHelper;
	/**
	 * Holds the color being edited. Seek bars, favorites and edit mode write into it; labels,
	 * preview, Send and Save read its adjusted values.
	 */
	private StandardColorAdjustController   colorController;
	private List<Light>                     allLights;
	private Preset                          selectedPreset;
	/**
	 * Lights whose id matches no entry of selectedPreset.lightsInPreset. It backs the multi-light
	 * selection dialog, and the Save button moves the chosen light out of it into lightsToBeSaved.
	 */
	private ArrayList<Light>                lightsNotInPreset;
	/**
	 * Lights that a multi-light save will write with the current color. The Save button and the
	 * checkbox list both add to it.
	 */
	private List<Light>  					lightsToBeSaved;
	/**
	 * Target of Send, Locate and Save. It is set from the ZoneID extra in edit mode, and otherwise
	 * from the spinner. It stays null when the spinner has no items.
	 */
	private Light                           selectedLight;
	private Spinner                         lightSpinner;
	/**
	 * True selects add mode: the spinner lists lights not in the preset. False selects edit mode:
	 * the spinner holds only the edited light.
	 */
	private Boolean                         addNewLightSelected;
	/**
	 * Set only in edit mode. The Save button checks it for null to decide whether to offer saving
	 * the color to more lights.
	 */
	private LightInPreset                   selectedLightInPreset;
	/**
	 * Backing list of the spinner adapter, so spinner positions index straight into it.
	 */
	private ArrayList<Light>                lightList;
	private GlobalState                     globalState;
	private ColorPreviewCreator             currentColorView;

	/**
	 * SeekBar maximums.
	 */
	private final int blueMax = 1023;
	/**
	 * Each max is used both as the seek bar maximum and as the upper bound the typed-value dialog
	 * accepts.
	 */
	private final int greenMax = 1023;
	private final int redMax = 1023;
	private final int whiteMax = 1023;

	/**
	 * Rows for main screen UI elements.
	 */
	private SeekBar redSeekBar;
	private TextView redTextValue;
	private TextView redText;
	private SeekBar blueSeekBar;
	private TextView blueTextValue;
	private TextView blueText;
	private SeekBar greenSeekBar;
	private TextView greenTextValue;
	private TextView greenText;
	private SeekBar whiteSeekBar;
	private TextView whiteTextValue;

	/**
	 * Defaults to add mode; onCreate sets the mode again from the ZoneID extra.
	 */
	public ActivityDesignLightEdit() {
		this.addNewLightSelected = true;
	}

	/**
	 * Keeps selectedLight in sync with the spinner selection.
	 */
	private class LightSelectorListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent,
		                           View view,
		                           int pos,
		                           long id) {

			// pos is a spinner position, which is valid in lightList because the adapter was built
			// from that same list.
			selectedLight = lightList.get(pos);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * This dialog allows the user to enter the value directly rather then on the seek bar.
	 */
	public void blueTextOnClick() {
		// Opens a number-only input dialog. On OK, an empty entry re-reads the value currently
		// shown, so nothing changes. A value outside 0 to blueMax is dropped with no message. A
		// valid value becomes the seek bar progress, and the seek bar listener then pushes it into
		// colorController. For example, typing 2000 leaves the color as it was, while typing 512
		// moves the bar to 512.
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setTitle("Change Blue Value")
		        .setMessage("Enter a value for Blue 1 - 1023")
				.setView(input)
		        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog,
			                            int whichButton) {

				        String inputString = input.getText().toString();
				        int inputBlue;
				        if (inputString.length() > 0) {
					        try {
						        inputBlue = Integer.parseInt(inputString);
					        } catch (NumberFormatException e) {
						        inputBlue = Integer.MAX_VALUE; // more digits than an int holds: out of range
					        }
				        } else {
					        // The label shows colorController's adjusted blue, so an empty entry
					        // writes that same number back.
					        inputBlue = Integer.parseInt(blueTextValue.getText()
					                                                  .toString());
				        }
				        // Both ends are inclusive, so 0 and 1023 are accepted and 1024 is not.
				        if (inputBlue >= 0 && inputBlue <= blueMax) {
					        blueTextValue.setText(Integer.toString(inputBlue));
					        // Setting the progress fires onProgressChanged, which converts the bar
					        // value and updates the controller, label and preview.
					        blueSeekBar.setProgress(inputBlue);
				        }

			        }
		        })
		        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog,
			                            int whichButton) {

			        }
		        });
		AlertDialog dialog = dlgAlert.create();
		dialog.show();
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog,
		                                                                    this);
		// This runs after show() because the dialog's buttons are only available once the dialog
		// has been created; hiding Cancel leaves OK as the only button.
		dialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
	}

	/**
	 * Same flow as the blue dialog, applied to greenTextValue, greenSeekBar and greenMax.
	 */
	public void greenTextOnClick() {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setTitle("Change Green Value")
		        .setMessage("Enter a value for Green 1 - 1023")
				.setView(input)
		        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog,
			                            int whichButton) {

				        String inputString = input.getText().toString();
				        int inputGreen;
				        if (inputString.length() > 0) {
					        try {
						        inputGreen = Integer.parseInt(inputString);
					        } catch (NumberFormatException e) {
						        inputGreen = Integer.MAX_VALUE; // more digits than an int holds: out of range
					        }
				        } else {
					        inputGreen = Integer.parseInt(greenTextValue.getText()
					                                                    .toString());
				        }
				        // Values from 0 through greenMax inclusive are accepted; anything else
				        // leaves the bar unchanged.
				        if (inputGreen >= 0 && inputGreen <= greenMax) {
					        greenTextValue.setText(Integer.toString(inputGreen));
					        greenSeekBar.setProgress(inputGreen);
				        }

			        }
		        })
		        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog,
			                            int whichButton) {

			        }
		        });
		AlertDialog dialog = dlgAlert.create();
		dialog.show();
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog,
		                                                                    this);
		dialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
	}

	/**
	 * Fills the light spinner: only the edited light, or all lights not yet in the preset.
	 */
	private void loadLightSpinnerData() {
		// getAllLights returns a fresh list on each call here, which is why clearing or removing
		// entries below does not touch allLights.
		lightList = (ArrayList<Light>) databaseHelper.databaseHelperLight.getAllLights(DatabaseHelper.SORT_LIGHT_NAME);
		if (!addNewLightSelected) {
			// In edit mode the spinner must show only the light being edited, so the full list is
			// replaced by selectedLight, which onCreate has already set.
			lightList.clear();
			lightList.add(this.selectedLight);
		} else {
			ArrayList<LightInPreset> inPreset;
			// Preset membership is read from the database here, not from
			// selectedPreset.lightsInPreset.
			inPreset =
				databaseHelper.databaseHelperLightInPreset.getAllLightsInPreset(
					selectedPreset.id,
					selectedPreset
				);

			ArrayList<String> addressInPreset  = new ArrayList<String>();
			for (int i = 0; i < inPreset.size(); i++) {
				addressInPreset.add(inPreset.get(i).lightRef.address);
			}
			for (int i = 0; i < lightList.size(); i++) {
				for (int j = 0; j < addressInPreset.size(); j++) {
					// This is a substring test on the address, not an equality test, so a light is
					// dropped whenever its address contains any address already in the preset.
					if (((lightList.get(i)).address).contains(addressInPreset.get(
														j))) {
						lightList.remove(i);
						// Stepping i back by one makes the loop re-test the element that shifted
						// into slot i. For example, with [A, B, C] where B matches at i=1, B is
						// removed, i drops to 0 and then rises to 1, which is now C.
						i -= 1;
						break;
					}
				}
			}
		}
		// With no lights left, no adapter is set. getSelectedItem then yields null, and onCreate
		// shows the "all lights added" dialog.
		if (lightList.size() > 0) {
			LightSpinnerAdapter spinnerAdapter = new LightSpinnerAdapter(lightList,
			                                                             getLayoutInflater());
			lightSpinner.setAdapter(spinnerAdapter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this call comes ahead
		// of setContentView.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		// Set up Action Bar
		final ActionBar actionBar = getActionBar();
		actionBar.setTitle("Light Control");
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Initialize the global state.
		this.globalState = ((GlobalState)this.getApplication());
		// Writes the static field through the instance, replacing whatever an earlier instance
		// stored.
		this.databaseHelper = globalState.getDatabaseHelper();
		setContentView(R.layout.activity_color_control);
		Bundle extras = getIntent().getExtras();
		selectedPreset = this.databaseHelper.databaseHelperPreset.getPreset(extras
			.getInt("PresetID"));
		this.lightsToBeSaved = new ArrayList<Light>();
		lightsNotInPreset = new ArrayList<Light>();
		// Starts from all-zero channels, so add mode opens at zero on every bar until the user
		// changes them.
		colorController = new StandardColorAdjustController(new LightColor(0,
		                                                                   0,
		                                                                   0,
		                                                                   0,
		                                                                   100));
		// A ZoneID of 0 or more means editing an existing entry; any negative value means adding a
		// light.
		if (extras.getInt("ZoneID") >= 0) {
			// Edit a current light in a design
			selectedLight =
				this.databaseHelper.databaseHelperLight.getLight(
					extras.getInt("ZoneID")
				);
			// ZoneInPresetPosition indexes selectedPreset.lightsInPreset; it is not a database id.
			selectedLightInPreset =
				selectedPreset.lightsInPreset.get(extras.getInt(
					"ZoneInPresetPosition"
				));
			// The stored color is loaded before the UI is built, so the seek bars, labels and
			// preview first show this entry's color.
			colorController.updateRed(selectedLightInPreset.red);
			colorController.updateGreen(selectedLightInPreset.green);
			colorController.updateBlue(selectedLightInPreset.blue);
			colorController.updateWhite(selectedLightInPreset.white);
			addNewLightSelected = false;
		} else {
			// Add a new light to the design
			addNewLightSelected = true;
		}

		// Load all lights from database and collect those not in the preset
		this.allLights = this.databaseHelper.databaseHelperLight.getAllLights(
			1
		);
		// Membership here is matched by light id. The spinner filter in loadLightSpinnerData
		// matches by address, so the two lists can differ.
		int lightsInPresetCount = selectedPreset.lightsInPreset.size();
		boolean isInPreset;
		for (int i = 0; i < allLights.size(); i++) {
			isInPreset = false;
			for (int p = 0; p < lightsInPresetCount; p++) {
				if (allLights.get(i).id ==
					selectedPreset.lightsInPreset.get(p).lightRef.id) {
					isInPreset = true;
					break;
				}
			}
			if (!isInPreset) {
				lightsNotInPreset.add(allLights.get(i));
			}
		}

		// Set up the UI
		setUpLightSelectionSpinner();
		// This runs after the spinner is set up so that selectedLight is known. It must run before
		// the bottom-row buttons, whose handlers read the seek-bar-driven controller.
		setUpColorSelectionUI();
		setUpBottomRowButtons();

		// Only add mode can reach an empty list; the dialog's OK closes the activity.
		if (lightList.size() < 1) {
			showConfirmDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the options menu each time the activity comes to the foreground.
		this.invalidateOptionsMenu();
	}

	/**
	 * This dialog allows the user to enter the value directly rather then on the seek bar.
	 */
	private void redTextOnClick() {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setTitle("Change Red Value")
		        .setMessage("Enter a value for Red 1 - 1023")
				.setView(input)
		        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog,
			                            int whichButton) {

				        String inputString = input.getText().toString();
				        int inputRed;
				        if (inputString.length() > 0) {
					        try {
						        inputRed = Integer.parseInt(inputString);
					        } catch (NumberFormatException e) {
						        inputRed = Integer.MAX_VALUE; // more digits than an int holds: out of range
					        }
				        } else {
					        inputRed = Integer.parseInt(redTextValue.getText()
					                                                .toString());
				        }
				        if (inputRed >= 0 && inputRed <= redMax) {
					        redTextValue.setText(Integer.toString(inputRed));
					        redSeekBar.setProgress(inputRed);
				        }
			        }
		        })
		        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog,
			                            int whichButton) {
			        }
		        });
		AlertDialog dialog = dlgAlert.create();
		dialog.show();
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog,
		                                                                    this);
		dialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
	}

	/**
	 * Writes the current adjusted color to every light in selectLights. Lights whose address
	 * already has an entry in the preset get that entry updated; the rest get new entries. The
	 * activity then finishes.
	 */
	private void save(List<Light> selectLights) {
		// Set a hashmap to bridge lights between the selected list and the
		// current list.
		List<Light> newLights           = new ArrayList<Light>();
		List<LightInPreset> lightsToSave = new ArrayList<LightInPreset>();
		ArrayList<LightInPreset> allValues =
			databaseHelper.databaseHelperLightInPreset.getAllLightsInPreset(
					selectedPreset.id,
					selectedPreset
			);


		// Maps each address to its position in the database list. If two entries share an address,
		// the later position overwrites the earlier one.
		HashMap<String,Integer> positionByAddress = new HashMap<String,Integer>();
		for (int i = 0; i < allValues.size(); i++) {
			positionByAddress.put(allValues.get(i).lightRef.address, i);
		}

		// Replace old lights
		for (Light l : selectLights) {
			// Lookup is by exact address here, unlike the substring match used to fill the
			// spinner.
			if (positionByAddress.containsKey(l.address)) {
				// Get light from preset that is in the map
				lightsToSave.add(selectedPreset.lightsInPreset.get(positionByAddress.get(
						l.address
				)));
			} else {
				newLights.add(l);
			}
		}
		for (LightInPreset lp : lightsToSave) {
			lp.red = colorController.getAdjustedRed();
			lp.green = colorController.getAdjustedGreen();
			lp.blue = colorController.getAdjustedBlue();
			lp.white = colorController.getAdjustedWhite();
			// Clears sceneHasBeenSet on each entry whose color is rewritten.
			lp.sceneHasBeenSet = false;
			databaseHelper.databaseHelperLightInPreset.updateLightInPreset(
				lp
			);
		}
		// Add all new lights to the selected preset
		for (Light l : newLights) {
			// The id of -1 is passed for a row that addLightInPreset inserts as new.
			LightInPreset lip = new LightInPreset(
				-1,
				l,
				selectedPreset,
				colorController.getAdjustedRed(),
				colorController.getAdjustedGreen(),
				colorController.getAdjustedBlue(),
				colorController.getAdjustedWhite()
			);
			databaseHelper.databaseHelperLightInPreset.addLightInPreset(lip);
		}
		// Runs only after every update and insert call, so the activity closes once the writes
		// have been issued.
		finish();
	}

	private void setUpBottomRowButtons() {
		((Button) findViewById(R.id.button_send))
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the adjusted color to the selected light's address, along with the
					// pass key stored in shared preferences. Nothing is saved to the database.
					globalState
							.getBluetoothConnectionManager()
							.getBluetoothController()
							.getCurrentCommandSet()
							.writeColorToBluetooth(colorController.getAdjustedLightColor(),
									selectedLight.address,
									SharedPreferencesHelper.getLightPassKey(ActivityDesignLightEdit.this),
									v.getContext()
							);
				}
			});

		((Button) findViewById(R.id.button_save))
				.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  // Translate the selected light to a light in the
					  // lightsNotInPreset array and remove it from that array
					  // and add to the lightsToBeSaved array.
					  Light removeLight = null;
					  // Moves the selected light, matched by id, from the pending list to the save
					  // list. In edit mode the edited light is in the preset, so no entry matches
					  // and both lists stay as they are.
					  for (Light l : lightsNotInPreset) {
						  if (l.id == selectedLight.id) {
							  removeLight = l;
							  lightsNotInPreset.remove(removeLight);
							  lightsToBeSaved.add(removeLight);
							  // Leaving the for-each right after the removal keeps its iterator
							  // from advancing over a list that has just changed.
							  break;
						  }
					  }

					  // The extra prompt appears only in add mode and only while other lights
					  // outside the preset remain. Otherwise just the selected light is saved.
					  if (selectedLightInPreset == null && lightsNotInPreset.size() > 0) {
						  // New light and other lights remain: offer to apply
						  // the color to them as well.
						  showSaveColorToMultipleLightsDialog();
					  } else {
						  // All other instances that call save need to have a
						  // list created and passed into them.
						  List<Light> list = new ArrayList<Light>();
						  list.add(selectedLight);
						  save(list);
					  }
				  }
				});

		((Button) findViewById(R.id.button_favorites))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showFavoritesMenuDialog();
					}
				});

		((Button) findViewById(R.id.button_Locate))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends a locate command to the selected light's address; the color is not
						// used.
						globalState
								.getBluetoothConnectionManager()
								.getBluetoothController()
								.getCurrentCommandSet()
								.writeLocateToBluetooth(selectedLight.address);
					}
				});
	}

	/**
	 * Binds each color row, seek bar and label, then builds the preview. The seek bars get their
	 * starting positions before their listeners are attached.
	 */
	private void setUpColorSelectionUI() {

		((LinearLayout) findViewById(R.id.red_bar))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						redTextOnClick();
					}
				});
		this.redSeekBar = (SeekBar) findViewById(R.id.seekBarRed);
		redSeekBar.setMax(redMax);
		this.redTextValue = ((TextView) findViewById(R.id.textView_redValue));
		this.redText = (TextView) findViewById(R.id.textView_red);

		((LinearLayout) findViewById(R.id.green_bar))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						greenTextOnClick();
					}
				});

		this.greenSeekBar = (SeekBar) findViewById(R.id.seekBarGreen);
		greenSeekBar.setMax(greenMax);
		this.greenTextValue = (TextView) findViewById(R.id.textView_greenValue);
		this.greenText = (TextView) findViewById(R.id.textView_green);


		((LinearLayout) findViewById(R.id.blue_bar))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						blueTextOnClick();
					}
				});
		this.blueSeekBar = (SeekBar) findViewById(R.id.seekBarBlue);
		blueSeekBar.setMax(blueMax);
		this.blueTextValue = (TextView) findViewById(R.id.textView_blueValue);
		this.blueText = (TextView) findViewById(R.id.textView_blue);

		((LinearLayout) findViewById(R.id.white_bar))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						whiteTextOnClick();
					}
				});
		this.whiteSeekBar = (SeekBar) findViewById(R.id.seekBarWhite);
		whiteSeekBar.setMax(whiteMax);
		this.whiteTextValue = (TextView) findViewById(R.id.textView_whiteValue);
		// For a light configuration of "RGB" (any letter case), the white bar is disabled and
		// hidden. Its value label is still updated.
		if(SharedPreferencesHelper.getLightConfiguration(this).equalsIgnoreCase("RGB"))
		{whiteSeekBar.setEnabled(false); whiteSeekBar.setVisibility(View.GONE);}
		FrameLayout colorCanvasLayout = (FrameLayout) findViewById(R.id
		                                                                  .colorcanvas);
		// The preview starts from the controller's current adjusted values, so in edit mode it
		// shows the stored color.
		currentColorView =
				new ColorPreviewCreator(ActivityDesignLightEdit.this,
				                        colorController.getAdjustedRed(),
				                        colorController.getAdjustedGreen(),
				                        colorController.getAdjustedBlue(),
				                        colorController.getAdjustedWhite(),
				                        100);

		// Bar positions are set while no listener is attached, so the controller is not rewritten
		// from bar values. Text and preview are then refreshed explicitly, after the preview view
		// has been added.
		updateUISeekBarsWithColorControllerAdjusters();
		setUpSeekBarEventListeners();
		colorCanvasLayout.addView(currentColorView);
		updateUITextWithColorControllerAdjusters();
		updateColorViewWithColorControllerAdjusters();
	}

	/**
	 * Each listener converts the bar position into a channel value with getColorFromBarValue,
	 * stores it in colorController, and refreshes the labels and preview. The listeners also fire
	 * for programmatic setProgress calls, such as those from the typed dialogs and favorites.
	 */
	private void setUpSeekBarEventListeners() {
		redSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar,
			                              int seekBarProgress,
			                              boolean fromUser) {

				// The parameter is reused to hold the converted color value, not the raw bar
				// position.
				seekBarProgress = colorController.getColorFromBarValue(seekBarProgress);
				colorController.updateRed(seekBarProgress);
				updateUITextWithColorControllerAdjusters();
				updateColorViewWithColorControllerAdjusters();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		blueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar,
			                              int seekBarProgress,
			                              boolean fromUser) {

				seekBarProgress = colorController.getColorFromBarValue(seekBarProgress);
				colorController.updateBlue(seekBarProgress);
				updateUITextWithColorControllerAdjusters();
				updateColorViewWithColorControllerAdjusters();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		greenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar,
			                              int seekBarProgress,
			                              boolean fromUser) {

				seekBarProgress = colorController.getColorFromBarValue(seekBarProgress);
				colorController.updateGreen(seekBarProgress);
				updateUITextWithColorControllerAdjusters();
				updateColorViewWithColorControllerAdjusters();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		whiteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar,
			                              int seekBarProgress,
			                              boolean fromUser) {

				seekBarProgress = colorController.getColorFromBarValue(seekBarProgress);
				colorController.updateWhite(seekBarProgress);
				updateUITextWithColorControllerAdjusters();
				updateColorViewWithColorControllerAdjusters();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

	}

	/**
	 * Sets up and populates the light selection spinner
	 */
	private void setUpLightSelectionSpinner() {
		// The listener is attached before the adapter is set, so the spinner's first selection is
		// also reported to it.
		this.lightSpinner = (Spinner) findViewById(R.id.lightSelection);
		lightSpinner.setOnItemSelectedListener(new LightSelectorListener());
		loadLightSpinnerData();
		// Exactly one choice (always the case in edit mode) locks the spinner; an empty list
		// leaves it enabled.
		if (lightList.size() < 2 && lightList.size() > 0) {
			lightSpinner.setEnabled(false);
		}
		// Read directly from the spinner because the selection callback may not have been
		// delivered yet. It is null when no adapter was set.
		this.selectedLight = (Light) lightSpinner.getSelectedItem();
	}

	/**
	 * Prompts the user to confirm their desire to delete a favorite
	 */
	private void showConfirmDeleteFavoritesDialog(final Favorite
			                                              favoriteToBeDeleted) {
		// Both buttons reopen the favorites list, so after a delete the list is rebuilt from the
		// database without the removed entry.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete Favorite")
		       .setMessage("Delete Favorite : " + favoriteToBeDeleted.name + " ?")
		       .setIcon(android.R.drawable.ic_dialog_alert)
		       .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog,
			                           int which) {

				       // Delete the favorite
				       databaseHelper.deleteFavorite(favoriteToBeDeleted);
				       showSelectFavoriteDialog();
			       }
		       })

		       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog,
			                           int whichButton) {

				       showSelectFavoriteDialog();
			       }
		       });

		AlertDialog dialog = builder.create();
		dialog.show();
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog,
		                                                                    this);
	}

	/**
	 * Has a single visible OK button, which closes the activity. The negative button exists only
	 * to be hidden below.
	 */
	private void showConfirmDialog() {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setTitle("Designs")
		        .setMessage("All lights have been added to this Design. To edit " +
			                    "lights in your Design, select them from the list.")
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog,
			                            int whichButton) {
				        finish();
			        }
		        })
		        .setNegativeButton("-->Negative Button<--", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog,
			                            int whichButton) {
			        }
		        });
		AlertDialog dialog = dlgAlert.create();
		dialog.show();
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog,
		                                                                    this);
		// Hidden after show(), when the button exists, so only OK remains.
		dialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
	}

	/**
	 * Displays the favorites menu.
	 */
	private void showFavoritesMenuDialog() {
		// Routes to one of two flows: choosing a saved favorite (positive) or saving the current
		// color as a new one (negative).
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Favorite Colors")
		       .setIcon(android.R.drawable.ic_menu_save)
		       .setPositiveButton("Select Favorite", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int whichButton) {
				       showSelectFavoriteDialog();
			       }
		       })
		       .setNegativeButton("Save Current Color to Favorites", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int whichButton) {
				       showSaveNewFavoriteDialog();
			       }
		       });
		AlertDialog dialog = builder.create();
		dialog.show();
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog,
		                                                                    this);
	}

	/**
	 * This will be used to display a list of all of the lights to a the user
	 */
	private void showListOfLightsDialog() {
		// Shows lightsNotInPreset as a checkbox list. Confirming saves everything in
		// lightsToBeSaved, which already holds the light moved there by the Save button.
		ListOfLightsDialogFactory.buildWithLights(
			"Select Lights",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Add and create new lightInPresets for all selected lights.
					// Insert the new lightInPreset into the database.
					save(lightsToBeSaved);
				}
			},
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
				                        View v,
				                        int position,
				                        long id) {

					// Grab the light that was just clicked.
					CheckedTextView checkedItem = (CheckedTextView) v;
					// Grab the associated light from the lightsNotInPreset array
					Light light = lightsNotInPreset.get(position);
					// The checked state is read after the click has toggled it, so checked means
					// the light was just selected.
					if (checkedItem.isChecked()) {
						// The item is now checked and our responsibilty is to
						// add it to our array.
						lightsToBeSaved.add(light);
					} else {
						// The item is now unChecked and our responsibilty is
						// to remove it to our array.
						if (lightsToBeSaved.contains(light)) {
							// remove(Object) drops the first matching entry.
							lightsToBeSaved.remove(light);
						}
					}
				}
			},
			new LightListViewWithCheckBoxAdapter(
				this,
				R.layout.light_in_preset_checked_list_view_item,
				lightsNotInPreset
			),
			this
		);
	}

	// Called only from the save button.
	// When accepted shows showListOfLightsDialog().
	// If declined, apply color to current light.
	private void showSaveColorToMultipleLightsDialog() {
		// Reached only when adding a light while other lights outside the preset remain.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Save")
		       .setIcon(android.R.drawable.ic_menu_save)
		       .setMessage("Apply this color to any additional lights?")
		       .setPositiveButton("OK",
		                          new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int whichButton) {
				       showListOfLightsDialog();
			       }
		       })
		       .setNegativeButton("No Thanks",
		                          new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int whichButton) {
				       // Apply the new edits to the current light.
				       List<Light> list = new ArrayList<Light>();
				       // Declining saves only the selected light, even though lightsToBeSaved also
				       // holds it.
				       list.add(selectedLight);
				       save(list);
			       }
		       });
		AlertDialog dialog = builder.create();
		dialog.show();
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog,
		                                                                    this);
	}

	/**
	 * Builds and Displays the dialog requesting the user to enter information to save the current color to favorites.
	 */
	private void showSaveNewFavoriteDialog() {
		// Saves the current color as a named favorite; Cancel does nothing.
		SingleEditTextDialog.build(
			"New Favorite",
			"Save",
			new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog,
			                      int whichButton) {

				  // [ Save / OK ] button - triggered after values have been entered.
				  // Get name from EditText
				  EditText editTextName =
				  		(EditText) ((Dialog) dialog).findViewById(R.id.name);
				  String name = editTextName.getText().toString();
				  // Reads the controller's currentColor fields directly rather than the
				  // getAdjusted values that Send and Save use.
				  int newred =
				  		ActivityDesignLightEdit.this.colorController.currentColor.red;
				  int newgreen =
				  		ActivityDesignLightEdit.this.colorController.currentColor.green;
				  int newblue =
				  		ActivityDesignLightEdit.this.colorController.currentColor.blue;
				  int newwhite =
				  		ActivityDesignLightEdit.this.colorController.currentColor.white;
				  // Save the favorite
				  Favorite favorite = new Favorite(
					  -1,
					  name,
					  newred,
					  newgreen,
					  newblue,
					  newwhite
				  );
				  databaseHelper.addFavorite(favorite);
			  }
			},
			"Cancel",
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {}
			},
			this
		);
	}

	/**
	 * Displays the dialog that allows the user to select a favorite color.
	 * Selecting a favorite color will change the color of the currently selected bulb and UI.
	 * Favorite adapter helps fill out the favorite alert dialog.
	 * When a color in the favorite is long pressed - shows the delete favorite dialog.
	 */
	private void showSelectFavoriteDialog() {
		// Reloads favorites from the database each time, so reopening after a delete shows the
		// current list.
		ArrayList<Favorite> favoritesList = databaseHelper.getAllFavorites();
		final FavoriteListViewAdapter favoriteAdapter =
			new FavoriteListViewAdapter(
					this,
				R.layout.favorite_color_list_item,
				favoritesList
			);
		AlertDialog.Builder dlgAlertF = new AlertDialog.Builder(this);
		dlgAlertF.setTitle("Favorites")
		         .setIcon(android.R.drawable.btn_star)
				 .setAdapter(favoriteAdapter, null);
		final AlertDialog dialog = dlgAlertF.create();
		dialog.getListView().setItemsCanFocus(false);
		dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
		// Setup what to do when an element is clicked on the ListView.
		dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
			                        View v,
			                        int position,
			                        long id) {

				// The item is taken from the adapter at that position, so it is the favorite that
				// was drawn in that row.
				Favorite favorite = (Favorite) parent.getItemAtPosition(position);
				colorController.updateRed(favorite.red);
				colorController.updateGreen(favorite.green);
				colorController.updateBlue(favorite.blue);
				colorController.updateWhite(favorite.white);
				// Only the seek bars are moved here; their change listeners then rewrite the
				// controller from the bar values and refresh the labels and preview.
				updateUISeekBarsWithColorControllerAdjusters();
				dialog.dismiss();
			}
		});
		// Setup Delete Favorites Dialog once clicked and held on.
		dialog.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
			                               View v,
			                               int position,
			                               long id) {

				// Returning true consumes the long press, so the item click that applies the
				// favorite does not also fire.
				Favorite favoriteToBeDeleted = (Favorite) parent.getItemAtPosition(position);
				showConfirmDeleteFavoritesDialog(favoriteToBeDeleted);
				return true;
			}
		});
		dialog.show();
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
	}

	/**
	 * Incoming Bluetooth data is ignored on this screen.
	 */
	@Override
	public void parseData(String data) {
	}

	/**
	 * Same flow as the blue dialog, applied to whiteTextValue, whiteSeekBar and whiteMax. It is
	 * reachable even when the white bar is hidden for RGB lights.
	 */
	private void whiteTextOnClick() {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setTitle("Change White Value")
				.setMessage("Enter a value for White 1 - 1023")
				.setView(input)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int whichButton) {

						String inputString = input.getText().toString();
						int inputWhite;
						if (inputString.length() > 0) {
							try {
								inputWhite = Integer.parseInt(inputString);
							} catch (NumberFormatException e) {
								inputWhite = Integer.MAX_VALUE; // more digits than an int holds: out of range
							}
						} else {
							inputWhite = Integer.parseInt(whiteTextValue.getText()
									.toString());
						}
						if (inputWhite >= 0 && inputWhite <= whiteMax) {
							whiteTextValue.setText(Integer.toString(inputWhite));
							whiteSeekBar.setProgress(inputWhite);
						}

					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int whichButton) {

					}
				});
		AlertDialog dialog = dlgAlert.create();
		dialog.show();
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog,
				this);
		dialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
	}

	/**
	 * Converts each adjusted channel back to a bar position. A changed position fires that bar's
	 * listener, which stores the converted value in the controller again.
	 */
	private void updateUISeekBarsWithColorControllerAdjusters() {
		redSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedRed()));
		greenSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedGreen()));
		blueSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedBlue()));
		whiteSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedWhite()));
	}

	private void updateUITextWithColorControllerAdjusters() {
		int currentRed = colorController.getAdjustedRed();
		redTextValue.setText(Integer.toString(currentRed));
		// The label tint fades from white toward pure red as the value rises. For example, 0 gives
		// rgb(255,255,255), 512 gives 512/4 = 128 and so rgb(255,127,127), and 1023 gives 1023/4 =
		// 255 and so rgb(255,0,0). Math.min keeps the result at 0 or above for values over 1023.
		redTextValue.setTextColor(Color.rgb(
				255, 255 - Math.min(currentRed/4, 255), 255 - Math.min(currentRed/4, 255)
		));
		redText.setTextColor(Color.rgb(
				255, 255 - Math.min(currentRed/4, 255), 255 - Math.min(currentRed/4, 255)
		));

		int currentGreen = colorController.getAdjustedGreen();
		greenTextValue.setText(Integer.toString(currentGreen));
		// Same scale as red, with green held at 255. For example, 512 gives rgb(127,255,127).
		greenTextValue.setTextColor(Color.rgb(
				255 - Math.min(currentGreen/4, 255), 255, 255 -
						Math.min(currentGreen/4, 255)
		));
		greenText.setTextColor(Color.rgb(
				255 - Math.min(currentGreen/4, 255), 255, 255 -
						Math.min(currentGreen/4, 255)
		));

		int currentBlue = colorController.getAdjustedBlue();
		blueTextValue.setText(Integer.toString(currentBlue));
		// Same scale, with blue held at 255. For example, 1023 gives rgb(0,0,255).
		blueTextValue.setTextColor(Color.rgb(
				255 - Math.min(currentBlue/4, 255), 255 - Math.min(currentBlue/4, 255),
				255
		));
		blueText.setTextColor(Color.rgb(
				255 - Math.min(currentBlue/4, 255), 255 - Math.min(currentBlue/4, 255),
				255
		));

		// White gets a number but no tint.
		int currentWhite = colorController.getAdjustedWhite();
		whiteTextValue.setText(Integer.toString(currentWhite));

	}

	private void updateColorViewWithColorControllerAdjusters() {
		currentColorView.updateRed(colorController.getAdjustedRed());
		currentColorView.updateGreen(colorController.getAdjustedGreen());
		currentColorView.updateBlue(colorController.getAdjustedBlue());
		// White alone is divided by 4 before it reaches the preview; for example, 1023 becomes
		// 255, while red, green and blue are passed unchanged.
		currentColorView.updateWhite(colorController.getAdjustedWhite()/4);
	}
}
