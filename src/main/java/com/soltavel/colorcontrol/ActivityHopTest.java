/*
 * Screen for picking an RGBW color with four seek bars and sending it to a chosen light or light
 * zone. onCreate builds the target spinner first, then the color UI, then binds the bottom
 * buttons, because the buttons read the spinner's default target. Each slider change goes through
 * the shared StandardColorAdjustController, and the text values and preview are redrawn from its
 * adjusted values. Favorites can be saved, picked or deleted through a chain of dialogs that read
 * and write the database. Choosing another spinner entry rebinds the send and locate buttons for
 * that target.
 */
package com.soltavel.colorcontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soltavel.colorcontrol.adapters.ColorControlSpinnerAdapter;
import com.soltavel.colorcontrol.adapters.FavoriteListViewAdapter;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.colorcontrollers.StandardColorAdjustController;
import com.soltavel.colorcontrol.databaseobjects.ColorableObject;
import com.soltavel.colorcontrol.databaseobjects.Favorite;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dialogs.AlertDialogOptions;
import com.soltavel.colorcontrol.dialogs.SingleEditTextDialog;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;
import com.soltavel.colorcontrol.zones.ActivityUpdateZoneColor;

import java.util.ArrayList;

public class ActivityHopTest extends BluetoothActivity
{
	/**
	 * Static, but reassigned from the application's GlobalState on every onCreate, so it always
	 * matches the current application instance.
	 */
	private static DatabaseHelper databaseHelper;
	private GlobalState globalState;

	// UI Elements
	private SeekBar redSeekBar;
	private SeekBar greenSeekBar;
	private SeekBar blueSeekBar;
	private SeekBar whiteSeekBar;

	private TextView redTextValue;
	private TextView greenTextValue;
	private TextView blueTextValue;
	private TextView whiteTextValue;
	private TextView redText;
	private TextView greenText;
	private TextView blueText;

	// Contains all the color adjustment controllers
	private StandardColorAdjustController colorController;

	/**
	 * Preview view added to the color canvas; redrawn from the controller after every seek bar
	 * change.
	 */
	private ColorPreviewCreator currentColorView;
	/**
	 * Target of the send and locate buttons; starts as the synthetic "All" light and is replaced
	 * on each spinner selection.
	 */
	private ColorableObject selectedColorableObject;
	/**
	 * Backing list for the spinner, so a spinner position is also an index into this list.
	 */
	private ArrayList<ColorableObject> colorableObjects;

	private Spinner colorableObjectsSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		globalState = (GlobalState)getApplication();
		databaseHelper = globalState.getDatabaseHelper();
		setContentView(R.layout.activity_color_control);

		getActionBar().setTitle("Hop Test");

		// Initialize objects
		colorController = new StandardColorAdjustController(new LightColor(0, 0, 0, 0, 100 ));
		// Must run before configureBottomRowButtons, which dereferences selectedColorableObject,
		// and that field is only set here.
		setUpLightSelectionSpinner();
		// Assigns the seek bar and text fields that the seek bar listeners and the favorites
		// dialogs use later.
		setUpColorSelectionUI();

		configureBottomRowButtons();

