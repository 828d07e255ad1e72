/*
 * Exercises the zone view screen. Lights join and leave the zone through multi-choice dialogs, and
 * the timer push from the settings dialog sends each zone light a time, location and onOffTimer
 * command in turn. A Cancel pressed while the first light waits for its time reply stops the push
 * with only that command sent and leaves its timeLastUpdated at 0. A full push stamps every light
 * and shows its complete icon; the helpers read the zone's lights from the database and the
 * commands received after a given count.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.stubs.StandInController;
import com.soltavel.colorcontrol.zones.ActivityZonesView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lights join and leave a zone; the zone's timer reaches each of its lights; Cancel stops it. */
public class ZonesViewTest extends AppHost {

    @Test
    public void lightsAreAddedAndRemovedAndTheTimerPushReachesEachLightUntilCancelled() throws Exception {
        // The controller is given entries for A1B2C3 and D4E5F6, the addresses of One and Two, the
        // two lights that stay in the zone.
        StandInController controller = controllerInRange("A1B2C3", "0210", "D4E5F6", "0210");
        setUpDone(2);
        DatabaseHelper database = globalState().getDatabaseHelper();
        for (String[] light : new String[][]{{"One", "A1B2C3"}, {"Two", "D4E5F6"}, {"Three", "0C0C0C"}, {"Four", "0D0D0D"}}) {
            database.databaseHelperLight.addLight(new Light(-1, light[0], light[1], 0, 0, 0));
        }
        // The zone is created after the lights, which all start in no zone (last argument 0).
        final int zone = (int) database.addGroup(new LightZone("Garden"));
        final ActivityZonesView view = start(ActivityZonesView.class, new Intent(context, ActivityZonesView.class).putExtra("id", zone));
        waitUntilConnected();

        // Add: tick all four, un-tick Four. Remove: tick Three, tick One and un-tick it.
        view.findViewById(R.id.button_add).performClick();
        idle();
        tap("One", "Two", "Three", "Four", "Four");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("One", "Two", "Three"), namesInZone(zone));
        view.findViewById(R.id.button_remove).performClick();
        idle();
        tap("Three", "One", "One");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("One", "Two"), namesInZone(zone));

        // Cancel during the first light's wait for its time reply: nothing more is sent.
        pushTimerToAllLights(view);
        // The first time command is awaited so that Cancel lands while the push is still running.
        waitUntil("time sent", () -> controller.received("time").size() == 1);
        view.findViewById(R.id.button_cancel).performClick();
        waitUntil("stopped", () -> view.findViewById(R.id.button_row_inactive).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("time A1B2C3"), sentSince(controller, 0));
        assertEquals(0, lightsInZone(zone).get(0).timeLastUpdated);

        // The commands already received are counted so that only the second push is compared.
        final int before = controller.received().size();
        pushTimerToAllLights(view);
        for (String address : new String[]{"A1B2C3", "D4E5F6"}) {
            for (final String frame : new String[]{"time", "location", "onOffTimer"}) {
                // Frames go out one at a time, so each is awaited before the full order is
                // checked.
                waitUntil(frame + " to " + address, () -> sentSince(controller, before).contains(frame + " " + address));
            }
        }
        waitUntil("done", () -> view.findViewById(R.id.button_row_inactive).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("time A1B2C3", "location A1B2C3", "onOffTimer A1B2C3", "time D4E5F6", "location D4E5F6", "onOffTimer D4E5F6"),
                sentSince(controller, before));
        ListView list = (ListView) view.findViewById(R.id.list);
        for (int row = 0; row < 2; row++) {
            assertTrue(lightsInZone(zone).get(row).timeLastUpdated > 0);
            // Rows follow the zone's order, so row 0 is One and row 1 is Two.
            assertEquals(View.VISIBLE, list.getChildAt(row).findViewById(R.id.completeIcon).getVisibility());
        }
    }

    private static void pushTimerToAllLights(ActivityZonesView view) {
        view.findViewById(R.id.button_settings).performClick();
        idle();
        // The neutral button of the settings dialog starts the push to every light of the zone.
        clickDialogButton(AlertDialog.BUTTON_NEUTRAL);
    }

    /** Taps the rows of the showing add/remove dialog with these names, in turn. */
    private static void tap(String... names) {
        ListView list = latestAlert().getListView();
        for (String name : names) {
            for (int row = 0; row < list.getCount(); row++) {
                if (((Light) list.getItemAtPosition(row)).name.equals(name)) {
                    // getChildAt takes an index among the rows on screen, so the adapter position
                    // is shifted by the first visible one; every row with a matching name is
                    // tapped.
                    list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
                }
            }
        }
    }

    private List<Light> lightsInZone(int zone) {
        return globalState().getDatabaseHelper().databaseHelperLight.getAllLightsInGroup(zone);
    }

    private List<String> namesInZone(int zone) {
        List<String> names = new ArrayList<String>();
        for (Light light : lightsInZone(zone)) {
            names.add(light.name);
        }
        return names;
    }

    /** The commands received after the first before, as "name ADDRESS". */
    private static List<String> sentSince(StandInController controller, int before) {
        List<String> sent = new ArrayList<String>();
        List<StandInController.Command> received = controller.received();
        // subList keeps the commands from index before to the end, so a before of 0 takes all of
        // them; a before above the count throws.
        for (StandInController.Command command : received.subList(before, received.size())) {
            sent.add(command.name + " " + command.address);
        }
        return sent;
    }
}
