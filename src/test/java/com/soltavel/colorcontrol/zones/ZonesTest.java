/*
 * Creates, renames and deletes zones on the zone list screen and sets a zone's on and off times on
 * the timer settings screen, checking each change through db(). A new zone starts with both timers
 * active, and deleting a zone keeps its lights in no zone. Times are picked in a TimePickerDialog
 * and saved as minutes since midnight. Pressing the disabled-timer row replaces both shown times.
 */
package com.soltavel.colorcontrol.zones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soltavel.colorcontrol.AppHost;
import com.soltavel.colorcontrol.DatabaseHelper;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Zones and their timer settings. */
public class ZonesTest extends AppHost {

    @Test
    public void aZoneIsCreatedAndRenamed() {
        setUpDone(1);
        ActivityZonesMain screen = start(ActivityZonesMain.class);

        screen.findViewById(R.id.button_add).performClick();
        idle();
        // The EditorInfo filled by onCreateInputConnection carries the input type the field asks
        // for; only its class bits are compared.
        EditorInfo keyboard = new EditorInfo();
        latestAlert().findViewById(R.id.editTextOne).onCreateInputConnection(keyboard);
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
        ((EditText) latestAlert().findViewById(R.id.editTextOne)).setText("Garden");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        List<LightZone> zones = db().getAllGroups();
        assertEquals(1, zones.size());
        assertEquals("Garden", zones.get(0).getName());
        assertTrue(zones.get(0).getOnTime().isActive() && zones.get(0).getOffTime().isActive());
        // rowName idles first, so the list is redrawn with the new zone before its row is read.
        assertEquals("Garden", rowName(screen, 0));

        longPressRow(screen.findViewById(R.id.list), 0);
        // The long-press dialog's neutral button leads to a second dialog that reuses editTextOne
        // for the new name.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        ((EditText) latestAlert().findViewById(R.id.editTextOne)).setText("Patio");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Patio", db().getGroup(zones.get(0).getId()).getName());
        assertEquals("Patio", rowName(screen, 0));
    }

    @Test
    public void deletingAZoneLeavesItsLightsInNoZone() {
        setUpDone(1);
        // addGroup returns the new row id as a long, cast for the light's zone argument.
        int zoneId = (int) db().addGroup(new LightZone("Garden"));
        db().databaseHelperLight.addLight(new Light(-1, "Porch", "A1B2C3", 0, 0, zoneId));
        ActivityZonesMain screen = start(ActivityZonesMain.class);

        longPressRow(screen.findViewById(R.id.list), 0);
        // Before deleting, the long-press dialog reports how many lights the zone holds; its
        // positive button deletes.
        assertEquals("Total Lights: 1", shadowOf(latestAlert()).getMessage().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, db().getAllGroups().size());
        assertEquals(1, db().databaseHelperLight.getAllLightsNotInGroup().size());
        assertEquals(0, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void timerSettingsSaveTheChosenOnAndOffTimes() {
        setUpDone(1);
        int zoneId = (int) db().addGroup(new LightZone("Garden"));
        ActivityTimerSettings screen = start(ActivityTimerSettings.class,
                new Intent(context, ActivityTimerSettings.class).putExtra("id", zoneId));

        pickTime(screen, R.id.on_time_layout, 18, 45);
        pickTime(screen, R.id.off_time_layout, 6, 15);
        // 18:45 is shown in 12-hour form with its PM suffix.
        assertEquals("06:45 PM", ((TextView) screen.findViewById(R.id.overrideOnTimeDisplay)).getText().toString());
        screen.findViewById(R.id.button_save).performClick();

        LightZone zone = db().getGroup(zoneId);
        // Stored as minutes since midnight: 18 * 60 + 45 = 1125 for on, 6 * 60 + 15 = 375 for off.
        assertEquals(18 * 60 + 45, zone.getOnTime().getTimeInMinutes());
        assertEquals(6 * 60 + 15, zone.getOffTime().getTimeInMinutes());
        assertTrue(zone.getOnTime().isActive() && zone.getOffTime().isActive());
        assertTrue(zone.getTimeLastUpdated() > 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theDisabledTimerRowShowsTheTimesItSets() {
        setUpDone(1);
        int zoneId = (int) db().addGroup(new LightZone("Garden"));
        ActivityTimerSettings screen = start(ActivityTimerSettings.class,
                new Intent(context, ActivityTimerSettings.class).putExtra("id", zoneId));

        pickTime(screen, R.id.on_time_layout, 18, 45);
        screen.findViewById(R.id.timerDisabledLayout).performClick();

        // Both displays read 03:30 AM, replacing the 18:45 picked before.
        assertEquals("03:30 AM", ((TextView) screen.findViewById(R.id.overrideOnTimeDisplay)).getText().toString());
        assertEquals("03:30 AM", ((TextView) screen.findViewById(R.id.overrideOffTimeDisplay)).getText().toString());
    }

    private DatabaseHelper db() {
        return globalState().getDatabaseHelper();
    }

    private static void pickTime(ActivityTimerSettings screen, int layout, int hour, int minute) {
        // The idle() calls around the picker let the dialog show and then let its set callback
        // reach the screen.
        screen.findViewById(layout).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes the hour in 24-hour form, so 18 is 6 PM.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String rowName(ActivityZonesMain screen, int row) {
        idle();
        // getChildAt counts rows on screen, which match adapter positions while the list is at its
        // top.
        View rowView = ((ListView) screen.findViewById(R.id.list)).getChildAt(row);
        return ((TextView) rowView.findViewById(R.id.zoneNameTextView)).getText().toString();
    }
}
