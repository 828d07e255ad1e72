/*
 * Drives the backup, restore and CSV import flows through the real screens under Robolectric, and
 * checks the results on disk, in toasts and in the light table. Each test writes files into
 * external storage or its Download folder, then acts as a user would. backUpAs walks the Advanced
 * menu and its name dialog, browseTo climbs the file browser to its root and descends folder by
 * folder, and clickFile taps a row by its listed name. The light table is read back through
 * lightNames, and the expected lists are in name order.
 */
package com.soltavel.colorcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.dataobjects.Option;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Back up the database; restore a database and import lights in the file browser. */
public class BackupRestoreTest extends AppHost {

    /**
     * Download folder under external storage, made before each test; CSV files and old databases
     * are written here and reached with browseTo.
     */
    private File download;

    @Before
    public void downloadFolder() {
        download = new File(Environment.getExternalStorageDirectory(), "Download");
        // The result of mkdirs is ignored because the folder may already exist; a later write into
        // it fails the test if the folder could not be made.
        download.mkdirs();
        setUpDone(1);
    }

    @Test
    public void backupCopiesTheDatabaseToExternalStorageUnderTheGivenName() throws Exception {
        // A light is added first so that the database file has content to compare.
        addLight("Porch", "A1B2C3");
        backUpAs("evening");

        assertEquals("Database Backed up!", ShadowToast.getTextOfLatestToast());
        // A byte-for-byte comparison shows that the backup is a plain copy of ColorDatabase.db,
        // named with ".db" appended to the typed name and written at the root of external storage.
        assertArrayEquals(Files.readAllBytes(context.getDatabasePath("ColorDatabase.db").toPath()),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "evening.db").toPath()));
    }

    @Test
    public void backupRefusesAnEmptyName() {
        backUpAs("");

        assertEquals("Please Enter a File Name", ShadowToast.getTextOfLatestToast());
        // Counts the ".db" files at the storage root; zero means the refused backup wrote nothing.
        assertEquals(0, Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".db")).length);
    }

    @Test
    public void restoringADbFileReplacesTheDatabase() throws Exception {
        // The backup holds only Porch, and Kitchen is added afterwards, so a real restore must
        // drop Kitchen.
        addLight("Porch", "A1B2C3");
        backUpAs("saved");
        addLight("Kitchen", "0A0B0C");

        // The browser opens where backups are written.
        ActivityImportDatabaseFileListView browser = start(ActivityImportDatabaseFileListView.class);
        clickFile(browser, "saved.db");

        assertEquals("Restored database!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Porch"), lightNames());
        // A successful restore also closes the browser.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void restoringASharedDbFileReplacesTheDatabaseTheAppReads() throws Exception {
        addLight("Kept", "A1B2C3");
        // These bytes are taken while only Kept is stored, so after the restore Later must be
        // gone.
        byte[] shared = Files.readAllBytes(context.getDatabasePath("ColorDatabase.db").toPath());
        addLight("Later", "0A0B0C");
        Uri uri = Uri.parse("content://com.example.files/backup.db");
        // As a pipe from the sharing app: only part of the file is ready at a time.
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(shared) {
            @Override
            public synchronized int available() {
                // Capping available() at 4096 bytes means that code which sizes its read from
                // available() alone would copy only the first 4096 bytes of a larger file.
                return Math.min(super.available(), 4096);
            }
        });

        Intent share = new Intent(Intent.ACTION_SEND).setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, uri);
        // The share intent is resolved through the package manager and pinned to that activity, so
        // the screen started is the one the manifest names for ACTION_SEND; the test expects it to
        // be the import browser.
        ActivityInfo receiver = context.getPackageManager().resolveActivity(share, 0).activityInfo;
        ActivityImportDatabaseFileListView browser =
                start(ActivityImportDatabaseFileListView.class, share.setClassName(receiver.packageName, receiver.name));

        assertEquals("Restored database!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Kept"), lightNames());

        // The browser opened by the share is reused for a CSV import, showing that it still
        // browses normally after a restore.
        Files.write(new File(download, "lights.csv").toPath(), "name,address\nPorch,102030\nHall,405060\n".getBytes(StandardCharsets.US_ASCII));
        browseTo(browser, download);
        clickFile(browser, "lights.csv");

        // Both CSV rows are new, so the list becomes Kept from the restored file plus Hall and
        // Porch, in name order.
        assertEquals("Added 2 new lights to the database. ", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Hall", "Kept", "Porch"), lightNames());
    }

    @Test
    public void restoringAVersion1DbFileUpgradesIt() throws Exception {
        // Builds a database with only the Presets and PresetZone tables and setVersion(1), which
        // stores SQLite's user_version, so the restore has to upgrade it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(download, "old.db"), null);
        old.execSQL("CREATE TABLE Presets ( _id INTEGER PRIMARY KEY, Name TEXT );");
        old.execSQL("CREATE TABLE PresetZone ( _id INTEGER PRIMARY KEY, zone_ref_id INTEGER, preset_ref_id INTEGER, Red INT, Green INT, Blue INT );");
        old.setVersion(1);
        old.close();

        ActivityImportDatabaseFileListView browser = start(ActivityImportDatabaseFileListView.class);
        browseTo(browser, download);
        clickFile(browser, "old.db");

        assertEquals("Restored database!", ShadowToast.getTextOfLatestToast());
        // Adding a light works only if the upgraded file has the light table.
        addLight("Porch", "A1B2C3");
        assertEquals(List.of("Porch"), lightNames());
    }

    @Test
    public void importingACsvFileAddsTheLightsWithValidUniqueAddresses() throws Exception {
        // Porch is valid, Garage is not hex, Shed repeats Porch's address and Kitchen is lowercase
        // hex. The expected toast counts 2 added and 1 invalid, so the duplicate Shed is skipped
        // without being counted as invalid.
        Files.write(new File(download, "lights.csv").toPath(),
                "name,address\nPorch,A1B2C3\nGarage,XYZ123\nShed,A1B2C3\nKitchen,0a0b0c\n".getBytes(StandardCharsets.US_ASCII));

        ActivityImportDatabaseFileListView browser = start(ActivityImportDatabaseFileListView.class);
        browseTo(browser, download);
        clickFile(browser, "lights.csv");

        assertEquals("Added 2 new lights to the database. Invalid Addresses: 1", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Kitchen", "Porch"), lightNames());
    }

    private void addLight(String name, String address) {
        // Each light is stored with -1 as its id and 0 for its remaining numeric fields.
        globalState().getDatabaseHelper().databaseHelperLight.addLight(new Light(-1, name, address, 0, 0, 0));
    }

    private List<String> lightNames() {
        List<String> names = new ArrayList<>();
        for (Light light : globalState().getDatabaseHelper().databaseHelperLight.getAllLights(1)) {
            names.add(light.name);
        }
        return names;
    }

    /** Advanced, "Backup Data", the name typed, Save. */
    private void backUpAs(String name) {
        // The write permission is granted before the screen starts, so the backup can write to
        // external storage.
        shadowOf(globalState()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityAdvancedScreen advanced = start(ActivityAdvancedScreen.class);
        // Row 6 of the Advanced menu is "Backup Data"; idle() then lets its dialog show before
        // latestAlert() reads it.
        shadowOf((ListView) advanced.findViewById(R.id.listViewMenu)).performItemClick(6);
        idle();
        ((EditText) shadowOf(latestAlert()).getView()).setText(name);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** From wherever the browser starts: ".." up to the root, then down folder by folder. */
    private static void browseTo(ActivityImportDatabaseFileListView browser, File folder) {
        // The loop taps row 0 until that row's path is null, which this helper takes to mean the
        // browser is at the root.
        while (((Option) browser.getListAdapter().getItem(0)).getPath() != null) {
            clickRow(browser, 0);
        }
        // substring(1) drops the leading "/" so that split does not yield an empty first name;
        // "/a/b" gives "a" and "b".
        for (String name : folder.getAbsolutePath().substring(1).split("/")) {
            clickFile(browser, name);
        }
    }

    private static void clickFile(ActivityImportDatabaseFileListView browser, String name) {
        // Picks the first row whose name matches, and fails with an AssertionError if no row
        // matches.
        for (int row = 0; row < browser.getListAdapter().getCount(); row++) {
            if (((Option) browser.getListAdapter().getItem(row)).getName().equals(name)) {
                clickRow(browser, row);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static void clickRow(ActivityImportDatabaseFileListView browser, int row) {
        shadowOf(browser.getListView()).performItemClick(row);
        // idle() runs the work the click posted, so the next read of the list sees the new folder.
        idle();
    }
}
