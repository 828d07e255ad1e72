/*
 * Runs a colour-control screen: a spinner picks a target (the all-lights entry, the groups from
 * the database, then RGBW lights sorted by name), four seek bars or typed values set red, green,
 * blue and white, and a preview shows the mix. The StandardColorAdjustController holds the current
 * colour; bar listeners write into it, and the labels and preview are redrawn from its adjusted
 * values. The Send button either writes the colour over Bluetooth or hands it to
 * ActivityUpdateZoneColor, depending on the selected entry. Favourites are saved from the
 * controller and loaded back through it and the bars. onCreate must build the controller before
 * the colour UI and fill the spinner before binding the buttons.
 */
package com.soltavel.colorcontrol;

import android.app.ActionBar;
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

public class ActivityColorControl extends BluetoothActivity {

    /**
     * Static, so every instance shares it, and each onCreate reassigns it from the application's
     * GlobalState.
     */
    private static DatabaseHelper databaseHelper;
    /**
     * Built in setUpColorSelectionUI and refreshed only by
     * updateColorViewWithColorControllerAdjusters.
     */
    private ColorPreviewCreator currentColorView;

    /**
     * The single holder of the colour being edited: bars, typed values and favourites all go into
     * it, and sending, labels and preview all read from it.
     */
    private StandardColorAdjustController colorController;
    private GlobalState globalState;

    private TextView redText;
    private TextView redTextValue;
    private SeekBar redSeekBar;
    private TextView greenText;
    private TextView greenTextValue;
    private SeekBar greenSeekBar;
    private TextView blueText;
    private TextView blueTextValue;
    private SeekBar blueSeekBar;
    private TextView whiteTextValue;
    private SeekBar whiteSeekBar;

    private Spinner colorableObjectsSpinner;
    /**
     * Starts as the all-lights entry and is replaced by LightSelectorListener.
     * configureBottomRowButtons reads it when binding, and the locate listener reads it again at
     * click time.
     */
    private ColorableObject selectedColorableObject;
    /**
     * Backs the spinner adapter in the same order, so a spinner position indexes this list
     * directly.
     */
    private ArrayList<ColorableObject> colorableObjects;

    /**
     * The body is empty, so data handed to this override changes nothing on this screen.
     */
    @Override
    public void parseData(String realData) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Casts the application object, so the app's application class must be GlobalState or this
        // throws ClassCastException.
        globalState = (GlobalState) this.getApplication();
        databaseHelper = globalState.getDatabaseHelper();

        setContentView(R.layout.activity_color_control);

        // Assumes the activity's theme supplies an action bar.
        ActionBar actionBar = getActionBar();
        actionBar.setTitle("Color Control");

        // All four channels start at zero, and the fifth constructor argument is 100. This must
        // run before setUpColorSelectionUI, which reads the controller for the preview.
        colorController = new StandardColorAdjustController(new LightColor(0,0,0,0,100));

        // Must come before configureBottomRowButtons, which reads the selectedColorableObject set
        // inside this call.
        setUpLightSelectionSpinner();

        setUpColorSelectionUI();

