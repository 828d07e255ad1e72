/*
 * Checks the dimming screen: choosing a light in its spinner, typing a value into the bar's dialog
 * and sending it over the link, and that an oversized number leaves the shown value alone.
 * editText searches the dialog's view tree, because the dialog's field has no id.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.stubs.StandInController;

import org.junit.Test;

/** A typed dimmer value goes to the one light picked, over the classic link. */
public class DimmingTest extends AppHost {

    @Test
    public void typedDimmerValueReachesThePickedLightOnClassic() throws Exception {
        final StandInController controller = controllerInRange();
        setUpDone(1);
        // Desk is stored with type 1 and Porch with type 0; the spinner's two entries are "All"
        // and Desk, so only Desk is listed.
        globalState().getDatabaseHelper().databaseHelperLight.addLight(new Light(-1, "Desk", "C0FFEE", 0, 1, 0));
        globalState().getDatabaseHelper().databaseHelperLight.addLight(new Light(-1, "Porch", "A1B2C3", 0, 0, 0));
        ActivityDimming dimming = start(ActivityDimming.class);
        // The link is opened from the menu, and the test waits for it before sending.
        shadowOf(dimming).clickMenuItem(R.id.bt_connect);
        waitUntilConnected();

        // The spinner holds "All", then the single-channel lights.
        Spinner lights = (Spinner) dimming.findViewById(R.id.lightSelection);
        assertEquals(2, lights.getCount());
        // Position 1 is Desk, the only light listed after "All".
        lights.setSelection(1);
        idle();
        dimming.findViewById(R.id.colorBar).performClick();
        editText(latestAlert().getWindow().getDecorView()).setText("700");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        dimming.findViewById(R.id.button_send).performClick();
        waitUntil("sent", () -> !controller.received().isEmpty());
        // Exactly one command is recorded: a dimmer command to Desk's address carrying 700.
        assertEquals("[dimmer C0FFEE [700]]", controller.received().toString());
    }

    @Test
    public void aNumberTooLongForAnIntIsIgnoredLikeAnyOutOfRangeValue() {
        setUpDone(1);
        ActivityDimming dimming = start(ActivityDimming.class);
        String shown = ((TextView) dimming.findViewById(R.id.textViewColorValue)).getText().toString();
        dimming.findViewById(R.id.colorBar).performClick();
        // 99999999999 is past the int range, and the shown value must stay as it was.
        editText(latestAlert().getWindow().getDecorView()).setText("99999999999");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(shown, ((TextView) dimming.findViewById(R.id.textViewColorValue)).getText().toString());
    }

    /** The value dialog's text field, which has no id. */
    private static EditText editText(View view) {
        // Depth-first search that returns the first EditText found, or null when the tree holds
        // none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
