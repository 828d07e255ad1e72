/*
 * Walks the Welcome wizard with its next button, whose label names the current step, and its skip
 * button. The first test reaches it from the launcher and checks that the light type and the
 * paired controller's address land in the ColorControl preferences before it finishes. The others
 * check that a reopened wizard skips the step it shows, and that each Bluetooth scan lists only
 * its own finds and unregisters its receiver when its dialog closes.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltavel.colorcontrol.tutorial.Welcome;

import org.junit.Test;

/** The quick-setup wizard the splash opens while no controller is saved. */
public class WizardTest extends AppHost {

    @Test
    public void wizardSavesTheLightTypeAndThePairedControllerThenFinishes() throws Exception {
        controllerInRange();
        SharedPreferences prefs = context.getSharedPreferences("ColorControl", 0);
        prefs.edit().putBoolean("TERMS_AGREED", true).commit();
        // Terms are agreed and no controller is saved, so the launcher opens the wizard.
        Welcome wizard = next(start(ActivityMain.class), Welcome.class);
        Button nextButton = wizard.findViewById(R.id.button_get_started);
        Button skipButton = wizard.findViewById(R.id.button_skip);

        assertEquals("Choose Light Configuration", nextButton.getText().toString());
        nextButton.performClick();
        idle();
        ((Spinner) latestAlert().findViewById(R.id.spinner)).setSelection(0);
        // Position 0 of the light type spinner is saved as RGB.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("RGB", prefs.getString("LIGHT_TYPE", null));

        assertEquals("Setup Bluetooth", nextButton.getText().toString());
        nextButton.performClick();
        idle();
        ListView paired = latestAlert().getListView();
        assertEquals("Color Controller\n" + CONTROLLER_ADDRESS, paired.getAdapter().getItem(0));
        // Clicking the paired row saves its address under btaddress.
        paired.performItemClick(paired.getChildAt(0), 0, 0);
        idle();
        assertEquals(CONTROLLER_ADDRESS, prefs.getString("btaddress", null));

        assertEquals("Import Lights", nextButton.getText().toString());
        skipButton.performClick();
        assertEquals("Next Steps...", nextButton.getText().toString());
        nextButton.performClick();
        assertEquals("Finish!", nextButton.getText().toString());
        nextButton.performClick();
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void aTutorialOpenedAgainSkipsTheStepItShows() {
        Welcome first = start(Welcome.class);
        nextThenPositive(first);
        // Three skips move the label from Setup Bluetooth past Import Lights and Next Steps to
        // Finish!, and the activity is then closed without pressing it.
        for (int i = 0; i < 3; i++) {
            first.findViewById(R.id.button_skip).performClick();
        }
        first.finish();

        Welcome again = start(Welcome.class);
        nextThenPositive(again);
        // One skip passes Setup Bluetooth, so the label reads Import Lights and step three's text
        // carries the Skipped suffix.
        again.findViewById(R.id.button_skip).performClick();
        assertEquals("Import Lights", ((Button) again.findViewById(R.id.button_get_started)).getText().toString());
        assertTrue(((TextView) again.findViewById(R.id.step_three_text)).getText().toString().endsWith(" - Skipped!"));
    }

    @Test
    public void eachScanListsOnlyItsOwnFindsAndEndsWithItsDialog() {
        Welcome wizard = start(Welcome.class);
        nextThenPositive(wizard);
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);

        // This second press is at the Bluetooth step, where the positive button starts a scan.
        nextThenPositive(wizard);
        context.sendBroadcast(new Intent(found).putExtra(BluetoothDevice.EXTRA_DEVICE, device("AA:00:00:00:00:01")));
        idle();
        // Closing the scan dialog with its negative button must unregister the ACTION_FOUND
        // receiver.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(shadowOf(wizard.getApplication()).hasReceiverForIntent(found));

        nextThenPositive(wizard);
        context.sendBroadcast(new Intent(found).putExtra(BluetoothDevice.EXTRA_DEVICE, device("AA:00:00:00:00:02")));
        idle();
        ListView scanned = latestAlert().getListView();
        // Only the second scan's device is listed, so the first scan's find was not kept.
        assertEquals(1, scanned.getAdapter().getCount());
        assertTrue(((String) scanned.getAdapter().getItem(0)).endsWith("AA:00:00:00:00:02"));
    }

    /** The next button, then the positive button of its dialog: the light type's OK, or "Not Listed?". */
    private static void nextThenPositive(Welcome wizard) {
        wizard.findViewById(R.id.button_get_started).performClick();
        // idle() lets the dialog show before its button is clicked.
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static BluetoothDevice device(String address) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }
}
