package com.soltavel.colorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.soltavel.colorcontrol.bluetooth.BluetoothConnectionManager;
import com.soltavel.colorcontrol.stubs.StandInController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part for the tests: a fresh process for each test, Bluetooth, the stand-in
 * controller, the saved settings a user leaves behind, and waiting for the app's own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    public static final String CONTROLLER_ADDRESS = "00:11:22:33:44:55";

    private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    protected Context context;

    /** The app's process-wide objects start anew, as in a new process, on a phone with Bluetooth on. */
    @Before
    public void newProcess() {
        for (String field : new String[]{"databaseHelper", "bluetoothConnectionManager", "bluetoothLEController", "bluetoothController"}) {
            ReflectionHelpers.setStaticField(GlobalState.class, field, null);
        }
        BluetoothConnectionManager.isRssiActive = false;
        context = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The stand-in controller in range, reaching the given lights (address, version pairs). */
    protected static StandInController controllerInRange(String... lights) throws Exception {
        StandInController controller = new StandInController("Color Controller", CONTROLLER_ADDRESS);
        for (int i = 0; i < lights.length; i += 2) {
            controller.holdLight(lights[i], lights[i + 1]);
        }
        return controller.putInRange();
    }

    /** What the app saves once the terms are agreed and a controller is chosen (1 classic, 2 LE). */
    protected void setUpDone(int connectionType) {
        context.getSharedPreferences("ColorControl", Context.MODE_PRIVATE).edit()
                .putBoolean("TERMS_AGREED", true)
                .putString("btaddress", CONTROLLER_ADDRESS)
                .putInt("BLUETOOTH_CONNECTION_TYPE", connectionType)
                .commit();
    }

    protected GlobalState globalState() {
        return (GlobalState) RuntimeEnvironment.getApplication();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return startController(screen, intent).get();
    }

    /** As start, keeping the controller, so that a test can pause and resume the screen. */
    protected static <T extends Activity> ActivityController<T> startController(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller;
    }

    /**
     * The screens end with the test, as they do when the process ends, so that their threads (a
     * locate scan, a zone update) stop instead of reaching the next test's controller.
     */
    @After
    public void endProcess() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
    }

    /** The screen that from started last, which must be of the given class; it is started. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        return nextController(from, screen).get();
    }

    /** As next, keeping the controller, so that a test can pause and resume the screen. */
    protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return startController(screen, intent);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock keeping pace with the app's own threads, until the condition
     * holds; for up to 30 s.
     */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the screen's controller reports the link up. */
    protected void waitUntilConnected() throws Exception {
        waitUntil("connected", () -> globalState().getBluetoothConnectionManager().isBluetoothConnected());
    }

    protected static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog is showing", dialog);
        return (AlertDialog) dialog;
    }

    protected static void clickDialogButton(int which) {
        latestAlert().getButton(which).performClick();
        idle();
    }

    /** A finger held on a laid-out row past the long-press time, then lifted. */
    protected static void longPressRow(ListView list, int row) {
        idle();
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
