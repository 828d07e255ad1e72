/*
 * Starts the home and advanced menus, taps their rows and checks through next which activity each
 * row opens. Other tests cover what a menu does when it opens or is tapped: the Bluetooth enable
 * request, the no-controller prompt shown when only TERMS_AGREED is set, the storage permission in
 * front of backup and restore, and the help dialog. Rows are tapped through the list's shadow, and
 * idle runs the main looper so the resulting dialog or intent exists before it is read.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.soltavel.colorcontrol.bluetooth.ActivitySetBluetooth;
import com.soltavel.colorcontrol.zones.ActivityZonesMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The Home and Advanced menus and their start-up checks; Help. */
public class MenusTest extends AppHost {

    @Test
    public void homeMenuOpensDesignsLightControlAndAdvanced() {
        setUpDone(1);
        ActivityHomeScreen home = start(ActivityHomeScreen.class);
        // The array index is the menu row, so the order must match the menu's row order.
        Class<?>[] screens = {ActivityDesignsMain.class, ActivityColorControl.class, ActivityAdvancedScreen.class};
        for (int row = 0; row < screens.length; row++) {
            clickRow(home, row);
            // asSubclass turns the Class<?> into a Class of Activity, as next needs.
            next(home, screens[row].asSubclass(Activity.class));
        }
    }

    @Test
    public void menusAskOnceToEnableBluetoothWhenItIsOff() {
        setUpDone(1);
        // With Bluetooth off each menu asks for ACTION_REQUEST_ENABLE while it starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        for (Class<? extends Activity> menu : Arrays.asList(ActivityHomeScreen.class, ActivityAdvancedScreen.class)) {
            // setup runs create, start and resume, so the request is already made when it returns.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(menu).setup();
            Intent asked = shadowOf(screen.get()).getNextStartedActivity();
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
            // Declining returns to the menu, which stays usable instead of asking again.
            shadowOf(screen.get()).receiveResult(asked, Activity.RESULT_CANCELED, null);
            // Pausing and resuming repeats the step where a menu could ask again.
            screen.pause().resume();
            assertNull(shadowOf(screen.get()).getNextStartedActivity());
            // Each menu is torn down before the next one is built.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void homeOffersTheControllerScanWhileNoControllerIsSaved() {
        // Only the terms flag is set and setUpDone is not called, so no controller is saved and
        // home shows the No Controller Selected prompt.
        context.getSharedPreferences("ColorControl", 0).edit().putBoolean("TERMS_AGREED", true).commit();
        ActivityHomeScreen home = start(ActivityHomeScreen.class);
        assertEquals("No Controller Selected", shadowOf(latestAlert()).getTitle().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        next(home, ActivitySetBluetooth.class);
    }

    @Test
    public void advancedMenuOpensItsScreens() {
        setUpDone(1);
        ActivityAdvancedScreen advanced = start(ActivityAdvancedScreen.class);
        // Rows 0 to 5 in order; rows 6 and 7, Back-Up and Restore, are tested below.
        Class<?>[] screens = {ActivityDesignsMain.class, ActivityColorControl.class, ActivityZonesMain.class,
                ActivityLocate.class, ActivitySetup.class, ActivityAddRemoveLights.class};
        for (int row = 0; row < screens.length; row++) {
            clickRow(advanced, row);
            next(advanced, screens[row].asSubclass(Activity.class));
        }
    }

    @Test
    public void backupAndRestoreOpenOnlyWithTheStoragePermission() {
        setUpDone(1);
        ActivityAdvancedScreen advanced = start(ActivityAdvancedScreen.class);

        // Both taps happen before the permission is granted.
        clickRow(advanced, 6);
        clickRow(advanced, 7);
        // The taps only asked for the permission (the system shows one request at a time).
        assertNull(ShadowDialog.getLatestDialog());
        // The two taps together produced a single permission request and nothing else.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(advanced).getNextStartedActivity().getAction());
        assertNull(shadowOf(advanced).getNextStartedActivity());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(advanced).getLastRequestedPermission().requestedPermissions);

        // Once granted, row 6 opens the Back-Up dialog and row 7 the file list for import.
        shadowOf(advanced.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickRow(advanced, 6);
        assertEquals("Back-Up Database", shadowOf(latestAlert()).getTitle().toString());
        // Dismissing it keeps this dialog from being read as the result of the next tap.
        latestAlert().dismiss();
        clickRow(advanced, 7);
        next(advanced, ActivityImportDatabaseFileListView.class);
    }

    @Test
    public void helpShowsTheMessageAndGetHelpOpensTheHelpPage() {
        setUpDone(1);
        ActivityHomeScreen home = start(ActivityHomeScreen.class);
        home.findViewById(R.id.button_help).performClick();
        AlertDialog help = latestAlert();
        assertEquals("Welcome to " + home.getString(R.string.app_name) + "!\n\n"
                + "For help setting up your lights, select 'Get Help!' below.", shadowOf(help).getMessage().toString());

        // The positive button is Get Help; it opens the help page from the string resources with
        // ACTION_VIEW.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(home.getString(R.string.home_screen_help_url)), opened.getData());
    }

    private static void clickRow(Activity menu, int row) {
        ListView list = menu.findViewById(R.id.listViewMenu);
        // The shadow's performItemClick fires the list's item-click listener for that position.
        shadowOf(list).performItemClick(row);
        idle();
    }
}
