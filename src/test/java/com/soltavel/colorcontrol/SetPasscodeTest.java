/*
 * Runs ActivitySetPasscode against two saved lights, of which only A1B2C3 answers. One button
 * press starts a run that sends a systemId frame to each light in address order. The button reads
 * Cancel Sending while the run lasts and Send System ID when it ends. Each row shows progress
 * while its light is being sent to, then a complete or failed icon.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.stubs.StandInController;

import org.junit.Test;

/** Every light gets the system id, with retries, and is marked when its "8B" reply comes. */
public class SetPasscodeTest extends AppHost {

    @Test
    public void everyLightGetsTheSystemIdAndIsMarkedOnItsReply() throws Exception {
        // The first light in address order is out of the controller's reach and never answers.
        final StandInController controller = controllerInRange("A1B2C3", "0210");
        setUpDone(2);
        context.getSharedPreferences("ColorControl", Context.MODE_PRIVATE).edit().putString("PASSKEY", "AB12").commit();
        globalState().getDatabaseHelper().databaseHelperLight.addLight(new Light(-1, "Porch", "A1B2C3", 0, 0, 0));
        globalState().getDatabaseHelper().databaseHelperLight.addLight(new Light(-1, "Shed", "0F0F0F", 0, 0, 0));
        ActivitySetPasscode setPasscode = start(ActivitySetPasscode.class);
        waitUntilConnected();

        final Button button = (Button) setPasscode.findViewById(R.id.buttonSendSystemId);
        button.performClick();
        // The label changes as soon as the button is clicked.
        assertEquals("Cancel Sending", button.getText().toString());
        final ListView list = (ListView) setPasscode.findViewById(R.id.list);
        waitUntil("the first row sending", () -> list.getChildAt(0).findViewById(R.id.activeProgressBar).getVisibility() == View.VISIBLE);
        // 0F0F0F never answers, so it is tried three times before the run moves on.
        waitUntil("three tries", () -> controller.received("systemId").size() == 3);
        waitUntil("run ended", () -> button.getText().toString().equals("Send System ID"));

        // 11211264 is 0xAB1200: the system id AB12 followed by 00.
        assertEquals("[systemId 0F0F0F [11211264], systemId 0F0F0F [11211264], systemId 0F0F0F [11211264], systemId A1B2C3 [11211264]]",
                controller.received("systemId").toString());
        // Row 1, A1B2C3, is marked complete only after its reply, hence the polling.
        waitUntil("the last row marked", () -> list.getChildAt(1).findViewById(R.id.completeIcon).getVisibility() == View.VISIBLE);
        // Row 0, which never answered, shows the failed icon.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.failedIcon).getVisibility());
    }
}
