/*
 * Checks the version-check screen's light spinner and its two buttons. Only lights whose fifth
 * constructor argument is 0 are listed, and the send and locate buttons each issue one locate
 * command to the selected light's address, or nothing when the spinner is empty.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.stubs.StandInController;

import org.junit.Test;

/** The RGBW lights are listed; both buttons send locate to the one picked. */
public class VersionCheckTest extends AppHost {

    @Test
    public void listsRgbwLightsAndBothButtonsLocateThePickedOne() throws Exception {
        final StandInController controller = controllerInRange();
        setUpDone(2);
        globalState().getDatabaseHelper().databaseHelperLight.addLight(new Light(-1, "Porch", "A1B2C3", 0, 0, 0));
        globalState().getDatabaseHelper().databaseHelperLight.addLight(new Light(-1, "Desk", "C0FFEE", 0, 1, 0));
        globalState().getDatabaseHelper().databaseHelperLight.addLight(new Light(-1, "Garage", "D4E5F6", 0, 0, 0));
        ActivityVersionCheck versionCheck = start(ActivityVersionCheck.class);
        waitUntilConnected();

        Spinner lights = (Spinner) versionCheck.findViewById(R.id.lightSelection);
        // Desk, with 1 as its fifth argument, is left out, so three stored lights give two rows.
        assertEquals(2, lights.getCount());
        // Garage comes before Porch although Porch was added first, so position 1 below is Porch,
        // address A1B2C3.
        assertEquals("Garage", ((Light) lights.getItemAtPosition(0)).name);
        assertEquals("Porch", ((Light) lights.getItemAtPosition(1)).name);
        lights.setSelection(1);
        // idle() lets the spinner's selection callback run before the buttons read the selection.
        idle();
        versionCheck.findViewById(R.id.button_send).performClick();
        versionCheck.findViewById(R.id.button_Locate).performClick();
        waitUntil("sent", () -> controller.received().size() == 2);
        assertEquals("[locate A1B2C3, locate A1B2C3]", controller.received().toString());
    }

    @Test
    public void withNoRgbwLightBothButtonsDoNothing() {
        // No controller is put in range and none is awaited; the test passes as long as neither
        // click throws with an empty spinner.
        setUpDone(2);
        globalState().getDatabaseHelper().databaseHelperLight.addLight(new Light(-1, "Desk", "C0FFEE", 0, 1, 0));
        ActivityVersionCheck versionCheck = start(ActivityVersionCheck.class);
        assertEquals(0, ((Spinner) versionCheck.findViewById(R.id.lightSelection)).getCount());
        versionCheck.findViewById(R.id.button_send).performClick();
        versionCheck.findViewById(R.id.button_Locate).performClick();
    }
}
