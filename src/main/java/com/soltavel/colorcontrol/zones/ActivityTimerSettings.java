/*
 * Edits the on and off timer of one light zone, loaded from the database by the "id" intent extra.
 * Edits only change currentLightZone in memory. Save stamps the update time and writes the zone
 * back through updateGroup, while Cancel finishes without writing, so the edits are lost. Tapping
 * the on or off row opens a 12-hour TimePickerDialog seeded with the zone's current time, and the
 * picked time replaces the zone's TimeOfDay. Tapping the disabled row toggles the checkbox and
 * resets both times. Incoming Bluetooth messages are ignored here.
 */
package com.soltavel.colorcontrol.zones;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.soltavel.colorcontrol.DatabaseHelper;
import com.soltavel.colorcontrol.GlobalState;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.bluetooth.BluetoothActivity;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dataobjects.TimeOfDay;

public class ActivityTimerSettings extends BluetoothActivity {
    private LightZone currentLightZone;
    private DatabaseHelper databaseHelper;
    private CheckBox disableTimerCheckBox;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_settings);

        GlobalState globalState = (GlobalState) getApplication();
        databaseHelper = globalState.getDatabaseHelper();
        // The zone's database id comes from the "id" extra; -1 is used when the extra is absent.
        int zoneID = getIntent().getIntExtra("id", -1);
        currentLightZone = databaseHelper.getGroup(zoneID);

        final TextView onTimeTextView = (TextView) findViewById(R.id.overrideOnTimeDisplay);
        updateTimeTextView(onTimeTextView, currentLightZone.getOnTime());
        final TextView offTimeTextView = (TextView) findViewById(R.id.overrideOffTimeDisplay);
        updateTimeTextView(offTimeTextView, currentLightZone.getOffTime());

        Button saveButton = (Button) findViewById(R.id.button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp is set before updateGroup so that the stored record carries the
                // moment of saving.
                currentLightZone.setTimeLastUpdated(System.currentTimeMillis());
                databaseHelper.updateGroup(currentLightZone);
                finish();
            }
        });

        Button cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

       LinearLayout disabledLayout = (LinearLayout) findViewById(R.id.timerDisabledLayout);
        disableTimerCheckBox = (CheckBox) findViewById(R.id.disableTimerCheckbox);

        final RelativeLayout onTimeLayout = (RelativeLayout) findViewById(R.id.on_time_layout);
        RelativeLayout offTimeLayout = (RelativeLayout) findViewById(R.id.off_time_layout);

        disabledLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether the box ends up checked or unchecked, both times are then set to 3:30
                // and marked active. This mutates the TimeOfDay objects the zone already holds
                // instead of replacing them.
                disableTimerCheckBox.setChecked(!disableTimerCheckBox.isChecked());

                TimeOfDay onTime = currentLightZone.getOnTime();
                TimeOfDay offTime = currentLightZone.getOffTime();

                onTime.setHour(3);
                onTime.setMinute(30);
                onTime.setActive(true);

                offTime.setHour(3);
                offTime.setMinute(30);
                offTime.setActive(true);

                updateTimeTextView(onTimeTextView, onTime);
                updateTimeTextView(offTimeTextView, offTime);
            }
        });

        onTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The disabled box is cleared as soon as the row is tapped, before any time is
                // picked, even if the dialog is later dismissed.
                disableTimerCheckBox.setChecked(false);
                TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                        // A new active TimeOfDay replaces the zone's object. Its hour comes from
                        // the picker in 24-hour form, for example 21 for 9 PM, even though the
                        // dialog shows 12-hour time.
                        TimeOfDay onTime = new TimeOfDay(selectedHour, selectedMinute);
                        onTime.setActive(true);

                        currentLightZone.setOnTime(onTime);
                        updateTimeTextView(onTimeTextView, onTime);
                    }
                };

                // The final false argument selects 12-hour display. The picker opens at the zone's
                // current on time.
                new TimePickerDialog(ActivityTimerSettings.this, timePickerListener,
                        currentLightZone.getOnTime().getHour(),
                        currentLightZone.getOnTime().getMinute(), false).show();
            }
        });

        offTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableTimerCheckBox.setChecked(false);
                TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                        TimeOfDay offTime = new TimeOfDay(selectedHour, selectedMinute);
                        offTime.setActive(true);

                        currentLightZone.setOffTime(offTime);
                        updateTimeTextView(offTimeTextView, offTime);
                    }
                };

                new TimePickerDialog(ActivityTimerSettings.this, timePickerListener,
                        currentLightZone.getOffTime().getHour(),
                        currentLightZone.getOffTime().getMinute(), false).show();
            }
        });
    }

    private void updateTimeTextView(TextView textView, TimeOfDay timeOfDay) {
        // Both time rows are formatted the same way, passing an empty string to
        // getTimeAsDisplayString.
        textView.setText(timeOfDay.getTimeAsDisplayString(""));
    }

    /**
     * This screen acts on no Bluetooth responses.
     */
    @Override
    public void parseData(String message) {

    }
}
