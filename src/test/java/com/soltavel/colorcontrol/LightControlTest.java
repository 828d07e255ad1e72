/*
 * Drives ActivityColorControl through its four bar dialogs and checks which frames the controller
 * receives, then calls ColorPreviewCreator's colour-space conversions directly. Each value goes in
 * by tapping a bar, filling the dialog's EditText and pressing the positive button, so the send
 * button then transmits what the bars hold. The first send goes to all lights while the spinner is
 * on its first entry. Selecting entry 1 aims later sends at the saved light, and switching the
 * light configuration to RGB drops the fourth value from the next frame.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.stubs.StandInController;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import org.junit.Test;

/** A colour typed into the bars reaches All or one light as its frame; the preview's colour maths. */
public class LightControlTest extends AppHost {

    /**
     * Tapping a bar opens a number dialog; the positive button applies the typed text, so
     * afterwards the bar holds value whenever the screen accepts it.
     */
    private static void type(ActivityColorControl screen, int bar, int value) {
        screen.findViewById(bar).performClick();
        ((EditText) shadowOf(latestAlert()).getView()).setText(Integer.toString(value));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void typedColourReachesAllAndOneLightAsRgbwAndRgbFrames() throws Exception {
        // The indices 0 to 3 used below assume the controller receives exactly one frame per
        // click, in click order.
        StandInController controller = controllerInRange();
        setUpDone(2);
        // A1B2C3 is the address the single-light frames and the locate frame must carry.
        globalState().getDatabaseHelper().databaseHelperLight.addLight(new Light(-1, "Porch", "A1B2C3", 0, 0, 0));
        ActivityColorControl screen = start(ActivityColorControl.class);
        waitUntilConnected();

        // The four values arrive unchanged in the frame, from the top value 1023 down to 1.
        type(screen, R.id.red_bar, 1023);
        type(screen, R.id.green_bar, 512);
        type(screen, R.id.blue_bar, 1);
        type(screen, R.id.white_bar, 300);
        screen.findViewById(R.id.button_send).performClick();
        assertEquals("colorAll", controller.received().get(0).name);
        assertArrayEquals(new int[]{1023, 512, 1, 300}, controller.received().get(0).values);

        ((Spinner) screen.findViewById(R.id.lightSelection)).setSelection(1);
        // Entry 0 sends colorAll, as the first assertion shows; entry 1 is the saved light, and
        // idle lets the selection listener run before the next click.
        idle();
        screen.findViewById(R.id.button_send).performClick();
        assertEquals("colorLight A1B2C3 [1023, 512, 1, 300]", controller.received().get(1).toString());

        // The screen is not restarted, so the configuration must be read at send time for the next
        // frame to lose its white value.
        SharedPreferencesHelper.setLightConfiguration(SharedPreferencesHelper.RGB, context);
        screen.findViewById(R.id.button_send).performClick();
        assertEquals("colorLight A1B2C3 [1023, 512, 1]", controller.received().get(2).toString());

        // Locate follows the same spinner selection and carries only the address.
        screen.findViewById(R.id.button_Locate).performClick();
        assertEquals("locate A1B2C3", controller.received().get(3).toString());
    }

    @Test
    public void aNumberTooLongForAnIntIsIgnoredLikeAnyOutOfRangeValue() {
        setUpDone(1);
        ActivityColorControl screen = start(ActivityColorControl.class);
        // Setting 300 first lets a refused value be told apart from the bar's starting position.
        type(screen, R.id.red_bar, 300);
        screen.findViewById(R.id.red_bar).performClick();
        ((EditText) shadowOf(latestAlert()).getView()).setText("99999999999");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(300, ((SeekBar) screen.findViewById(R.id.seekBarRed)).getProgress());
    }

    private ColorPreviewCreator preview() {
        // Each call builds a fresh instance, so no state carries from one conversion to the next.
        return new ColorPreviewCreator(context, 0, 0, 0, 0, 100);
    }

    @Test
    public void previewTurnsHslIntoRgb() {
        // 210°: each channel takes another of hue2rgb's slopes.
        assertArrayEquals(new int[]{0, 127, 255}, preview().hsl2rgb(7.0 / 12, 1, 0.5));
        // With saturation 0 all three channels equal the lightness, 0.5 of 255, again 127.
        assertArrayEquals(new int[]{127, 127, 127}, preview().hsl2rgb(0, 0, 0.5));
    }

    @Test
    public void previewFindsTheHueOfGreenAndBlue() {
        // A single channel at 1020 gives saturation 1 and lightness 0.5, so 1020 is read as a full
        // channel; green's hue is 1/3 and blue's 2/3.
        assertArrayEquals(new double[]{1.0 / 3, 1, 0.5}, preview().rgb2hsl(0, 1020, 0), 1e-9);
        assertArrayEquals(new double[]{2.0 / 3, 1, 0.5}, preview().rgb2hsl(0, 0, 1020), 1e-9);
    }

    @Test
    public void previewTurnsXyyBackIntoXyz() {
        double[] xyz = preview().rgb2xyz(1020, 512, 4);
        double[] xyY = preview().xyz2xyY(xyz[0], xyz[1], xyz[2]);
        // The round trip xyz to xyY and back must match within 1e-9, so the two conversions must
        // stay exact inverses.
        assertArrayEquals(xyz, preview().xyY2xyz(xyY[0], xyY[1], xyY[2]), 1e-9);
    }
}
