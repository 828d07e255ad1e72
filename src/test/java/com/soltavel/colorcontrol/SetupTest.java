/*
 * Covers ActivitySetup's system id field and its Bluetooth device scan dialog. A valid id is
 * upper-cased and saved under PASSKEY in the ColorControl preferences, and an empty field removes
 * the key. A refused id shows an Invalid System Id alert and leaves the stored id as it was. The
 * scan test counts receivers for BluetoothDevice.ACTION_FOUND to show the receiver is registered
 * only while the dialog is open.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The system id rules and the device scan of Setup. */
public class SetupTest extends AppHost {

    @Test
    public void fourHexDigitsAreSavedAsThePasskeyAndAnEmptyIdClearsIt() {
        setUpDone(1);
        ActivitySetup setup = start(ActivitySetup.class);

        // Lower-case hex is accepted and saved upper-case.
        setSystemId(setup, "ab12");
        assertEquals("AB12", prefs().getString("PASSKEY", null));
        assertEquals("System Id set to: AB12", ShadowToast.getTextOfLatestToast());

        setSystemId(setup, "");
        assertFalse(prefs().contains("PASSKEY"));
        assertEquals("System Id cleared.", ShadowToast.getTextOfLatestToast());
        // Saving and clearing report through toasts only; no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void commonOrMalformedIdsShowTheErrorAndKeepTheSavedId() {
        setUpDone(1);
        prefs().edit().putString("PASSKEY", "AB12").commit();
        ActivitySetup setup = start(ActivitySetup.class);

        // 0000, 1111 and 1234 are valid hex yet refused as common; 12G4 is not hex.
        for (String refused : new String[]{"0000", "1111", "1234", "12G4"}) {
            setSystemId(setup, refused);
            // The refused id is the assertion message, so a failure names it.
            assertTrue(refused, latestAlert().isShowing());
            assertEquals("Invalid System Id", shadowOf(latestAlert()).getTitle().toString());
            latestAlert().dismiss();
            assertEquals("AB12", prefs().getString("PASSKEY", null));
        }
    }

    @Test
    public void theDeviceScanListensOnlyWhileItsDialogIsOpen() {
        setUpDone(1);
        ActivitySetup setup = start(ActivitySetup.class);
        // Two rounds show that closing unregisters the receiver and opening again registers
        // exactly one.
        for (int opening = 0; opening < 2; opening++) {
            setup.findViewById(R.id.buttonChangeBluetoothDevice).performClick();
            idle();
            // The positive button starts the scan and the negative button closes it.
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(1, deviceFoundReceivers());
            clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(0, deviceFoundReceivers());
        }
    }

    private int deviceFoundReceivers() {
        // Counts the receivers registered on the application that match ACTION_FOUND.
        return shadowOf(globalState()).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND)).size();
    }

    private static void setSystemId(ActivitySetup setup, String id) {
        ((EditText) setup.findViewById(R.id.editTextSystemId)).setText(id);
        setup.findViewById(R.id.buttonSetSystemId).performClick();
        idle();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("ColorControl", 0);
    }
}
