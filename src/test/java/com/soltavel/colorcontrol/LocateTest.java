/*
 * Runs ActivityLocate's short-range scan against a controller holding three lights, one already
 * saved, and checks that only unsaved lights are listed and that adding one saves it. scan starts
 * the screen, waits for the connection, presses short range and polls until the last expected
 * address appears; add taps a row and fills the dialog. With no PASSKEY the light is saved at
 * once. With one set, the screen sends a systemId frame and saves the light only when its reply
 * comes, then drops its row.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.dataobjects.LightListItem;
import com.soltavel.colorcontrol.stubs.StandInController;

import org.junit.Test;

/** A scan lists the unsaved lights that answer; adding one saves it as typed. */
public class LocateTest extends AppHost {

    @Test
    public void scanListsUnsavedLightsAndAddSavesThemAsTypedWithAndWithoutASystemId() throws Exception {
        // The saved light answers first, so once the others are listed its answer has been read.
        StandInController controller = controllerInRange("5A7ED0", "0210", "A1B2C3", "0210", "D4E5F6", "0302");
        setUpDone(2);
        globalState().getDatabaseHelper().databaseHelperLight.addLight(new Light(-1, "Saved", "5A7ED0", 0, 0, 0));

        // Waiting for D4E5F6 means the earlier answers, including the saved light's, have been
        // handled before the rows are counted.
        ActivityLocate locate = scan("D4E5F6");
        assertEquals("A1B2C3", addressAt(locate, 0));
        assertEquals("D4E5F6", addressAt(locate, 1));
        // Two rows, so the already saved 5A7ED0 was left out.
        assertEquals(2, list(locate).getAdapter().getCount());
        add(locate, 0, "Porch");
        assertEquals("Porch", savedLight("A1B2C3").name);
        // lightType 1 is what the White choice in add stores.
        assertEquals(1, savedLight("A1B2C3").lightType);

        // With a system id the light gets 'S' and is saved when its "8B" reply comes.
        context.getSharedPreferences("ColorControl", Context.MODE_PRIVATE).edit().putString("PASSKEY", "AB12").commit();
        locate = scan("D4E5F6");
        // A1B2C3 is saved by now, so only D4E5F6 is listed.
        assertEquals(1, list(locate).getAdapter().getCount());
        add(locate, 0, "Garage");
        // The save waits for the light's reply, so the test polls the database instead of checking
        // at once.
        waitUntil("the light saved", () -> !globalState().getDatabaseHelper().databaseHelperLight.isLightAddressUnique("D4E5F6"));
        // 0xAB1200 is the id AB12 followed by one zero byte.
        assertEquals(0xAB1200, controller.received("systemId").get(0).values[0]);
        assertEquals("D4E5F6", controller.received("systemId").get(0).address);
        assertEquals("Garage", savedLight("D4E5F6").name);
        assertEquals(1, savedLight("D4E5F6").lightType);
        // Once saved, the light's row leaves the list.
        assertEquals(0, list(locate).getAdapter().getCount());
    }

    /** Starts a short-range scan and waits until the light that answers last is listed. */
    private ActivityLocate scan(final String lastAnswer) throws Exception {
        final ActivityLocate locate = start(ActivityLocate.class);
        waitUntilConnected();
        locate.findViewById(R.id.button_shortRange).performClick();
        waitUntil("lights listed", () -> {
            // Every row is checked, since the awaited address need not be the last one.
            for (int row = 0; row < list(locate).getAdapter().getCount(); row++) {
                if (addressAt(locate, row).equals(lastAnswer)) {
                    return true;
                }
            }
            return false;
        });
        return locate;
    }

    /** Taps the row, then types the name, picks White and presses Add. */
    private void add(ActivityLocate locate, int row, String name) {
        ListView list = list(locate);
        // performItemClick needs a row view; getView with no view to recycle builds one.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
        AlertDialog dialog = latestAlert();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((RadioGroup) dialog.findViewById(R.id.radioGroup)).check(R.id.whiteRadioButton);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    private static ListView list(ActivityLocate locate) {
        return (ListView) locate.findViewById(R.id.list);
    }

    private static String addressAt(ActivityLocate locate, int row) {
        return ((LightListItem) list(locate).getAdapter().getItem(row)).address;
    }

    private Light savedLight(String address) {
        for (Light light : globalState().getDatabaseHelper().databaseHelperLight.getAllLights(2)) {
            if (light.address.equals(address)) {
                return light;
            }
        }
        // Failing here, instead of returning null, makes a missing save report its address.
        throw new AssertionError("not saved: " + address);
    }
}
