/*
 * Uses AdManager, BluetoothCommunication and ExponentialColorAdjustController directly, without
 * the screens that hold them. BluetoothCommunication reports to a Handler; recorder turns each
 * message into a string, so a test compares the whole sequence: control codes as numbers and, for
 * control 5, the line itself. ShadowBluetoothOff, applied to one test through @Config, makes
 * socket creation throw so the failure path runs.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;

import com.soltavel.colorcontrol.bluetooth.BluetoothCommunication;
import com.soltavel.colorcontrol.colorcontrollers.ExponentialColorAdjustController;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.stubs.StandInController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The classes the app offers to callers, used as a caller would use them. */
public class OfferedClassesTest extends AppHost {

    @Test
    public void adManagerRotatesBannersOnTheBarAndATapOpensTheAdsLink() {
        // A bare Activity is enough of a host: AdManager is given only it and the bar.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout bar = new LinearLayout(screen);
        new AdManager(screen, bar).runAds();
        idle();
        // The first banner is the bar's background as soon as runAds has run.
        assertEquals(R.drawable.ets_banner_1, shadowOf(bar.getBackground()).getCreatedFromResId());

        // idleFor moves the main looper clock on three seconds, enough for the bar to switch to
        // the second banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(R.drawable.ets_banner_2, shadowOf(bar.getBackground()).getCreatedFromResId());

        // Tapping the bar starts a VIEW intent for the ads link.
        bar.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ets.sigilo&hl=en", opened.getDataString());
    }

    /** A Handler that records each control code it is posted, or the line for a data message. */
    private static Handler recorder(final List<String> posted) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                Bundle data = message.getData();
                int control = data.getInt(BluetoothCommunication.MESSAGE_CONTROL);
                // Control 5 is the data message, whose line is stored under "ID".
                posted.add(control == 5 ? data.getString("ID") : String.valueOf(control));
            }
        };
    }

    @Test
    public void bluetoothCommunicationConnectsThenPostsTheControllersLinesAndTheirEnd() throws Exception {
        StandInController controller = controllerInRange();
        // The list is synchronized because messages are added while waitUntil reads it.
        final List<String> posted = Collections.synchronizedList(new ArrayList<String>());
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CONTROLLER_ADDRESS);
        BluetoothCommunication link = new BluetoothCommunication(device, recorder(posted));
        // start runs the connect and read loop on its own thread, so progress is seen only by
        // polling.
        link.start();
        waitUntil("connected", () -> posted.contains(String.valueOf(BluetoothCommunication.CONNECTED)));

        // The line is sent from the controller's side and comes back as a control-5 message.
        controller.send("8BA1B2C3");
        waitUntil("the line", () -> posted.contains("8BA1B2C3"));
        // Exactly two control codes come before the line, one of them CONNECTED.
        assertEquals("[4, 1, 8BA1B2C3]", posted.toString());

        // The controller ends its stream, as a clean close does.
        shadowOf(device.createRfcommSocketToServiceRecord(link.MY_UUID)).getInputStreamFeeder().close();
        // End of stream adds one code, 3, and leaves the link disconnected.
        waitUntil("the end", () -> posted.size() == 4);
        assertEquals("[4, 1, 8BA1B2C3, 3]", posted.toString());
        assertFalse(link.isConnected());
        link.cancel();
    }

    /** As a phone with Bluetooth off: no RFCOMM socket can be made. */
    @Implements(BluetoothDevice.class)
    public static class ShadowBluetoothOff extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Thrown for every UUID, so no connection attempt gets a socket.
            throw new IOException("Bluetooth is off");
        }
    }

    @Test
    @Config(shadows = ShadowBluetoothOff.class)
    public void bluetoothCommunicationReportsASocketItCouldNotMake() {
        List<String> posted = new ArrayList<String>();
        BluetoothCommunication link = new BluetoothCommunication(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CONTROLLER_ADDRESS), recorder(posted));
        // run is called on this thread, so the failure is over when it returns; idle then delivers
        // the posted messages.
        link.run();
        link.cancel();
        idle();
        // 2 stands where the connected case had 1, and 3 follows as it did at end of stream.
        assertEquals("[4, 2, 3]", posted.toString());
    }

    @Test
    public void exponentialControllerMapsBarValuesToColoursAndBack() {
        ExponentialColorAdjustController controller = new ExponentialColorAdjustController(new LightColor(0, 0, 0, 0, 100));
        // The lower three quarters of the bar cover colours 0..50; the round trip lands on a neighbour.
        assertEquals(26, controller.getColorFromBarValue(400));
        assertEquals(399, controller.getBarValueFromColor(26));
        // The top quarter runs on to 1023.
        assertEquals(555, controller.getColorFromBarValue(900));
        // In the top quarter bar 900 and colour 555 map to each other both ways.
        assertEquals(900, controller.getBarValueFromColor(555));
        // The bar's top value gives the top colour, 1023.
        assertEquals(1023, controller.getColorFromBarValue(1023));
    }
}