        configureBottomRowButtons();
    }

    // SETUP FUNCTIONS FOR: OnCreate
    private void setUpLightSelectionSpinner(){
        colorableObjectsSpinner = (Spinner) findViewById(R.id.lightSelection);
        colorableObjectsSpinner.setOnItemSelectedListener(new LightSelectorListener());

        colorableObjects = new ArrayList<>();

        // placeholder entry (id -2) that addresses all lights at once
        Light nullLight = new Light(-2,"All", "", 0L, 0,0);
        // Set before any spinner callback, so the first button binding in onCreate already has a
        // non-null target.
        selectedColorableObject=  nullLight;
        colorableObjects.add(0, nullLight);
        // The order is the placeholder, then groups, then lights, so position 0 is always the
        // all-lights entry.
        colorableObjects.addAll(databaseHelper.getAllGroups());
        colorableObjects.addAll(databaseHelper.databaseHelperLight.getAllLightsOfType(DatabaseHelper.SORT_LIGHT_NAME, Light.LightType.RGBW));
        ColorControlSpinnerAdapter adapter = new ColorControlSpinnerAdapter(colorableObjects, getLayoutInflater());
        // A Spinner normally reports an initial selection of position 0 once it is laid out, so
        // LightSelectorListener binds the buttons a second time for the placeholder.
        colorableObjectsSpinner.setAdapter(adapter);
    }

    /**
     * The four bar fields must be looked up before setUpSeekBarEventListeners dereferences them.
     * The preview starts from the controller's initial adjusted values.
     */
    private void setUpColorSelectionUI(){
        configureRedBarAndLabel();
        configureGreenBarAndLabel();
        configureBlueBarAndLabel();
        configureWhiteBarAndLabel();

        FrameLayout preview = (FrameLayout)findViewById(R.id.colorcanvas);
        // Creates the preview, stores it in currentColorView and attaches it, all in one
        // statement.
        preview.addView(currentColorView = new ColorPreviewCreator(this, colorController.getAdjustedRed(), colorController.getAdjustedGreen(), colorController.getAdjustedBlue(), colorController.getAdjustedWhite(), 100));

        setUpSeekBarEventListeners();
    }

    /**
     * Tapping anywhere on the red row opens the typed-entry dialog. The bar spans 0 to 1023, and
     * the controller converts between bar positions and colour values.
     */
    private void configureRedBarAndLabel(){
        LinearLayout barAndLabelLayout = (LinearLayout)findViewById(R.id.red_bar);
        barAndLabelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The label and bar fields are read when the row is tapped, after the assignments
                // below have run, so they are not null by then.
                textOnClick("Red", 1023, redTextValue, redSeekBar);
            }
        });
        redSeekBar = (SeekBar)findViewById(R.id.seekBarRed);
        redSeekBar.setMax(1023);
        redTextValue = (TextView)findViewById(R.id.textView_redValue);
        redText = (TextView)findViewById(R.id.textView_red);
    }

    /**
     * Same pattern as red, for the green row.
     */
    private void configureGreenBarAndLabel(){
        LinearLayout barAndLabelLayout = (LinearLayout)findViewById(R.id.green_bar);
        barAndLabelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                textOnClick("Green", 1023, greenTextValue, greenSeekBar);
            }
        });

        greenSeekBar = (SeekBar)findViewById(R.id.seekBarGreen);
        greenSeekBar.setMax(1023);
        greenTextValue = (TextView)findViewById(R.id.textView_greenValue);
        greenText = (TextView)findViewById(R.id.textView_green);
    }

    /**
     * Same pattern as red, for the blue row.
     */
    private void configureBlueBarAndLabel(){
        LinearLayout barAndLabelLayout = (LinearLayout)findViewById(R.id.blue_bar);
        barAndLabelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textOnClick("Blue", 1023, blueTextValue, blueSeekBar);
            }
        });

        blueSeekBar = (SeekBar)findViewById(R.id.seekBarBlue);
        blueSeekBar.setMax(1023);

        blueTextValue = (TextView)findViewById(R.id.textView_blueValue);
        blueText = (TextView)findViewById(R.id.textView_blue);
    }

    /**
     * Same pattern as red, plus hiding the white row when the stored light configuration is RGB.
     */
    private void configureWhiteBarAndLabel(){

        LinearLayout barAndLabelLayout = (LinearLayout)findViewById(R.id.white_bar);
        barAndLabelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textOnClick("White", 1023, whiteTextValue, whiteSeekBar);
            }
        });

        whiteSeekBar = (SeekBar)findViewById(R.id.seekBarWhite);
        whiteSeekBar.setMax(1023);
        whiteTextValue = (TextView)findViewById(R.id.textView_whiteValue);
        // In RGB mode the row and bar are hidden and disabled, but the bar's listener is still
        // attached. White therefore keeps whatever the controller holds, and loading a favourite
        // can still change it.
        if(SharedPreferencesHelper.getLightConfiguration(this).equalsIgnoreCase(SharedPreferencesHelper.RGB)){

            whiteSeekBar.setEnabled(false);
            whiteSeekBar.setVisibility(View.GONE);
            barAndLabelLayout.setEnabled(false);
            barAndLabelLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Each listener maps a bar position to a colour value, stores it in the controller, then
     * redraws the labels and preview. The fromUser flag is ignored, so programmatic setProgress
     * calls from the entry dialog and favourites take the same path.
     */
    private void setUpSeekBarEventListeners(){

        redSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                int colorValue = colorController.getColorFromBarValue(i);

                colorController.updateRed(colorValue);
                updateUITextWithColorControllerAdjusters();
                updateColorViewWithColorControllerAdjusters();
            }

            // Only progress changes matter here, so the touch-tracking callbacks stay empty.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        blueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                int colorValue = colorController.getColorFromBarValue(i);
                colorController.updateBlue(colorValue);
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
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                int colorValue = colorController.getColorFromBarValue(i);
                colorController.updateGreen(colorValue);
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
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                int colorValue = colorController.getColorFromBarValue(i);
                colorController.updateWhite(colorValue);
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
     * Runs from onCreate and on every spinner selection. Each call replaces the click listeners on
     * the same three buttons, so only the latest binding is active. Zones hand off to another
     * screen, the all-lights entry sends to "all", and any other entry sends to one light's
     * address.
     */
    private void configureBottomRowButtons(){
        Button sendButton = (Button) findViewById(R.id.button_send);
        Button favoritesButton = (Button) findViewById(R.id.button_favorites);
        Button locateButton = (Button) findViewById(R.id.button_Locate);

        // Anything that is not a zone is cast to Light, so the spinner list must hold only zones
        // and Lights.
        if (selectedColorableObject.isLightZone()) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(ActivityColorControl.this, ActivityUpdateZoneColor.class);
                    // The receiving screen reads these three extras by key. The colour and light
                    // type are sent as Gson JSON strings.
                    intent.putExtra("zone", ((LightZone) selectedColorableObject).getId());
                    // The colour is read inside onClick, so Send uses the colour at the moment of
                    // the click, not at binding time.
                    intent.putExtra("colorCode", new Gson().toJson(colorController.getAdjustedLightColor()));
                    intent.putExtra("lightType", new Gson().toJson(Light.LightType.RGBW));

                    startActivity(intent);
                }
            });
            locateButton.setEnabled(false);
        } else {
            // Declared final so the listener can capture it. That light stays fixed for this
            // binding until a new spinner selection rebinds the buttons.
            final Light light = (Light)selectedColorableObject;

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The all-lights entry has id -2 and is sent with the address "all". The pass
                    // key is read from preferences on each click, so changing it takes effect
                    // without rebinding.
                    if (light.id == -2) {
                        globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet()
                                .writeColorToBluetooth(colorController.getAdjustedLightColor(), "all", SharedPreferencesHelper.getLightPassKey(ActivityColorControl.this), view.getContext());
                    } else {
                        globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet()
                                .writeColorToBluetooth(colorController.getAdjustedLightColor(), light.address, SharedPreferencesHelper.getLightPassKey(ActivityColorControl.this), view.getContext());

                        }
                    }
                });

            // Locating needs a real light address, so only a specific light enables the button.
            if (light.id == -2) {
                locateButton.setEnabled(false);
            } else {
                    locateButton.setEnabled(true);
            }
        }

        // Reads the selection at click time and repeats the zone and all-lights checks. The enable
        // state set above also blocks those cases.
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Light light = (Light)selectedColorableObject;
                if (!light.isLightZone() && light.id != -2) {

                    globalState.getBluetoothConnectionManager().getBluetoothController().getCurrentCommandSet()
                            .writeLocateToBluetooth(light.address);

                }
            }
        });

        // Opens a menu offering either to pick a saved favourite or to save the current colour.
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFavoritesMenuDialog();
            }
        });
    }

    //DIALOG DECLARATIONS
    private void textOnClick(final String colorName, final int maxColorValue, final TextView colorText, final SeekBar colorSeekBar) {
        // On Ok, the number is range-checked against maxColorValue and, if it passes, shown in the
        // label and converted to a bar position. Moving the bar fires that bar's listener, which
        // updates the controller and preview.
        final EditText input = new EditText(this);


        // A number-class input without the signed flag keeps the keyboard to digits, but a very
        // long digit string can still reach parseInt.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Change " + colorName + " Value")
                .setMessage("Enter a value for " + colorName + " 1 - " + maxColorValue)
                .setView(input)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String EditTextValue = input.getText().toString();
                        int value;
                        // With nothing typed, the label's current text is parsed instead, so Ok
                        // re-applies the value already shown.
                        if (EditTextValue.length() > 0) {
                            try {
                                value = Integer.parseInt(EditTextValue);
                            } catch (NumberFormatException e) {
                                value = Integer.MAX_VALUE; // more digits than an int holds: out of range
                            }
                        } else {
                            value = Integer.parseInt(colorText.getText().toString());
                        }
                        // The bar value is computed before the range check but used only when the
                        // check passes. For example, 2000 with a max of 1023 fails, so the dialog
                        // closes with nothing changed; Integer.MAX_VALUE from an overflow fails
                        // the same way.
                        int barValue = colorController.getBarValueFromColor(value);
                        if (value >= 0 && value <= maxColorValue) {
                            // The label is then overwritten by the bar listener with the
                            // controller's adjusted value. A SeekBar does not call back when the
                            // progress is unchanged, so in that case this text stays as typed.
                            colorText.setText(Integer.toString(value));
                            colorSeekBar.setProgress(barValue);
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //DO NOTHING!!
            }
        });
        AlertDialog dialog =  builder.create();
        dialog.show();
        // Runs after show(), when an AlertDialog's buttons exist.
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
    }

    /**
     * Reads the name from the dialog's R.id.name field and stores it as given, with -1 as the id.
     */
    private void showSaveNewFavoriteDialog() {
        SingleEditTextDialog.build("New Favorite", "Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText txtName = (EditText) ((Dialog) dialog).findViewById(R.id.name);
                String name = txtName.getText().toString();
                // Saves the controller's raw currentColor fields, while sending, labels and the
                // preview use the getAdjusted values.
                int red = colorController.currentColor.red;
                int green = colorController.currentColor.green;
                int blue = colorController.currentColor.blue;
                int white = colorController.currentColor.white;
                Favorite favorite = new Favorite(-1, name, red, green, blue, white);

                databaseHelper.addFavorite(favorite);
            }
        }, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        }, this);
    }

    /**
     * The positive button opens the favourites list, and the negative button opens the save
     * dialog.
     */
    private void showFavoritesMenuDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Favorite Colors")
                .setIcon(android.R.drawable.ic_menu_save)
                .setPositiveButton("Select Favorite", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showSelectFavoriteDialog();
                    }
                })
                .setNegativeButton("Save Current Color to Favorites", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showSaveNewFavoriteDialog();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
    }

    /**
     * The list is reloaded from the database each time it is opened, so it reflects saves and
     * deletions. A tap loads a favourite, and a long press asks to delete it.
     */
    private void showSelectFavoriteDialog() {
        ArrayList<Favorite> favoritesList = databaseHelper.getAllFavorites();
        FavoriteListViewAdapter myListViewAdapter = new FavoriteListViewAdapter(this, R.layout.favorite_color_list_item, favoritesList);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Favorites")
                .setIcon(android.R.drawable.btn_star)
                .setAdapter(myListViewAdapter, null);

        final AlertDialog dialog = builder.create();
        // Rows cannot take focus, so taps reach the list's item listener.
        dialog.getListView().setItemsCanFocus(false);
        dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Favorite selected = (Favorite)parent.getItemAtPosition(position);
                // All four channels go into the controller first. Then the bars are moved, and
                // their listeners refresh the preview; a bar whose position does not change fires
                // no callback. The labels are refreshed explicitly afterwards.
                colorController.updateRed(selected.red);
                colorController.updateGreen(selected.green);
                colorController.updateBlue(selected.blue);
                colorController.updateWhite(selected.white);

                updateUISeekBarsWithColorControllerAdjusters();
                updateUITextWithColorControllerAdjusters();

                //gets rid of dialog
                dialog.dismiss();
            }
        });

        dialog.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                Favorite selected = (Favorite)parent.getItemAtPosition(position);
                // Returning true consumes the long press, so the item-click listener does not also
                // load the favourite.
                showConfirmDeleteFavoritesDialog(selected);
            return true;
            }
        });

        dialog.show();
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
    }

    /**
     * Both buttons reopen the favourites list. After Delete, the new list is read once the
     * favourite has been removed.
     */
    private void showConfirmDeleteFavoritesDialog(final Favorite favoriteToBeDeleted) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Favorite")
                .setMessage("Delete Favorite : " +  favoriteToBeDeleted.name + " ?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        databaseHelper.deleteFavorite(favoriteToBeDeleted);
                        showSelectFavoriteDialog();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showSelectFavoriteDialog();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
    }

    /**
     * A notice with a title and message built from the app name. Both buttons have empty handlers,
     * so either one just closes the dialog.
     */
    private void showFeatureNotAvailable() {
        String appName = getString(R.string.app_name);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Demo")
                .setMessage("Thank you for trying out the NEW " + appName + " App! This feature will be available when the full version is released.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("-->Negative Button<--", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        AlertDialogOptions.formateAlertDialogWithPositiveAndNegativeButtons(dialog, this);
    }

    // UI UPDATE FUNCTIONS
    private void updateUISeekBarsWithColorControllerAdjusters() {
        // Converts each adjusted value back to a bar position. Each bar whose progress changes
        // fires its own listener.
        redSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedRed()));
        greenSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedGreen()));
        blueSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedBlue()));
        whiteSeekBar.setProgress(colorController.getBarValueFromColor(colorController.getAdjustedWhite()));
    }

    private void updateUITextWithColorControllerAdjusters() {
        int red = colorController.getAdjustedRed();
        redTextValue.setText(Integer.toString(red));
        // Tints the label from white toward red as the value rises. For 0 the tint is
        // rgb(255,255,255); for 400 it is 400/4 = 100, giving rgb(255,155,155); for 1023 it is
        // 255, giving pure red. Math.min keeps the channel from going below 0 for values above
        // 1023.
        redTextValue.setTextColor(Color.rgb(255,255 - Math.min(red/4, 255),255 - Math.min(red/4, 255)));
        redText.setTextColor(Color.rgb(255,255 - Math.min(red/4, 255),255 - Math.min(red/4, 255)));

        int green = colorController.getAdjustedGreen();
        greenTextValue.setText(Integer.toString(green));
        // Same tint rule, keeping green at 255.
        greenTextValue.setTextColor(Color.rgb(255 - Math.min(green/4, 255),255, 255 - Math.min(green/4, 255)));
        greenText.setTextColor(Color.rgb(255 - Math.min(green/4, 255),255, 255 - Math.min(green/4, 255)));

        int blue = colorController.getAdjustedBlue();
        blueTextValue.setText(Integer.toString(blue));
        // Same tint rule, keeping blue at 255.
        blueTextValue.setTextColor(Color.rgb(255 - Math.min(blue/4, 255),255 - Math.min(blue/4, 255),255));
        blueText.setTextColor(Color.rgb(255 - Math.min(blue/4, 255),255 - Math.min(blue/4, 255),255));

        int white = colorController.getAdjustedWhite();
        // White gets its value text but no tint.
        whiteTextValue.setText(Integer.toString(white));
    }

    //the preview gets the white value scaled down by 4
    private void updateColorViewWithColorControllerAdjusters() {
        currentColorView.updateRed(colorController.getAdjustedRed());
        currentColorView.updateGreen(colorController.getAdjustedGreen());
        currentColorView.updateBlue(colorController.getAdjustedBlue());
        // Integer division, so 1023 becomes 255 and 3 becomes 0.
        currentColorView.updateWhite(colorController.getAdjustedWhite()/4);
    }

    //MULTI USE CLASSES
    private class LightSelectorListener implements AdapterView.OnItemSelectedListener {

        /**
         * Stores the entry at the chosen position, then rebinds the bottom-row buttons for it.
         */
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            selectedColorableObject = colorableObjects.get(position);
            configureBottomRowButtons();
        }

        /**
         * With nothing selected, the previous target and button bindings stay in place.
         */
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }
}
