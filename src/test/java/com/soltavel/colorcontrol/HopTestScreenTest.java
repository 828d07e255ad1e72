/*
 * Seeds one zone, picks it in the hop screen's spinner and sets red and blue, then checks that
 * Send opens the zone-colour screen with the zone's name and with the colour as JSON in the
 * COLOR_CODE extra. The same colour is then saved as a favourite and read back from the favourites
 * list.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soltavel.colorcontrol.databaseobjects.Favorite;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.zones.ActivityUpdateZoneColor;

import org.junit.Test;

/** The hop test screen sends a colour to a zone through the zone-colour screen, and keeps favourites. */
public class HopTestScreenTest extends AppHost {

    @Test
    public void aZoneColourOpensTheZoneColourScreenAndASavedFavouriteIsListed() {
        // Garden is the only zone, so it is listed at position 1 of the spinner.
        globalState().getDatabaseHelper().addGroup(new LightZone("Garden"));
        ActivityHopTest hop = start(ActivityHopTest.class);
        ((Spinner) hop.findViewById(R.id.lightSelection)).setSelection(1);
        ((SeekBar) hop.findViewById(R.id.seekBarRed)).setProgress(900);
        ((SeekBar) hop.findViewById(R.id.seekBarBlue)).setProgress(40);
        idle();

        hop.findViewById(R.id.button_send).performClick();
        // Send moves to the zone-colour screen rather than to the link.
        ActivityUpdateZoneColor zoneColor = next(hop, ActivityUpdateZoneColor.class);
        assertEquals("Garden", ((TextView) zoneColor.findViewById(R.id.zoneNameTextView)).getText().toString());
        LightColor sent = new Gson().fromJson(zoneColor.getIntent().getStringExtra(ActivityUpdateZoneColor.COLOR_CODE), LightColor.class);
        // The colour prints in the order red, blue, green, white; green and white were never set
        // and stay 0.
        assertEquals("RED 900 | BLUE 40 | GREEN 0 | WHITE 0", sent.toString());

        hop.findViewById(R.id.button_favorites).performClick();
        // The negative button leads to the name dialog, which saves the current bars under "Dusk".
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        ((EditText) latestAlert().findViewById(R.id.name)).setText("Dusk");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        hop.findViewById(R.id.button_favorites).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ListView favourites = latestAlert().getListView();
        assertEquals(1, favourites.getAdapter().getCount());
        Favorite listed = (Favorite) favourites.getAdapter().getItem(0);
        // The favourite holds the bars as they were when saved: red 900, green 0, blue 40, white
        // 0.
        assertEquals("Dusk 900 0 40 0", listed.name + " " + listed.red + " " + listed.green + " " + listed.blue + " " + listed.white);
    }
}