		Button btnSave = (Button)findViewById(R.id.button_save);
		// Greyed out by hand as well, since disabling alone doesn't change the button's text
		// color.
		btnSave.setEnabled(false);
		btnSave.setTextColor(getResources().getColor(R.color.greyed_out_text));

		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showFeatureNotAvailable();
			}
		});
	} // End of onCreate();

	// Create dialog to change the color by text
	private void textOnClick(String colorToChange, final int maxValue, final TextView colorText, final SeekBar colorSeekBar)
	{
	    final EditText input = new EditText(this);
	    input.setInputType(InputType.TYPE_CLASS_NUMBER);

	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);

	    builder.setTitle("Change " + colorToChange + " Value")
	            .setMessage("Enter a value for " + colorToChange + " 1 - " + maxValue)
	            .setView(input)
	            .setPositiveButton("Ok", new DialogInterface.OnClickListener()
	            {
	                @Override
	                public void onClick(DialogInterface dialog, int which)
	                {
	                	// Get text from user input
	            		int tempValue;
	                	// An empty field keeps the value already shown, so pressing Ok without
	                	// typing changes nothing.
	                	String inputText = input.getText().toString();

	                	// If nothing was entered, fall back to the currently shown value
	                	if (inputText.length() > 0)
	                	{
	                		try {
	                			tempValue = Integer.parseInt(inputText);
	                		} catch (NumberFormatException e) {
	                			// Example: "99999999999" overflows an int, becomes
	                			// Integer.MAX_VALUE and then fails the range check below, so the
	                			// dialog closes without changes.
	                			tempValue = Integer.MAX_VALUE; // more digits than an int holds: out of range
	                		}
	                	}
	                	else
	                	{
	                		tempValue = Integer.parseInt(colorText.getText().toString());
	                	}

	                	// Converted before the range check; the result is only used when the value
	                	// is in range.
	                	int progressValue = colorController.getBarValueFromColor(tempValue);

	                	// Accepts 0 through maxValue; for example 512 with maxValue 1023 passes,
	                	// 2000 is silently ignored.
	                	if (tempValue >= 0 && tempValue <= maxValue)
	                	{
	                		colorText.setText(Integer.toString(tempValue));
	                		// If the bar's progress actually changes, onProgressChanged runs and
	                		// rewrites this text from the controller's adjusted value.
	                		colorSeekBar.setProgress(progressValue);
	                	}
	                }
	            })
	            .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
	            {
	                @Override
	                public void onClick(DialogInterface dialog, int which)
	                {
	                    // Do nothing
	                }
	            });

	    AlertDialog dialog = builder.create();
	    dialog.show();
	    // Runs after show(), when the dialog's views have been created.
	    AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
	} // End of textOnClick()


	/**
	 * Called once from onCreate and again on every spinner selection. Each call replaces the
	 * earlier click listeners, so button behavior always matches the current
	 * selectedColorableObject.
	 */
	private void configureBottomRowButtons()
	{
		Button sendButton = (Button)findViewById(R.id.button_send);
		Button favoritesButton = (Button)findViewById(R.id.button_favorites);
		Button locateButton = (Button)findViewById(R.id.button_Locate);

		if (selectedColorableObject.isLightZone())
		{
			sendButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Cast is safe here because this branch is only set up when the selection is a
					// light zone.
					final LightZone lightZone = (LightZone)selectedColorableObject;
					Intent i = new Intent(ActivityHopTest.this, ActivityUpdateZoneColor.class);

					// The color and light type go into the Intent as Gson JSON strings, so the
					// receiving activity has to parse them back with Gson.
					i.putExtra("zone", lightZone.getId());
					i.putExtra("colorCode", new Gson().toJson(colorController.getAdjustedLightColor()));
					i.putExtra("lightType", new Gson().toJson(Light.LightType.RGBW));

					startActivity(i);
				}
			});

			// Zones can't be located, so the locate button is disabled while a zone is selected.
			locateButton.setEnabled((false));
		}
		else
		{
			final Light light = (Light)selectedColorableObject;
			// Re-enabled here because a previous zone selection may have disabled it.
			locateButton.setEnabled(true);

			sendButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(!light.isLightZone())
					{
						int lightId = light.id;
					}
				}
			});
		}

		locateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The cast holds in practice because the button is only enabled while a Light is
				// selected.
				Light light = (Light)selectedColorableObject;
				// -2 is the id of the "All" entry
				if(!light.isLightZone() && light.id != -2)
				{
					// Sends the locate command for this light's address through the current
					// Bluetooth command set.
					globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet().writeLocateToBluetooth(light.address);
				}
			}
		});

		favoritesButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showFavoritesMenuDialog();
			}
		});
	} // end of configureBottomRowButtons()


	/**
	 * Binds the four color rows. Tapping a row opens the numeric entry dialog for it with a
	 * maximum of 1023. The row listeners read the seek bar and text fields only when clicked, so
	 * assigning those fields later in this method is fine.
	 */
	private void setUpColorSelectionUI()
	{
		LinearLayout redBar = (LinearLayout)findViewById(R.id.red_bar);

		redBar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				textOnClick("Red", 1023, redTextValue, redSeekBar);
			}
		});

		redSeekBar = (SeekBar)findViewById(R.id.seekBarRed);
		// All four bars use the range 0 to 1023, which matches the maxValue passed to textOnClick
		// for each channel.
		redSeekBar.setMax(1023);

		redTextValue = (TextView)findViewById(R.id.textView_redValue);
		redText = (TextView)findViewById(R.id.textView_red);

		LinearLayout greenBar = (LinearLayout)findViewById(R.id.green_bar);

		greenBar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				textOnClick("Green", 1023, greenTextValue, greenSeekBar);
			}
		});

		greenSeekBar = (SeekBar)findViewById(R.id.seekBarGreen);
		greenSeekBar.setMax(1023);

		greenTextValue = (TextView)findViewById(R.id.textView_greenValue);
		greenText = (TextView)findViewById(R.id.textView_green);

		LinearLayout blueBar = (LinearLayout)findViewById(R.id.blue_bar);

		blueBar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				textOnClick("Blue", 1023, blueTextValue, blueSeekBar);
			}
		});

		blueSeekBar = (SeekBar)findViewById(R.id.seekBarBlue);
		blueSeekBar.setMax(1023);

		blueTextValue = (TextView)findViewById(R.id.textView_blueValue);
		blueText = (TextView)findViewById(R.id.textView_blue);

		LinearLayout whiteBar = (LinearLayout)findViewById(R.id.white_bar);

		whiteBar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				textOnClick("White", 1023, whiteTextValue, whiteSeekBar);
			}
		});

		whiteSeekBar = (SeekBar)findViewById(R.id.seekBarWhite);
		whiteSeekBar.setMax(1023);
		whiteTextValue = (TextView)findViewById(R.id.textView_whiteValue);

		// Hide White when in RGB mode
		String lightConfiguration = SharedPreferencesHelper.getLightConfiguration(ActivityHopTest.this);
		// Only an RGB configuration hides the white controls; any other stored value leaves them
		// shown.
		if (lightConfiguration.equalsIgnoreCase(SharedPreferencesHelper.RGB))
		{
			whiteSeekBar.setEnabled(false);
			whiteSeekBar.setVisibility(View.GONE);

			whiteBar.setEnabled(false);
			whiteBar.setVisibility(View.GONE);
		}

		// Adds the preview of the color to the UI
		FrameLayout colorCanvas = (FrameLayout)findViewById(R.id.colorcanvas);

		// Starts from the controller's adjusted values for a black color, since the controller was
		// built with all channels at 0.
		currentColorView = new ColorPreviewCreator(this,
			colorController.getAdjustedRed(),
			colorController.getAdjustedGreen(),
			colorController.getAdjustedBlue(),
			colorController.getAdjustedWhite(),
			100
		);

		colorCanvas.addView(currentColorView);

		// Attach listeners to the four seek bars
		setUpSeekBarEventListeners();
	} // end of setUpColorSelectionUI()


	/**
	 * All four listeners run the same sequence: convert the bar progress to a color value, store
	 * it in the controller, then redraw the text and preview. They also fire when setProgress is
	 * called from code, for example when a favorite is applied.
	 */
	private void setUpSeekBarEventListeners()
	{
		redSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				int newRed = colorController.getColorFromBarValue(progress);

				colorController.updateRed(newRed);
				updateUITextWithColorControllerAdjusters();
				updateColorViewWithColorControllerAdjusters();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});

		blueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				int newBlue = colorController.getColorFromBarValue(progress);

				colorController.updateBlue(newBlue);
				updateUITextWithColorControllerAdjusters();
				updateColorViewWithColorControllerAdjusters();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});


		greenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				int newGreen = colorController.getColorFromBarValue(progress);
				colorController.updateGreen(newGreen);
				updateUITextWithColorControllerAdjusters();
				updateColorViewWithColorControllerAdjusters();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});

		whiteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				int newWhite = colorController.getColorFromBarValue(progress);

				colorController.updateWhite(newWhite);
				updateUITextWithColorControllerAdjusters();
				updateColorViewWithColorControllerAdjusters();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
	}


	// Create and populate the spinner that selects which light/group to send to
	private void setUpLightSelectionSpinner()
	{
		// Builds the target list in a fixed order: the "All" entry at index 0, then all groups,
		// then RGBW lights sorted by name.
		colorableObjectsSpinner = (Spinner)findViewById(R.id.lightSelection);

		// Android also reports the spinner's initial selection to this listener, which calls
		// configureBottomRowButtons again for index 0.
		colorableObjectsSpinner.setOnItemSelectedListener(new LightSelectorListener());

		colorableObjects = new ArrayList<ColorableObject>();
		// Default target; the same object is stored at index 0, so selecting position 0 restores
		// it.
		selectedColorableObject = new Light(-2, "All", "", 0L, 0, 0);
		colorableObjects.add(0, selectedColorableObject);
		colorableObjects.addAll(databaseHelper.getAllGroups());

		colorableObjects.addAll(databaseHelper.databaseHelperLight.getAllLightsOfType(DatabaseHelper.SORT_LIGHT_NAME, Light.LightType.RGBW));

		ColorControlSpinnerAdapter spinnerAdapter = new ColorControlSpinnerAdapter(colorableObjects,
			getLayoutInflater());

		colorableObjectsSpinner.setAdapter(spinnerAdapter);
	} // End of setUpLightSelectionSpinner()


	/**
	 * Deleting or cancelling both reopen the favorites list, so the user always lands back there.
	 * The list is reloaded from the database, so a deleted entry no longer appears.
	 */
	private void showConfirmDeleteFavoritesDialog(final Favorite favoriteToBeDeleted)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete Favorite").setMessage("Delete Favorite : " + favoriteToBeDeleted.name + " ?").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Delete",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						databaseHelper.deleteFavorite(favoriteToBeDeleted);
						showSelectFavoriteDialog();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Return to the favorites list without deleting
				showSelectFavoriteDialog();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(alert, this);
	} // End of showConfirmDeleteFavoritesDialog()


	/**
	 * Entry point of the favorites flow: the positive button opens the list and the negative
	 * button opens the save dialog.
	 */
	private void showFavoritesMenuDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Favorite Colors").setIcon(android.R.drawable.ic_menu_save).setPositiveButton("Select Favorite", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				showSelectFavoriteDialog();
			}
		}).setNegativeButton("Save Current Color to Favorites", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				showSaveNewFavoriteDialog();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(alert, this);
	} // End of showFavoritesMenuDialog();
	
	/**
	 * Placeholder dialog shown by the disabled Save button. Both of its buttons only close it.
	 */
	private void showFeatureNotAvailable()
	{
	    final String appName = getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Demo").setMessage("Thank you for trying out the NEW " + appName + " App! This feature will be available when the full version is released.").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("OK",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Do nothing and close the dialog
					}
				}).setNegativeButton("-->Negative Button<--", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Do nothing
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(alert, this);
	}
	

	/**
	 * Saves the controller's currentColor channels under the typed name. It uses the raw
	 * currentColor fields, not the adjusted getters the UI shows. An empty name is saved as typed,
	 * because nothing checks it.
	 */
	private void showSaveNewFavoriteDialog()
	{
		SingleEditTextDialog.build("New Favorite", "Save", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Dialog dialogView = (Dialog)dialog;
				// The name field is looked up by id on the built dialog, so the dialog's layout
				// must contain R.id.name.
				EditText editText = (EditText)dialogView.findViewById(R.id.name);

				String name = editText.getText().toString();

				int newRed = colorController.currentColor.red;
				int newGreen = colorController.currentColor.green;
				int newBlue = colorController.currentColor.blue;
				int newWhite = colorController.currentColor.white;

				Favorite newFavorite = new Favorite(-1, name, newRed, newGreen, newBlue, newWhite);
				databaseHelper.addFavorite(newFavorite);
			}
		}, "Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// nothing to do here
			}
		}, this);
	}


	/**
	 * Lists favorites fresh from the database on each call. A tap applies the favorite's color,
	 * and a long press starts deletion.
	 */
	private void showSelectFavoriteDialog()
	{
		ArrayList<Favorite> favoriteList = databaseHelper.getAllFavorites();

		// create a listview of favorites
		FavoriteListViewAdapter favoriteListViewAdapter = new FavoriteListViewAdapter(this, R.layout.favorite_color_list_item, favoriteList);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The null listener leaves item clicks to the ListView listeners set below.
		builder.setTitle("Favorites").setIcon(android.R.drawable.btn_star).setAdapter(favoriteListViewAdapter,
				null);

		final AlertDialog alert = builder.create();

		alert.getListView().setItemsCanFocus(false);
		alert.getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
		alert.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Favorite favoriteToMakeCurrentColor = (Favorite)parent.getItemAtPosition(position);

				// Writes all four channels into the controller before touching the UI.
				colorController.updateRed(favoriteToMakeCurrentColor.red);
				colorController.updateGreen(favoriteToMakeCurrentColor.green);
				colorController.updateBlue(favoriteToMakeCurrentColor.blue);
				colorController.updateWhite(favoriteToMakeCurrentColor.white);

				// Moving the bars fires their change listeners, which redraw the preview; the
				// preview is not updated directly here.
				updateUISeekBarsWithColorControllerAdjusters();
				updateUITextWithColorControllerAdjusters();
				alert.dismiss();
			}
		});

		alert.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				Favorite favoriteToDelete = (Favorite)parent.getItemAtPosition(position);

				showConfirmDeleteFavoritesDialog(favoriteToDelete);
				// Returning true consumes the long press, so the normal tap that applies the
				// favorite does not also fire.
				return true;
			}
		});

		alert.show();

		AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(alert, this);
	} // End of showSelectFavoriteDialog()


	/**
	 * Maps each adjusted channel back to a bar position, using the inverse of the conversion in
	 * the seek bar listeners.
	 */
	private void updateUISeekBarsWithColorControllerAdjusters()
	{
		redSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedRed()));
		greenSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedGreen()));
		blueSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedBlue()));
		whiteSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedWhite()));
	} // end of updateUISeekBarsWithColorControllerAdjusters()


	/**
	 * Shows each adjusted value and tints its labels. value/4, capped at 255, squeezes 0..1023
	 * into 0..255 and is subtracted from the other two components. Example for red 512: 512/4 =
	 * 128, giving rgb(255, 127, 127); red 0 gives white and red 1023 gives rgb(255, 0, 0). The
	 * white value is shown without a tint.
	 */
	private void updateUITextWithColorControllerAdjusters()
	{
		int redValue = colorController.getAdjustedRed();
		redTextValue.setText(Integer.toString(redValue));
		redTextValue.setTextColor(Color.rgb(255, 255 - Math.min(redValue / 4, 255), 255 - Math.min(redValue / 4, 255)));
		redText.setTextColor(Color.rgb(255, 255 - Math.min(redValue / 4, 255), 255 - Math.min(redValue / 4, 255)));

		int greenValue = colorController.getAdjustedGreen();
		greenTextValue.setText(Integer.toString(greenValue));
		greenTextValue.setTextColor(Color.rgb(255 - Math.min(greenValue / 4, 255), 255, 255 - Math.min(greenValue / 4, 255) ));
		greenText.setTextColor(Color.rgb(255 - Math.min(greenValue / 4, 255), 255, 255 - Math.min(greenValue / 4, 255) ));

		int blueValue = colorController.getAdjustedBlue();
		blueTextValue.setText(Integer.toString(blueValue));
		blueTextValue.setTextColor(Color.rgb(255 - Math.min(blueValue / 4, 255), 255 - Math.min(blueValue / 4, 255), 255 ));
		blueText.setTextColor(Color.rgb(255 - Math.min(blueValue / 4, 255), 255 - Math.min(blueValue / 4, 255), 255 ));

		int whiteValue = colorController.getAdjustedWhite();
		whiteTextValue.setText(Integer.toString(whiteValue));
	}


	private void updateColorViewWithColorControllerAdjusters()
	{
		currentColorView.updateRed(colorController.getAdjustedRed());
		currentColorView.updateGreen(colorController.getAdjustedGreen());
		currentColorView.updateBlue(colorController.getAdjustedBlue());
		// Only white is divided by 4 before reaching the preview; for example 1023 becomes 255.
		// Red, green and blue are passed through unchanged.
		currentColorView.updateWhite(colorController.getAdjustedWhite() / 4);
	}

	/**
	 * Takes the clicked spinner position straight from colorableObjects, which depends on the
	 * adapter showing that list in its stored order.
	 */
	private class LightSelectorListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			selectedColorableObject = colorableObjects.get(position);
			configureBottomRowButtons();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}

	/**
	 * Override required by BluetoothActivity; any data passed in is ignored on this screen.
	 */
	@Override
	public void parseData(String data)
	{
	    // do nothing
	}
}
