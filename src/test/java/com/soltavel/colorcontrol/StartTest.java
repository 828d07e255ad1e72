/*
 * Drives the launcher activity down its three routes and checks which screen it starts next. The
 * terms screen comes while TERMS_AGREED is unset, and the Welcome wizard once terms are agreed but
 * setUpDone was not called. Home comes after the connection attempt either succeeds or has failed
 * five times, with the loading TextView showing the status on the way.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import com.soltavel.colorcontrol.tutorial.TermsAndConditions;
import com.soltavel.colorcontrol.tutorial.Welcome;

import org.junit.Test;

/** The launcher routes to the terms, the wizard, or through the connection to Home. */
public class StartTest extends AppHost {

    @Test
    public void firstStartShowsTermsThenTheWizardWhileNoControllerIsSaved() {
        ActivityMain splash = start(ActivityMain.class);
        next(splash, TermsAndConditions.class);

        // commit() writes synchronously, so the second launch below already reads the agreement.
        context.getSharedPreferences("ColorControl", 0).edit().putBoolean("TERMS_AGREED", true).commit();
        splash = start(ActivityMain.class);
        next(splash, Welcome.class);
    }

    @Test
    public void splashConnectsToTheSavedLeControllerThenOpensHome() throws Exception {
        controllerInRange();
        setUpDone(2);
        final ActivityMain splash = start(ActivityMain.class);
        waitUntilConnected();
        assertEquals("Connected!", ((TextView) splash.findViewById(R.id.loading)).getText().toString());
        next(splash, ActivityHomeScreen.class);
    }

    @Test
    public void splashOpensHomeOnTheFifthFailedConnect() throws Exception {
        // The controller is in range but refuses every link, so each connect fails and the splash
        // keeps retrying.
        controllerInRange().setLinkAccepted(false);
        setUpDone(2);
        final ActivityMain splash = start(ActivityMain.class);
        assertEquals("Retrying Connection...", ((TextView) splash.findViewById(R.id.loading)).getText().toString());

        // Home is started only after the fifth failure, so the test polls for it instead of
        // checking at once.
        waitUntil("home", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // The first attempt and four retries failed; the fifth failure opened Home.
        assertEquals(5, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CONTROLLER_ADDRESS)).getBluetoothGatts().size());
        next(splash, ActivityHomeScreen.class);
    }
}
