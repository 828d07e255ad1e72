package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.soltavel.colorcontrol.tutorial.Welcome;

import org.junit.Test;

/** J3: the quick-setup wizard the splash opens while no controller is saved. */
public class WizardTest extends AppHost {

    @Test
    public void wizardSavesTheLightTypeAndThePairedControllerThenFinishes() throws Exception {
        controllerInRange();
        SharedPreferences prefs = context.getSharedPreferences("ColorControl", 0);
        prefs.edit().putBoolean("TERMS_AGREED", true).commit();
        Welcome wizard = next(start(ActivityMain.class), Welcome.class);
        Button nextButton = wizard.findViewById(R.id.button_get_started);
        Button skipButton = wizard.findViewById(R.id.button_skip);

        assertEquals("Choose Light Configuration", nextButton.getText().toString());
        nextButton.performClick();
        idle();
        ((Spinner) latestAlert().findViewById(R.id.spinner)).setSelection(0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("RGB", prefs.getString("LIGHT_TYPE", null));

        assertEquals("Setup Bluetooth", nextButton.getText().toString());
        nextButton.performClick();
        idle();
        ListView paired = latestAlert().getListView();
        assertEquals("Color Controller\n" + CONTROLLER_ADDRESS, paired.getAdapter().getItem(0));
        paired.performItemClick(paired.getChildAt(0), 0, 0);
        idle();
        assertEquals(CONTROLLER_ADDRESS, prefs.getString("btaddress", null));

        assertEquals("Import Lights", nextButton.getText().toString());
        skipButton.performClick();
        assertEquals("Next Steps...", nextButton.getText().toString());
        nextButton.performClick();
        assertEquals("Finish!", nextButton.getText().toString());
        nextButton.performClick();
        assertTrue(wizard.isFinishing());
    }
}
