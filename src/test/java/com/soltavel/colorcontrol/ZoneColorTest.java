/*
 * Sets four colour channels on the Light Control screen, picks a zone and sends. The send opens
 * the zone colour update screen, whose button starts the push and reads Cancel while it runs and
 * Send once done. The controller should then have one colorLight command per zone light whose
 * fifth argument is 0, in the order they were added, each carrying the four slider values
 * unchanged.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.stubs.StandInController;
import com.soltavel.colorcontrol.zones.ActivityUpdateZoneColor;

import org.junit.Test;

import java.util.List;

/** A colour sent to a zone from Light Control reaches each RGBW light of the zone only. */
public class ZoneColorTest extends AppHost {

    @Test
    public void zoneColourReachesEveryRgbwLightOfTheZoneAndNoOther() throws Exception {
        StandInController controller = controllerInRange();
        setUpDone(2);
        DatabaseHelper database = globalState().getDatabaseHelper();
        int zone = (int) database.addGroup(new LightZone("Garden"));
        database.databaseHelperLight.addLight(new Light(-1, "Rose", "A1B2C3", 0, 0, zone));
        // Path is in the zone but has 1 as its fifth argument, so it gets no command; Porch is in
        // no zone, so it gets none either.
        database.databaseHelperLight.addLight(new Light(-1, "Path", "0D0D0D", 0, 1, zone));
        database.databaseHelperLight.addLight(new Light(-1, "Tulip", "D4E5F6", 0, 0, zone));
        database.databaseHelperLight.addLight(new Light(-1, "Porch", "0C0C0C", 0, 0, 0));

        ActivityColorControl colorControl = start(ActivityColorControl.class);
        ((SeekBar) colorControl.findViewById(R.id.seekBarRed)).setProgress(1023);
        ((SeekBar) colorControl.findViewById(R.id.seekBarGreen)).setProgress(512);
        ((SeekBar) colorControl.findViewById(R.id.seekBarBlue)).setProgress(1);
        ((SeekBar) colorControl.findViewById(R.id.seekBarWhite)).setProgress(300);
        ((Spinner) colorControl.findViewById(R.id.lightSelection)).setSelection(1);
        // idle() lets the slider and spinner callbacks run before send reads them.
        idle();
        colorControl.findViewById(R.id.button_send).performClick();
        ActivityUpdateZoneColor update = next(colorControl, ActivityUpdateZoneColor.class);
        waitUntilConnected();

        final Button button = (Button) update.findViewById(R.id.button);
        button.performClick();
        assertEquals("Cancel", button.getText().toString());
        // The label returning to Send marks the end of the push, so the received list is complete
        // after this.
        waitUntil("sent", () -> button.getText().toString().equals("Send"));
        List<StandInController.Command> sent = controller.received();
        assertEquals(2, sent.size());
        assertEquals("colorLight A1B2C3 [1023, 512, 1, 300]", sent.get(0).toString());
        assertEquals("colorLight D4E5F6 [1023, 512, 1, 300]", sent.get(1).toString());
    }
}
