package com.soltavel.colorcontrol.databaseobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.soltavel.colorcontrol.DatabaseHelper;

import java.util.ArrayList;

// A helper class for LightInPresets
public class DatabaseHelperLightInPreset {
    public static final String ANDROID_KEY = "_id";

    private DatabaseHelper dbHelper;
    // The database we are querying from
    private SQLiteDatabase myDatabase;

    /**
     * Name of the light in preset table
     */
    public static final String PRESET_LIGHT_TABLE = "PresetZone";

    /**
     * Reference between light in preset and light table database column
     */
    public static final String LIGHT_REF = "zone_ref_id";

    /**
     * Reference between light in preset and preset table database column
     */
    public static final String PRESET_REF = "preset_ref_id";

    /**
     * Red color of the given light in the light in preset
     */
    public static final String PRESET_RED = "Red";

    /**
     * Green color of the given light in the light in preset
     */
    public static final String PRESET_GREEN = "Green";

    /**
     * Blue color of the given light in the light in preset
     */
    public static final String PRESET_BLUE = "Blue";

    /**
     * White color of the given light in the light in preset
     */
    public static final String PRESET_WHITE = "White";

    /**
     * Whether the color of the given light in the light in preset has been set
     */
    public static final String PRESET_HAS_BEEN_SET = "hasBeenSet";

    /**
     * Creation query for the light in preset database
     */
    private static final String PRESET_REFERENCE_TABLE_CREATE =
            "CREATE TABLE " + PRESET_LIGHT_TABLE + " ( " +
                    ANDROID_KEY + " INTEGER PRIMARY KEY, " +
                    // The index of these must never change before the string values of the variables above change too!!!!
                    LIGHT_REF + " INTEGER, " +         // Index = 1
                    PRESET_REF + " INTEGER, " +        // Index = 2
                    PRESET_RED + " INT, " +            // Index = 3
                    PRESET_GREEN + " INT, " +          // Index = 4
                    PRESET_BLUE + " INT, " +           // Index = 5
                    PRESET_WHITE + " INT, " +          // Index = 6
                    "UNIQUE(" + LIGHT_REF + ", " + PRESET_REF + "));";

    /**
     * Creation query for the light in preset database for version 8
     */
    private static final String PRESET_REFERENCE_TABLE_CREATE8 =
            "CREATE TABLE " + PRESET_LIGHT_TABLE + " ( " +
                    ANDROID_KEY + " INTEGER PRIMARY KEY, " +
                    // The index of these must never change before the string values of the variables above change too!!!!
                    LIGHT_REF + " INTEGER, " +         // Index = 1
                    PRESET_REF + " INTEGER, " +        // Index = 2
                    PRESET_RED + " INT, " +            // Index = 3
                    PRESET_GREEN + " INT, " +          // Index = 4
                    PRESET_BLUE + " INT, " +           // Index = 5
                    PRESET_WHITE + " INT, " +          // Index = 6
                    PRESET_HAS_BEEN_SET + " INT, " +
                    "UNIQUE(" + LIGHT_REF + ", " + PRESET_REF + "));";


    /**
     * Upgrade query for the light in preset database up to version 8
     */
    private static final String PRESET_REFERENCE_TABLE_UPGRADE8 =
            "alter table " + PRESET_LIGHT_TABLE + " add column " + PRESET_HAS_BEEN_SET + " INT DEFAULT 0";

    /**
     * Constructs this database
     * @param currentDatabase database this helper is querying from
     * @param dbHelper current database helper
     */
    public DatabaseHelperLightInPreset(SQLiteDatabase currentDatabase, DatabaseHelper dbHelper) {
        this.myDatabase = currentDatabase;
        this.dbHelper = dbHelper;
    }

    /**
     * Create this database
     * @param db current database being queried
     * @param oldVersion version of the database before update
     */
    public static void onCreate(SQLiteDatabase db, int oldVersion) {
        // From version 8 on, hasBeenSet exists from the start. Below 8,
        // PRESET_REFERENCE_TABLE_UPGRADE8 adds it, defaulting to 0 (not set). Running that upgrade
        // on a version 8 table would fail on the duplicate column.
        if (oldVersion < 8) {
            db.execSQL(PRESET_REFERENCE_TABLE_CREATE);
        } else if (oldVersion >= 8) {
            db.execSQL(PRESET_REFERENCE_TABLE_CREATE8);
        }
    }

    /**
     * Update this database
     * @param db database being queried
     * @param oldVersion old version of the database being queried before update
     * @param newVersion new version of the database being queried after update
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative. A database below 4 gets White and then hasBeenSet. White has no
        // default, so older rows hold NULL, which reads back as 0.
        if (oldVersion < 4) {
            db.execSQL("alter table " + PRESET_LIGHT_TABLE + " add column " + PRESET_WHITE + " int");
        }
        if (oldVersion < 8) {
            db.execSQL(PRESET_REFERENCE_TABLE_UPGRADE8);
        }
    }

    /**
     * Updates given preset in the database
     * @param preset Preset that we are updating
     * @return amount of rows affected by updating the given preset
     */
    public int updateLightInPreset(LightInPreset preset){
        // The -1 is always overwritten. Every column, including both references, is rewritten by
        // id, so lightRef and presetRef must be non-null and already saved. A light and preset
        // pair already used by another row breaks the UNIQUE constraint, and update throws.
        int rowsAffected = -1;
        ContentValues values = new ContentValues();
        values.put(LIGHT_REF, preset.lightRef.id);
        values.put(PRESET_REF, preset.presetRef.id);
        values.put(PRESET_RED, preset.red);
        values.put(PRESET_GREEN, preset.green);
        values.put(PRESET_BLUE, preset.blue);
        values.put(PRESET_WHITE, preset.white);
        // Stored as 1 or 0. On reading, only 1 counts as set.
        values.put(PRESET_HAS_BEEN_SET, preset.sceneHasBeenSet ? 1 : 0);//setting true or false
        rowsAffected = myDatabase.update(PRESET_LIGHT_TABLE, values,
                ANDROID_KEY + " = ?", new String[]{String.valueOf(preset.id)});
        return rowsAffected;
    }

