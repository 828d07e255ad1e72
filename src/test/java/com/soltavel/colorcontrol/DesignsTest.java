/*
 * Exercises the design screens: the list of designs, the design editor and the per-light colour
 * editor, with data either seeded through DatabaseHelper or typed into dialogs. Screens are
 * chained with next and nextController, which take the activity the previous screen started.
 * Returning from the light editor is played by pausing and resuming the design editor's controller
 * so that it reloads its list. The send test checks the exact order of the commands the controller
 * records, and the remove tests tick rows of multi-choice dialogs through clickRow, which clicks
 * the laid-out child views.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightInPreset;
import com.soltavel.colorcontrol.databaseobjects.Preset;
import com.soltavel.colorcontrol.stubs.StandInController;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Designs, their lights and colours, sending a design as a scene, removing designs. */
public class DesignsTest extends AppHost {

    @Test
    public void addADesignThenAddRecolourAndRemoveALight() {
        DatabaseHelper db = globalState().getDatabaseHelper();
        db.databaseHelperLight.addLight(new Light(-1, "Porch", "A1B2C3", 0L, Light.LightType.RGBW.getValue(), 0));

        ActivityDesignsMain designs = start(ActivityDesignsMain.class);
        // The add button opens a dialog with a name field, and its positive button creates the
        // design.
        designs.findViewById(R.id.button_add).performClick();
        ((EditText) latestAlert().findViewById(R.id.name)).setText("Evening");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ListView designList = designs.findViewById(R.id.list);
        assertEquals(1, designList.getAdapter().getCount());

        clickRow(designList, 0);
        // A controller rather than an activity is kept, so that saveColourInLightEditor can pause
        // and resume this screen.
        ActivityController<ActivityDesignEdit> edit = nextController(designs, ActivityDesignEdit.class);
        assertEquals("Evening", edit.get().getActionBar().getTitle().toString());

        // Add Porch in red, then change it to green.
        edit.get().findViewById(R.id.button_add).performClick();
        // Red 1023 first; the second edit must replace this colour instead of adding a row.
        saveColourInLightEditor(edit, 1023, 0, 0, 0);
        assertListedColour(edit.get(), "Porch", 1023, 0, 0, 0);

        // Tapping the listed light reopens the light editor for that same light.
        clickRow((ListView) edit.get().findViewById(R.id.list), 0);
        saveColourInLightEditor(edit, 0, 800, 0, 0);
        assertListedColour(edit.get(), "Porch", 0, 800, 0, 0);
        Preset saved = db.databaseHelperPreset.getAllPresets().get(0);
        // The stored design still has one light, now with green 800, so the edit updated the
        // existing row.
        assertEquals(1, saved.lightsInPreset.size());
        assertEquals(800, saved.lightsInPreset.get(0).green);

        edit.get().findViewById(R.id.button_remove).performClick();
        idle();
        // The remove button shows a multi-choice list; ticking row 0 and confirming must empty
        // both the screen's list and the stored design.
        clickRow(latestAlert().getListView(), 0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((ListView) edit.get().findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(0, db.databaseHelperPreset.getAllPresets().get(0).lightsInPreset.size());
    }

    @Test
    public void sendingADesignSetsEachLightsSceneThenRecallsIt() throws Exception {
        StandInController controller = controllerInRange();
        setUpDone(2);
        DatabaseHelper db = globalState().getDatabaseHelper();
        db.databaseHelperLight.addLight(new Light(-1, "Door", "A1B2C3", 0L, 0, 0));
        db.databaseHelperLight.addLight(new Light(-1, "Gate", "0F0E0D", 0L, 0, 0));
        // Sorted by name, index 0 is Door (A1B2C3) and index 1 is Gate (0F0E0D).
        List<Light> lights = db.databaseHelperLight.getAllLights(DatabaseHelper.SORT_LIGHT_NAME);
        Preset design = new Preset(-1, "Party", new ArrayList<LightInPreset>());
        // Scene 7 is set before the design is stored, and every command asserted below carries it.
        design.sceneId = 7;
        // The id returned by addPreset is cast to int and used both for the rows below and for the
        // intent's "ID" extra.
        design.id = (int) db.databaseHelperPreset.addPreset(design);
        db.databaseHelperLightInPreset.addLightInPreset(new LightInPreset(-1, lights.get(0), design, 1023, 512, 1, 300));
        db.databaseHelperLightInPreset.addLightInPreset(new LightInPreset(-1, lights.get(1), design, 0, 0, 700, 0));

        Intent intent = new Intent(context, ActivityDesignEdit.class).putExtra("ID", design.id);
        final ActivityDesignEdit edit = start(ActivityDesignEdit.class, intent);
        // The send is tapped only after the link is connected.
        waitUntilConnected();
        edit.findViewById(R.id.button_send).performClick();
        // Polls until every stored row of the design is flagged as set and a recallScene command
        // has arrived.
        waitUntil("both rows set", () -> {
            for (LightInPreset light : db.databaseHelperPreset.getPreset(design.id).lightsInPreset) {
                if (!light.sceneHasBeenSet) {
                    return false;
                }
            }
            return !controller.received("recallScene").isEmpty();
        });

        List<StandInController.Command> sent = controller.received();
        // Exactly three commands: one setScene per light with its red, green, blue and white
        // levels followed by scene 7, in list order, then a single recallScene for 7.
        assertEquals(3, sent.size());
        assertEquals("setScene A1B2C3 [1023, 512, 1, 300, 7]", sent.get(0).toString());
        assertEquals("setScene 0F0E0D [0, 0, 700, 0, 7]", sent.get(1).toString());
        assertEquals("recallScene [7]", sent.get(2).toString());
        ListView list = edit.findViewById(R.id.list);
        for (int row = 0; row < 2; row++) {
            // A fresh row made with no view to reuse shows the tick icon, so the sent flag reaches
            // the list.
            View view = list.getAdapter().getView(row, null, list);
            assertEquals(View.VISIBLE, view.findViewById(R.id.completeIcon).getVisibility());
            // Each refresh while sending binds the laid-out row again.
            assertEquals(1, ((FrameLayout) list.getChildAt(row).findViewById(R.id.colorcanvas)).getChildCount());
        }
    }

    @Test
    public void removingDesignsForgetsTheTicksOfACancelledDialog() {
        DatabaseHelper db = globalState().getDatabaseHelper();
        // Both designs are stored, so the dialogs list Kept at row 0 and Removed at row 1.
        for (String name : new String[]{"Kept", "Removed"}) {
            db.databaseHelperPreset.addPreset(new Preset(-1, name, new ArrayList<LightInPreset>()));
        }
        ActivityDesignsMain designs = start(ActivityDesignsMain.class);

        designs.findViewById(R.id.button_remove).performClick();
        idle();
        clickRow(latestAlert().getListView(), 0);
        // Kept is ticked and the dialog is cancelled, so the next dialog must start with no ticks.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);

        designs.findViewById(R.id.button_remove).performClick();
        idle();
        clickRow(latestAlert().getListView(), 1);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The confirmation counts one design; a tick kept from the cancelled dialog would make it
        // two and remove Kept as well.
        assertEquals("Are you sure you want to remove 1 Design(s)?", shadowOf(latestAlert()).getMessage().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        List<Preset> left = db.databaseHelperPreset.getAllPresets();
        assertEquals(1, left.size());
        assertEquals("Kept", left.get(0).name);
    }

    @Test
    public void theLightEditorIgnoresANumberTooLongForAnInt() {
        DatabaseHelper db = globalState().getDatabaseHelper();
        db.databaseHelperLight.addLight(new Light(-1, "Porch", "A1B2C3", 0L, Light.LightType.RGBW.getValue(), 0));
        int design = (int) db.databaseHelperPreset.addPreset(new Preset(-1, "Evening", new ArrayList<LightInPreset>()));
        ActivityDesignEdit edit = start(ActivityDesignEdit.class, new Intent(context, ActivityDesignEdit.class).putExtra("ID", design));
        edit.findViewById(R.id.button_add).performClick();
        ActivityDesignLightEdit editor = next(edit, ActivityDesignLightEdit.class);

        // Index i of bars opens the value dialog for the seek bar at the same index of seekBars.
        int[] bars = {R.id.red_bar, R.id.green_bar, R.id.blue_bar, R.id.white_bar};
        int[] seekBars = {R.id.seekBarRed, R.id.seekBarGreen, R.id.seekBarBlue, R.id.seekBarWhite};
        for (int i = 0; i < bars.length; i++) {
            editor.findViewById(bars[i]).performClick();
            ((EditText) shadowOf(latestAlert()).getView()).setText("99999999999");
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(0, ((SeekBar) editor.findViewById(seekBars[i])).getProgress());
        }
    }

    /** Clicks a laid-out row, so a multiple-choice list ticks it as a tap does. */
    private static void clickRow(ListView list, int position) {
        // idle() first lays out the list so that getChildAt returns a row;
        // ListView.performItemClick with that view updates the checked state in choice mode.
        idle();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The light editor the design screen opened: set the bars, save, and return to the design. */
    private static void saveColourInLightEditor(ActivityController<ActivityDesignEdit> design, int red, int green, int blue, int white) {
        ActivityDesignLightEdit editor = next(design.get(), ActivityDesignLightEdit.class);
        ((SeekBar) editor.findViewById(R.id.seekBarRed)).setProgress(red);
        ((SeekBar) editor.findViewById(R.id.seekBarGreen)).setProgress(green);
        ((SeekBar) editor.findViewById(R.id.seekBarBlue)).setProgress(blue);
        ((SeekBar) editor.findViewById(R.id.seekBarWhite)).setProgress(white);
        editor.findViewById(R.id.button_save).performClick();
        // Saving finishes the light editor.
        assertTrue(editor.isFinishing());
        // Pausing and resuming plays the return to the design screen, and idle() runs the refresh
        // it posts.
        design.pause().resume();
        idle();
    }

    private static void assertListedColour(ActivityDesignEdit edit, String name, int red, int green, int blue, int white) {
        ListView list = edit.findViewById(R.id.list);
        // The design is expected to hold this single light.
        assertEquals(1, list.getAdapter().getCount());
        // A row made with no view to reuse shows only what the adapter binds for this item.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.textView_name)).getText().toString());
        ColorPreviewCreator swatch = (ColorPreviewCreator) ((FrameLayout) row.findViewById(R.id.colorcanvas)).getChildAt(0);
        // The four levels are compared as one string, so a failure shows all of them at once.
        assertEquals(red + "," + green + "," + blue + "," + white, swatch.red + "," + swatch.green + "," + swatch.blue + "," + swatch.white);
        // The flag is expected to be clear, so the edited colour counts as not yet sent.
        assertFalse(((LightInPreset) list.getAdapter().getItem(0)).sceneHasBeenSet);
    }
}
