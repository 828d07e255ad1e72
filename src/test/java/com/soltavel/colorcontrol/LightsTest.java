/*
 * Exercises ActivityAddRemoveLights: the Add dialog saving a light, its refusal messages, and the
 * long-press menu's Edit and Delete paths. Each test seeds the database through the light helper
 * of globalState, starts the screen, drives its dialogs with clickDialogButton and reads the
 * stored lights back to confirm what was written. The edit test also connects to the controller,
 * because the edit dialog's neutral button sends a locate frame.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.stubs.StandInController;

import org.junit.Test;

import java.util.List;

/** Manage lights. */
public class LightsTest extends AppHost {

    @Test
    public void addSavesTheLightWithItsNameAddressAndType() {
        setUpDone(1);
        ActivityAddRemoveLights screen = start(ActivityAddRemoveLights.class);

        // Passing true clicks the white radio button, which the assertions below show is stored as
        // LightType.SINGLE.
        addLight(screen, "Porch", "a1b2c3", true);

        List<Light> lights = lights();
        assertEquals(1, lights.size());
        assertEquals("Porch", lights.get(0).name);
        assertEquals("a1b2c3", lights.get(0).address);
        assertEquals(Light.LightType.SINGLE.getValue(), lights.get(0).lightType);
        // idle lets the list adapter bind its rows before the first row's name is read.
        idle();
        assertEquals("Porch", ((TextView) list(screen).getChildAt(0).findViewById(R.id.textView_name)).getText().toString());
    }

    @Test
    public void addRefusesABadAddressOrATakenNameOrAddress() {
        setUpDone(1);
        globalState().getDatabaseHelper().databaseHelperLight.addLight(new Light(-1, "Porch", "A1B2C3", 0, 0, 0));
        ActivityAddRemoveLights screen = start(ActivityAddRemoveLights.class);

        // The G makes the address non-hex, so it is refused as invalid rather than as a duplicate.
        addLight(screen, "Deck", "A1B2CG", false);
        assertTrue(shadowOf(latestAlert()).getMessage().toString().startsWith("Invalid Light Entry."));
        // A taken name with a fresh address is refused; the message names both the name and the
        // address whichever one clashed.
        addLight(screen, "Porch", "0A0B0C", false);
        assertEquals("The Light 'Porch' or address '0A0B0C' already exists. Please choose another name or address.",
                shadowOf(latestAlert()).getMessage().toString());
        // A fresh name with a taken address gets the same message, so a clash on either column
        // blocks the save.
        addLight(screen, "Deck", "A1B2C3", false);
        assertEquals("The Light 'Deck' or address 'A1B2C3' already exists. Please choose another name or address.",
                shadowOf(latestAlert()).getMessage().toString());
        // None of the three refused entries reached the database.
        assertEquals(1, lights().size());
    }

    @Test
    public void editLocatesTheLightThenSavesItsNewNameAndType() throws Exception {
        StandInController controller = controllerInRange();
        setUpDone(2);
        globalState().getDatabaseHelper().databaseHelperLight.addLight(new Light(-1, "Porch", "A1B2C3", 0, 0, 0));
        ActivityAddRemoveLights screen = start(ActivityAddRemoveLights.class);
        waitUntilConnected();

        // The long-press menu's positive button is Edit; its neutral button is Delete, as the
        // delete test uses.
        longPressRow(list(screen), 0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AlertDialog edit = latestAlert();
        View fields = shadowOf(edit).getView();
        // The address field is disabled while editing, so an edit can change only the name and the
        // type.
        assertFalse(fields.findViewById(R.id.address).isEnabled());

        // Neutral sends a locate frame for this light and leaves the dialog open, which isShowing
        // confirms.
        edit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The frame reaches the controller asynchronously, so the test polls until it arrives.
        waitUntil("locate", () -> controller.received("locate").size() == 1);
        assertEquals("A1B2C3", controller.received("locate").get(0).address);
        assertTrue(edit.isShowing());

        ((EditText) fields.findViewById(R.id.name)).setText("Deck");
        // As when adding, White is stored as SINGLE.
        fields.findViewById(R.id.whiteRadioButton).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Light light = lights().get(0);
        assertEquals("Deck", light.name);
        assertEquals("A1B2C3", light.address);
        assertEquals(Light.LightType.SINGLE.getValue(), light.lightType);
    }

    @Test
    public void deleteRemovesTheLightAfterConfirming() {
        setUpDone(1);
        globalState().getDatabaseHelper().databaseHelperLight.addLight(new Light(-1, "Porch", "A1B2C3", 0, 0, 0));
        ActivityAddRemoveLights screen = start(ActivityAddRemoveLights.class);

        longPressRow(list(screen), 0);
        // Delete does not remove the light at once; it first asks for confirmation naming the
        // light and its address.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Delete Light : Porch (A1B2C3)", shadowOf(latestAlert()).getMessage().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, lights().size());
        // Both the table and the list adapter are empty, so deleting also refreshes the list.
        assertEquals(0, list(screen).getAdapter().getCount());
    }

    /** The Add button, the dialog's fields, Add. */
    private static void addLight(ActivityAddRemoveLights screen, String name, String address, boolean white) {
        screen.findViewById(R.id.button_add).performClick();
        // idle lets the Add dialog show before latestAlert reads its view.
        idle();
        View fields = shadowOf(latestAlert()).getView();
        ((EditText) fields.findViewById(R.id.name)).setText(name);
        ((EditText) fields.findViewById(R.id.address)).setText(address);
        // Without the click the dialog's default radio choice stays selected.
        if (white) {
            fields.findViewById(R.id.whiteRadioButton).performClick();
        }
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private List<Light> lights() {
        return globalState().getDatabaseHelper().databaseHelperLight.getAllLights(1);
    }

    private static ListView list(ActivityAddRemoveLights screen) {
        return screen.findViewById(R.id.list);
    }
}
