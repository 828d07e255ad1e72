/*
 * Starts the app from its manifest launcher under Robolectric, with Bluetooth on, storage mounted
 * and a controller in range holding one light. It then follows the screens the app opens and
 * prints each one's visible texts and any alert still showing. Each step builds the activity named
 * by the last started intent, then waits about four seconds for it to start another. The run stops
 * after ten screens or when a screen starts none; the frames the controller received are printed
 * at the end.
 */
package com.soltavel.colorcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltavel.colorcontrol.stubs.StandInController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: does the host's part and no more. Bluetooth is on, external storage is mounted and
 * the stand-in controller is in range; the manifest's launcher is started and each screen the app
 * goes to is printed.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // holdLight gives the controller the light A1B2C3, and putInRange makes it reachable.
        StandInController controller = new StandInController("Color Controller", "00:11:22:33:44:55")
                .holdLight("A1B2C3", "0210").putInRange();

        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        // The first resolved launcher is used; get(0) throws if the manifest declares none.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
        // Naming the class makes the intent explicit, so its component tells the loop which
        // activity to build.
        intent.setClassName(packageName, launcher.activityInfo.name);

        // The cap of ten stops screens that keep starting each other from looping forever.
        for (int screens = 0; intent != null && screens < 10; screens++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Clearing the intent lets the wait loop see only what this screen starts.
            intent = null;
            // A screen may move on by itself, e.g. the splash once the controller connects.
            for (int wait = 0; wait < 40 && intent == null; wait++) {
                // Running posted main-thread work first lets a handler-driven move show up as a
                // started activity.
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null) {
                    Thread.sleep(100);
                }
            }
            print(activity);
        }
        System.out.println("Controller received: " + controller.received());
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
        // The latest dialog may belong to an earlier screen, so only one still showing is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            System.out.println("  [dialog] " + shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so only text a user would see is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
