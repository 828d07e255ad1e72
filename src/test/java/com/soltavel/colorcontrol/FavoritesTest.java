/*
 * Tests the favourites dialog on the colour screens. openFavorites taps the button and idles; in
 * the first dialog the negative button leads to a name entry for saving the current bars, and the
 * positive button opens the list of saved favourites. Tapping a row in that list loads its four
 * values into the bars and closes it, while a long press only asks to delete that favourite.
 * setBars and the checks read BARS in the order red, green, blue, white, the same order as the
 * Favorite fields.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltavel.colorcontrol.databaseobjects.Favorite;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightInPreset;
import com.soltavel.colorcontrol.databaseobjects.Preset;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Favourite colours in Light Control. */
public class FavoritesTest extends AppHost {

    private static final int[] BARS = {R.id.seekBarRed, R.id.seekBarGreen, R.id.seekBarBlue, R.id.seekBarWhite};

    @Test
    public void aColourSavedUnderANameIsLoadedWhenPicked() {
        setUpDone(1);
        ActivityColorControl screen = start(ActivityColorControl.class);
        setBars(screen, 800, 400, 0, 100);

        openFavorites(screen);
        // The negative button leads to the name dialog, whose positive button stores the four
        // current bar values.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        ((EditText) latestAlert().findViewById(R.id.name)).setText("Sunset");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        List<Favorite> favorites = globalState().getDatabaseHelper().getAllFavorites();
        assertEquals(1, favorites.size());
        Favorite saved = favorites.get(0);
        assertEquals("Sunset", saved.name);
        assertEquals(List.of(800, 400, 0, 100), List.of(saved.red, saved.green, saved.blue, saved.white));

        // The bars are cleared so that loading the favourite is visible.
        setBars(screen, 0, 0, 0, 0);
        openFavorites(screen);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AlertDialog list = latestAlert();
        shadowOf(list.getListView()).performItemClick(0);
        idle();

        // Picking a row closes the list and sets every bar along with the red value label.
        assertFalse(list.isShowing());
        for (int i = 0; i < BARS.length; i++) {
            assertEquals(new int[]{800, 400, 0, 100}[i], ((SeekBar) screen.findViewById(BARS[i])).getProgress());
        }
        assertEquals("800", ((TextView) screen.findViewById(R.id.textView_redValue)).getText().toString());
    }

    @Test
    public void aLongPressDeletesTheFavoriteAfterConfirming() {
        setUpDone(1);
        globalState().getDatabaseHelper().addFavorite(new Favorite(-1, "Sunset", 800, 400, 0, 100));
        ActivityColorControl screen = start(ActivityColorControl.class);

        openFavorites(screen);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming the delete removes the row from the database and from the list that is still
        // open.
        longPressRow(latestAlert().getListView(), 0);
        assertEquals("Delete Favorite : Sunset ?", shadowOf(latestAlert()).getMessage().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, globalState().getDatabaseHelper().getAllFavorites().size());
        assertEquals(0, latestAlert().getListView().getAdapter().getCount());
    }

    @Test
    public void aLongPressOnlyAsksToDeleteAndDoesNotPickTheFavorite() {
        setUpDone(1);
        DatabaseHelper db = globalState().getDatabaseHelper();
        db.addFavorite(new Favorite(-1, "Sunset", 800, 400, 0, 100));
        db.databaseHelperLight.addLight(new Light(-1, "Porch", "A1B2C3", 0L, 0, 0));
        int design = (int) db.databaseHelperPreset.addPreset(new Preset(-1, "Evening", new ArrayList<LightInPreset>()));
        ActivityDesignEdit designEdit = start(ActivityDesignEdit.class, new Intent(context, ActivityDesignEdit.class).putExtra("ID", design));
        designEdit.findViewById(R.id.button_add).performClick();

        // The same check runs on the colour screen, the hop test screen and the design light
        // editor, which all open the same favourites dialog.
        for (Activity screen : new Activity[]{start(ActivityColorControl.class), start(ActivityHopTest.class),
                next(designEdit, ActivityDesignLightEdit.class)}) {
            screen.findViewById(R.id.button_favorites).performClick();
            idle();
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            AlertDialog list = latestAlert();
            longPressRow(list.getListView(), 0);
            assertEquals("Delete Favorite : Sunset ?", shadowOf(latestAlert()).getMessage().toString());
            // The list stays open and red stays 0, so the long press did not load the favourite.
            assertTrue(list.isShowing());
            assertEquals(0, ((SeekBar) screen.findViewById(R.id.seekBarRed)).getProgress());
            // Cancelling the delete leaves Sunset stored for the next screen in the loop.
            clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        }
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnSwatch() {
        setUpDone(1);
        globalState().getDatabaseHelper().addFavorite(new Favorite(-1, "Sunset", 800, 400, 0, 100));
        globalState().getDatabaseHelper().addFavorite(new Favorite(-1, "Sea", 0, 200, 900, 0));
        ActivityColorControl screen = start(ActivityColorControl.class);

        openFavorites(screen);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ListView list = latestAlert().getListView();
        idle();
        // As a scroll does, the row that showed Sea is handed to Sunset.
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);

        FrameLayout canvas = row.findViewById(R.id.colorcanvas);
        // One child whose red is 800 means the old swatch was removed and Sunset's added.
        assertEquals(1, canvas.getChildCount());
        assertEquals(800, ((ColorPreviewCreator) canvas.getChildAt(0)).red);
    }

    /**
     * values must hold at least four numbers, in BARS order; any beyond the fourth are ignored.
     */
    private static void setBars(ActivityColorControl screen, int... values) {
        for (int i = 0; i < BARS.length; i++) {
            ((SeekBar) screen.findViewById(BARS[i])).setProgress(values[i]);
        }
    }

    private static void openFavorites(ActivityColorControl screen) {
        screen.findViewById(R.id.button_favorites).performClick();
        idle();
    }
}