    /**
     * Add the given light in preset to the database, presets should be checked for unique
     * calc values before being added.  Their connections should have already been made
     *
     * @param matrixLight LightInPreset we are adding to the database
     * @return row ID of the added light in preset, or -1 on error
     */
    public long addLightInPreset(LightInPreset matrixLight) {
        // insert returns -1 instead of throwing when this light and preset pair already exists,
        // because of the UNIQUE pair constraint. lightRef and presetRef must be non-null and carry
        // database ids.
        ContentValues values = new ContentValues();
        values.put(LIGHT_REF, matrixLight.lightRef.id);
        values.put(PRESET_REF, matrixLight.presetRef.id);
        values.put(PRESET_RED, matrixLight.red);
        values.put(PRESET_GREEN, matrixLight.green);
        values.put(PRESET_BLUE, matrixLight.blue);
        values.put(PRESET_WHITE, matrixLight.white);
        values.put(PRESET_HAS_BEEN_SET, matrixLight.sceneHasBeenSet ? 1 : 0);//setting true or false
        return myDatabase.insert(PRESET_LIGHT_TABLE, null, values);
    }

    /**
     * Returns an ArrayList of all the lights in the given preset
     *
     * @param presetId ID of the preset that we are querying from the database
     * @param parentPreset Preset that the given preset ID belongs to
     * @return An ArrayList of all the lights in the given preset
     */
    public ArrayList<LightInPreset> getAllLightsInPreset(int presetId, Preset parentPreset) {
        ArrayList<LightInPreset> returnArray = new ArrayList<LightInPreset>();
        // Query to get all the lights in the preset with the matching ID value
        String selectQuery = "SELECT * FROM " + PRESET_LIGHT_TABLE + " WHERE " + PRESET_REF + " = " + presetId;
        Cursor cursor = myDatabase.rawQuery(selectQuery, null);

        // Now we build new lights in preset from the given cursor
        while (cursor.moveToNext()) {
            // Rows whose light no longer exists come back as null and are still added, so the list
            // can hold null entries.
            LightInPreset tempMatrixLight = buildLightInPresetFromCursorRow(cursor, parentPreset);
            returnArray.add(tempMatrixLight);
        }
        cursor.close();
        return returnArray;
    }


    /**
     * Creates a light in preset from current cursor location
     * @param cursor Database cursor used to create this light in preset
     * @param parentPreset Preset in which this light is found
     * @return A light in preset created from the given cursor location, or null if its light no longer exists
     */
    private LightInPreset buildLightInPresetFromCursorRow(Cursor cursor, Preset parentPreset) {
        LightInPreset tempMatrixLight;

        int curRed, curGreen, curBlue, curWhite;

        int tempId = cursor.getInt(cursor.getColumnIndex(ANDROID_KEY));
        curRed = cursor.getInt(cursor.getColumnIndex(PRESET_RED));
        curGreen = cursor.getInt(cursor.getColumnIndex(PRESET_GREEN));
        curBlue = cursor.getInt(cursor.getColumnIndex(PRESET_BLUE));
        curWhite = cursor.getInt(cursor.getColumnIndex(PRESET_WHITE));
        int curZoneId = cursor.getInt(cursor.getColumnIndex(LIGHT_REF));

        // Set the given Preset reference and the ID from the database
        Light tempZone = dbHelper.databaseHelperLight.getLight(curZoneId);
        tempMatrixLight = new LightInPreset(tempId, tempZone, parentPreset, curRed, curGreen, curBlue, curWhite);
        // A NULL hasBeenSet reads as 0, so unset rows load as not set.
        tempMatrixLight.sceneHasBeenSet = cursor.getInt(cursor.getColumnIndex(PRESET_HAS_BEEN_SET)) == 1;
        // A row whose light was deleted is returned as null rather than with a null lightRef.
        if (tempZone == null) {
            return null;
        }
        return tempMatrixLight;
    }

    /**
     * Delete a light in preset from the database
     * @param lightInPreset LightInPreset we are deleting from the database
     */
    public void deleteLightInPreset(LightInPreset lightInPreset) {
        // lightRef must be non-null, or this log line throws before the delete runs.
        Log.d("Database", "Light in Preset: " + lightInPreset.lightRef.toString() + " Removed!");
        myDatabase.delete(PRESET_LIGHT_TABLE,
                ANDROID_KEY + " = ?",
                new String[]{String.valueOf(lightInPreset.id)});
    }
}
