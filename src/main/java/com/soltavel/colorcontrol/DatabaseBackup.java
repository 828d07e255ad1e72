/*
 * Copies the app's ColorDatabase.db file to the external storage root and back, from either a File
 * or a content Uri. exportDb and restoreDb first require SdIsPresent to report mounted storage,
 * while restoreDbFromUri does not check it. Each public copy method returns true on success and
 * false on an IOException. The file copies use copyFile, and the Uri restore uses a buffered
 * stream loop.
 */
package com.soltavel.colorcontrol;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class DatabaseBackup {

    public static final String TAG = "com.soltavel.colorcontrol.DatabaseBackup";

    /**
     * Writes the backup to the external storage root as outName plus ".db", so "lights" becomes
     * "lights.db"; a null or empty name uses the default name.
     */
    public static boolean exportDb(String outName, Context baseContext) {
        if (!SdIsPresent()) {
            return false;
        }
        File sd = Environment.getExternalStorageDirectory();

        String internalDbLocation = baseContext.getDatabasePath("ColorDatabase.db").toString();
        Log.d("DEBUG", "DatabasePath: " + internalDbLocation);
        Log.d("DEBUG", "DatabasePath: " + internalDbLocation);
        Log.d("DEBUG", "DatabasePath: " + internalDbLocation);
        Log.d("DEBUG", "DatabasePath: " + internalDbLocation);
        Log.d("DEBUG", "DatabasePath: " + internalDbLocation);
        Log.d("DEBUG", "DatabasePath: " + internalDbLocation);
        Log.d("DEBUG", "DatabasePath: " + internalDbLocation);
        Log.d("DEBUG", "DatabasePath: " + internalDbLocation);
        File currentDB = new File(internalDbLocation);

        if (outName == null || outName.isEmpty()) {
            outName = "myLightsBackup";
        }
        String backupDBPath = outName + ".db";
        File backupDB = new File(sd, backupDBPath);

        // Deleting first makes an existing backup with the same name get replaced rather than
        // appended to.
        backupDB.delete(); //aggressively overwrite
        try {
            backupDB.createNewFile();
            copyFile(currentDB, backupDB);
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Returns false without touching the current database when storage is not mounted or the
     * backup file does not exist.
     */
    public static boolean restoreDb(File backupDB, Context baseContext) {

        if (!SdIsPresent()) {
            return false;
        }

        File internalDbLocation = baseContext.getDatabasePath("ColorDatabase.db");

        File currentDB = internalDbLocation;
        File backupDBPath = backupDB;


        if (!backupDBPath.exists()) {
            return false;
        }
        try {
            // The current database is deleted before the copy, so an IOException during copying
            // returns false with the old contents already removed.
            currentDB.delete();
            currentDB.createNewFile();
            copyFile(backupDBPath, currentDB);

            return true;

        } catch (IOException e) {
            Log.d("DEBUG", "DB FAIL!");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the whole source in one transferTo call from position 0 for the source size, closing
     * both channels in finally whether or not the transfer throws.
     */
    private static void copyFile(File sourceFile, File destinationFile) throws IOException {
        FileChannel source = null;
        FileChannel destination = null;

        source = new FileInputStream(sourceFile).getChannel();
        destination = new FileOutputStream(destinationFile).getChannel();
        try {
            source.transferTo(0, source.size(), destination);
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }


    }


    /**
     * True only for the MEDIA_MOUNTED state, so storage mounted read-only counts as not present.
     */
    public static boolean SdIsPresent() {

        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * The Uri is opened before the current database is deleted, so a Uri that cannot be opened
     * fails with false and leaves the database in place.
     */
    public static boolean restoreDbFromUri(Uri query, Context baseContext) {


        File internalDbLocation = baseContext.getDatabasePath("ColorDatabase.db");
        InputStream input = null;
        FileOutputStream output = null;

        try {
            input = baseContext.getContentResolver().openInputStream(query);
            internalDbLocation.delete();
            internalDbLocation.createNewFile();

            output = new FileOutputStream(internalDbLocation);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8192-byte chunks, writing only the bytes read, until read returns -1 at
            // end of stream.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return true;

        } catch (IOException e) {
            Log.d("DEBUG", "DB FAIL!");
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed here on success and on failure, and any error while closing
            // is ignored.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException closeException) {
            }
        }
    }
}
