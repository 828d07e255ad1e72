/*
 * Covers choosing the controller in setup, swapping the shared controller, both link types, and
 * the framing of LE replies and location commands. Commands the controller receives are compared
 * by name, address and values. The setup switch stores type 1 with the classic controller and type
 * 2 with the LE one, the same numbers setUpDone is given here. A dropped link and a menu
 * disconnect both end in the same lost-link toast and the plain Bluetooth menu icon, and a failed
 * classic connect leaves the controller able to connect again.
 */
package com.soltavel.colorcontrol.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.soltavel.colorcontrol.ActivityLocate;
import com.soltavel.colorcontrol.ActivitySetup;
import com.soltavel.colorcontrol.AppHost;
import com.soltavel.colorcontrol.R;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightColor;
import com.soltavel.colorcontrol.stubs.StandInController;
import com.soltavel.colorcontrol.util.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

/** Choosing and connecting the controller, and the rules the links rest on. */
public class BluetoothTest extends AppHost {

    private static final String LOST_LINK_TOAST = "Bluetooth Disconnected. Please get back into range or turn back on your controller.";

    private static int listCount(Activity screen) {
        return ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount();
    }

    private static int menuIcon(Activity screen) {
        // btMenuItem is a private field read by reflection; the resource the icon was created from
        // tells connected from disconnected.
        MenuItem item = ReflectionHelpers.getField(screen, "btMenuItem");
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void setupPicksAnAdvertisingControllerFromTheScan() throws Exception {
        StandInController controller = controllerInRange();
        ActivitySetup setup = start(ActivitySetup.class);
        assertTrue(((Switch) setup.findViewById(R.id.switchBluetoothSelect)).isChecked());
        setup.findViewById(R.id.buttonChangeBluetoothDevice).performClick();

        // The request intent is read before next() so it can be handed back with the result below.
        Intent scanIntent = shadowOf(setup).peekNextStartedActivityForResult().intent;
        ActivitySetBluetooth scan = next(setup, ActivitySetBluetooth.class);
        controller.advertise();
        // A second advertisement from the same address must not add a second row.
        controller.advertise();
        idle();
        ListView list = scan.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Color Controller\n" + CONTROLLER_ADDRESS, list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(CONTROLLER_ADDRESS, SharedPreferencesHelper.getBluetoothConnectionAddress(context));
        assertEquals(2, SharedPreferencesHelper.getBluetoothConnectionType(context));

        // receiveResult hands the scan's result back to setup, which then shows the chosen
        // address.
        shadowOf(setup).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        assertEquals(CONTROLLER_ADDRESS, ((EditText) setup.findViewById(R.id.editTextBluetoothAddress)).getText().toString());
    }

    @Test
    public void setupSwitchSwapsTheSharedController() {
        ActivitySetup setup = start(ActivitySetup.class);
        Switch leSwitch = setup.findViewById(R.id.switchBluetoothSelect);
        leSwitch.setChecked(false);
        // assertSame checks identity: the manager must hold the same controller object that global
        // state returns.
        assertSame(globalState().getBluetoothController(), globalState().getBluetoothConnectionManager().getBluetoothController());
        assertEquals(1, SharedPreferencesHelper.getBluetoothConnectionType(context));
        leSwitch.setChecked(true);
        assertSame(globalState().getBluetoothLEController(), globalState().getBluetoothConnectionManager().getBluetoothController());
        assertEquals(2, SharedPreferencesHelper.getBluetoothConnectionType(context));
    }

    @Test
    public void leLinkConnectsCarriesLinesAndReportsALostLink() throws Exception {
        StandInController controller = controllerInRange();
        setUpDone(2);
        final ActivityLocate locate = start(ActivityLocate.class);
        waitUntilConnected();
        // With type 2 saved the screen connects on its own, and the menu icon switches to the
        // connected drawable.
        assertEquals(R.drawable.bluetoothconnected, menuIcon(locate));

        // 28 characters: the controller sends them in two notifications.
        controller.send("97A1B2C30210000000000000A1");
        waitUntil("the light listed", () -> listCount(locate) == 1);

        controller.dropLink();
        waitUntil("the lost link", () -> LOST_LINK_TOAST.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(globalState().getBluetoothConnectionManager().isBluetoothConnected());
        assertEquals(R.drawable.bluetooth, menuIcon(locate));

        // The earlier toast is cleared so the check at the end sees the one raised by the menu
        // disconnect.
        ShadowToast.reset();
        shadowOf(locate).clickMenuItem(R.id.bt_connect);
        waitUntil("connected again", () -> globalState().getBluetoothConnectionManager().isBluetoothConnected());
        shadowOf(locate).clickMenuItem(R.id.bt_connect);
        // The menu disconnect takes effect at once, while its toast shows only after idle().
        assertFalse(globalState().getBluetoothConnectionManager().isBluetoothConnected());
        idle();
        assertEquals(LOST_LINK_TOAST, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void classicLinkConnectsFromTheMenuCarriesLinesAndCloses() throws Exception {
        StandInController controller = controllerInRange();
        setUpDone(1);
        final ActivityLocate locate = start(ActivityLocate.class);
        // With type 1 saved the screen does not connect by itself; the menu starts the classic
        // link.
        assertFalse(globalState().getBluetoothConnectionManager().isBluetoothConnected());

        shadowOf(locate).clickMenuItem(R.id.bt_connect);
        waitUntilConnected();
        assertEquals(R.drawable.bluetoothconnected, menuIcon(locate));

        controller.send("97A1B2C30210");
        waitUntil("the light listed", () -> listCount(locate) == 1);

        shadowOf(locate).clickMenuItem(R.id.bt_connect);
        waitUntil("the closed link", () -> LOST_LINK_TOAST.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(globalState().getBluetoothConnectionManager().isBluetoothConnected());
        assertEquals(R.drawable.bluetooth, menuIcon(locate));
    }

    @Test
    public void classicLinkEndedByTheControllerIsReportedLost() throws Exception {
        controllerInRange();
        BluetoothController classic = globalState().getBluetoothController();
        classic.connect(CONTROLLER_ADDRESS);
        waitUntil("connected", () -> classic.getCurrentConnectionState() == BluetoothConnectionState.CONNECTED);
        // The controller ends its stream, as a clean close does.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(CONTROLLER_ADDRESS).createRfcommSocketToServiceRecord(classic.MY_UUID)).getInputStreamFeeder().close();
        waitUntil("the link reported lost", () -> classic.getCurrentConnectionState() == BluetoothConnectionState.DISCONNECTED);
    }

    @Test
    public void unbondedAddressLeavesTheClassicControllerFreeToConnectAgain() throws Exception {
        BluetoothController classic = globalState().getBluetoothController();
        classic.connect(CONTROLLER_ADDRESS);
        // No device is in range yet, so the connect fails without waiting and leaves the state
        // DISCONNECTED.
        assertEquals(BluetoothConnectionState.DISCONNECTED, classic.getCurrentConnectionState());

        controllerInRange();
        // The same instance connects once the controller is in range.
        classic.connect(CONTROLLER_ADDRESS);
        waitUntil("connected", () -> classic.getCurrentConnectionState() == BluetoothConnectionState.CONNECTED);
    }

    @Test
    public void leRepliesArriveWholeWhateverTheirPieces() {
        BluetoothLEController le = globalState().getBluetoothLEController();
        final List<String> lines = new ArrayList<String>();
        globalState().getBluetoothConnectionManager().setCurrentBluetoothListener(new BluetoothActivity() {
            @Override
            public void parseData(String data) {
                lines.add(data);
            }
        });

        // Without patterns: each line, whatever the pieces.
        le.onDataReceived(bytes("8BA1B2"));
        // Two whole lines come out; the empty line between the CRLF pairs gives no entry, and the
        // trailing 91 is held until its end arrives.
        le.onDataReceived(bytes("C3\r\n85D4E5F6\r\n\r\n91"));
        idle();
        assertEquals(List.of("8BA1B2C3", "85D4E5F6"), lines);

        le.onDataReceived(bytes("A1B2C3\r\n"));
        idle();
        assertEquals("91A1B2C3", lines.get(2));

        // With patterns: each match, in order, once it is whole; what is between is left.
        lines.clear();
        le.expectedResponsePatterns.add(Pattern.compile("97[0-9a-fA-F]{6}0210[0-9A-F]{14}(\\r\\n)?"));
        le.expectedResponsePatterns.add(Pattern.compile("8B[0-9a-fA-F]{6}"));
        // Neither pattern matches yet: after 0210 the first needs 14 hex digits and only 12 have
        // arrived.
        le.onDataReceived(bytes("97A1B2C30210000000000000"));
        idle();
        assertEquals(List.of(), lines);
        le.onDataReceived(bytes("A1\r\n8BD4E5F6xx97"));
        idle();
        // The first match keeps its optional CRLF; the xx between the matches is not delivered,
        // and neither is the trailing 97, which is no full match.
        assertEquals(List.of("97A1B2C30210000000000000A1\r\n", "8BD4E5F6"), lines);
    }

    @Test
    public void leColourToAllIsDroppedWithoutAService() {
        // As every other LE write: no service, nothing sent and nothing thrown.
        LumenBluetoothLECommands commands = new LumenBluetoothLECommands(globalState(), null);
        commands.writeColorToBluetooth(new LightColor(1023, 512, 1, 300, 100), "all", null, context);
        commands.writeColorToBluetooth(new LightColor(1023, 512, 1, 300, 100), "all", "12", context);
    }

    private static byte[] bytes(String text) {
        // US-ASCII gives one byte per character, so each chunk ends exactly where its string does.
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void locationFrameCarriesTheDegreesOnBothControllers() throws Exception {
        TimeZone home = TimeZone.getDefault();
        // The frame's last value carries the time zone, so a fixed GMT-05:00 default makes it 5;
        // the finally block restores the default for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        try {
            sendLocation();
        } finally {
            TimeZone.setDefault(home);
        }
    }

    private void sendLocation() throws Exception {
        StandInController controller = controllerInRange();
        Light light = new Light(1, "Porch", "A1B2C3", 0, 0, 0);
        // Traced from the coordinates: 0 for the negative longitude, then 122.68 as 1, 22 and 68;
        // 1 for the positive latitude, then 45.52 as 0, 45 and 52; last, 5 for GMT-05:00.
        int[] expected = {0, 1, 22, 68, 1, 0, 45, 52, 5};

        globalState().getBluetoothConnectionManager().setBluetoothController(globalState().getBluetoothLEController());
        globalState().getBluetoothLEController().connect(CONTROLLER_ADDRESS);
        waitUntil("LE connected", () -> globalState().getBluetoothConnectionManager().isBluetoothConnected());
        globalState().getBluetoothLEController().getCurrentCommandSet().writeAstronomicalTimerLocationInfo(light, context, 45.52, -122.68);
        // The LE frame is checked right after the write, while the classic frame below is awaited.
        assertArrayEquals(expected, controller.received("location").get(0).values);
        globalState().getBluetoothLEController().disconnect();

        BluetoothController classic = globalState().getBluetoothController();
        classic.connect(CONTROLLER_ADDRESS);
        waitUntil("classic connected", () -> classic.getCurrentConnectionState() == BluetoothConnectionState.CONNECTED);
        classic.getCurrentCommandSet().writeAstronomicalTimerLocationInfo(light, context, 45.52, -122.68);
        waitUntil("classic frame", () -> controller.received("location").size() == 2);
        assertArrayEquals(expected, controller.received("location").get(1).values);
    }

    @Test
    public void classicLocationFrameTakesASingleFractionDigit() throws Exception {
        StandInController controller = controllerInRange();
        BluetoothController classic = globalState().getBluetoothController();
        classic.connect(CONTROLLER_ADDRESS);
        waitUntil("classic connected", () -> classic.getCurrentConnectionState() == BluetoothConnectionState.CONNECTED);
        classic.getCurrentCommandSet().writeAstronomicalTimerLocationInfo(new Light(1, "Porch", "A1B2C3", 0, 0, 0), context, 45.0, -122.5);
        waitUntil("classic frame", () -> controller.received("location").size() == 1);
        // Without the time zone: longitude sign, 01 22 50, latitude sign, 00 45 00.
        assertArrayEquals(new int[]{0, 1, 22, 50, 1, 0, 45, 0}, Arrays.copyOf(controller.received("location").get(0).values, 8));
    }
}
