package com.soltavel.colorcontrol.databaseobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soltavel.colorcontrol.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

// A helper class for setting up Lights
public class DatabaseHelperLight {
    // For adapters
    public static final String ANDROID_KEY = "_id";

    private DatabaseHelper dbHelper;
    // The database we are querying from
    private SQLiteDatabase myDatabase;

    // Table creations
    public static final String LIGHT_TABLE_NAME = "Zones";

    /**
     * Name of the Light table's database column
     */
    public static final String LIGHT_NAME = "Name";

    /**
     * Address of the Light table's database column
     */
    public static final String LIGHT_ADDRESS = "Address";

    /**
     * LightType of the Light table's database column
     */
    public static final String LIGHT_TYPE = "Type";

    /**
     * Light group parent's database column
     */
    public static final String LIGHT_GROUP = "group_ref";

    /**
     * Reference time for the Lights database column
     */
    public static final String LIGHT_LAST_UPDATED = "LastUpdated";

    /**
     * Version number of the light database column
     */
    public static final String LIGHT_VERSION_NUMBER = "lightVersion";


    /**
     * Create query for the Light table
     */
    private static final String LIGHT_TABLE_CREATE =
            "CREATE TABLE " + LIGHT_TABLE_NAME + " ( " +
                    ANDROID_KEY + " INTEGER PRIMARY KEY, " +
                    LIGHT_NAME + " TEXT UNIQUE, " +
                    LIGHT_ADDRESS + " TEXT UNIQUE, " +
                    LIGHT_TYPE + " INTEGER DEFAULT 0, " +
                    LIGHT_GROUP + " INTEGER DEFAULT 0, " +
                    LIGHT_LAST_UPDATED + " LONG);";

    /**
     * Upgrade query for the Light table to version 8
     */
    private static final String LIGHT_TABLE_UPGRADE8 = "alter table " + LIGHT_TABLE_NAME + " add column " + LIGHT_VERSION_NUMBER + " TEXT DEFAULT 'VERSIONUNKNOWN'";

    /**
     * Create query for the Light table at version 8
     */
    private static final String LIGHT_TABLE_CREATE8 =
            "CREATE TABLE " + LIGHT_TABLE_NAME + " ( " +
                    ANDROID_KEY + " INTEGER PRIMARY KEY, " +
                    LIGHT_NAME + " TEXT UNIQUE, " +
                    LIGHT_ADDRESS + " TEXT UNIQUE, " +
                    LIGHT_TYPE + " INTEGER DEFAULT 0, " +
                    LIGHT_GROUP + " INTEGER DEFAULT 0, " +
                    LIGHT_LAST_UPDATED + " LONG, " +
                    LIGHT_VERSION_NUMBER + " TEXT DEFAULT 'VERSIONUNKNOWN');";

    /**
     * Constructs this database
     *
     * @param currentDatabase current database this helper is querying from
     * @param dbHelper        current database helper
     */
    public DatabaseHelperLight(SQLiteDatabase currentDatabase, DatabaseHelper dbHelper) {
        this.myDatabase = currentDatabase;
        this.dbHelper = dbHelper;
    }

    /**
     * Creates this database
     *
     * @param db current database being queried
     * @param oldVersion version of the database before update
     */
    public static void onCreate(SQLiteDatabase db, int oldVersion) {
        // Below 8 the table is created without lightVersion, and LIGHT_TABLE_UPGRADE8 adds it
        // later. At 8 or above the table already has that column, so the version 8 upgrade must
        // not run on it again.
        if (oldVersion < 8) {
            db.execSQL(LIGHT_TABLE_CREATE);
        } else if (oldVersion >= 8) {
            db.execSQL(LIGHT_TABLE_CREATE8);
        }
    }

    /**
     * Updates this database
     * @param db current database being queried
     * @param oldVersion old version of the database before update
     * @param newVersion new version of the database after update
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative and run in version order. A database at version 3 runs the <6, <7
        // and <8 steps in turn. ALTER TABLE fails on a column that already exists, so each step
        // must match the schema of its version. A version 1 database has no table yet: it gets
        // the version 7 table, so only the <8 step follows. newVersion is not read.
        if (oldVersion < 2) {
            db.execSQL(LIGHT_TABLE_CREATE);
        }
        if (oldVersion >= 2 && oldVersion < 6) {
            db.execSQL("alter table " + LIGHT_TABLE_NAME + " add column " + LIGHT_GROUP + " INTEGER DEFAULT 0");
            db.execSQL("alter table " + LIGHT_TABLE_NAME + " add column " + LIGHT_LAST_UPDATED + " LONG");
        }
        if (oldVersion >= 2 && oldVersion < 7) {
            db.execSQL("alter table " + LIGHT_TABLE_NAME + " add column " + LIGHT_TYPE + " INTEGER DEFAULT 0");
        }
        if (oldVersion < 8) {
            // Existing rows get 'VERSIONUNKNOWN', which buildLightFromCursor reads back as
            // LightVersion.VERSIONUNKNOWN.
            db.execSQL(LIGHT_TABLE_UPGRADE8);
        }
    }

    /**
     * Update the given light to the database
     *
     * @param light light which we want to add to the database.  Should have ID attribute set already
     * @return number of rows affected
     */
    public int updateLight(Light light) {
        // The -1 is always overwritten. update returns 1 when the id matches and 0 when none does.
        // A name or address already used by another row breaks a UNIQUE constraint, and update
        // throws instead of returning.
        int rowsAffected = -1;
        ContentValues values = new ContentValues();
        values.put(LIGHT_NAME, light.name);
        values.put(LIGHT_ADDRESS, light.address);
        values.put(LIGHT_GROUP, light.lightZoneRef);
        values.put(LIGHT_LAST_UPDATED, light.timeLastUpdated);
        values.put(LIGHT_TYPE, light.lightType);
        // versionNumber must be non-null. The enum name is stored as text so valueOf can read it
        // back, and renaming a constant makes stored rows read as VERSIONUNKNOWN.
        values.put(LIGHT_VERSION_NUMBER, light.versionNumber.name());
        rowsAffected = myDatabase.update(LIGHT_TABLE_NAME, values,
                ANDROID_KEY + " = ?",
                new String[]{String.valueOf(light.id)});
        return rowsAffected;
    }

    /**
     * This checks if given light can be added to the database
     *
     * @param address address of the light
     * @return true if the given Light's address can be added to the database without the unique flag being thrown
     */
    public boolean isLightAddressUnique(String address) {
        // Passing null columns selects every column. The match is exact and case-sensitive, unlike
        // the NOCASE sorting. A null address becomes the text "null" through String.valueOf, so it
        // is compared against that text.
        Cursor dbCursor = myDatabase.query(LIGHT_TABLE_NAME, null,
                LIGHT_ADDRESS + "=?",
                new String[]{String.valueOf(address)}, null, null, null, null);

        boolean uniqueValue = false;
        // A found row leaves uniqueValue false. Only an empty result reports the address as
        // unique.
        if (dbCursor.moveToFirst()) ;
        else {
            uniqueValue = true;
        }
        dbCursor.close();
        return uniqueValue;
    }

    /**
     * This checks if given light can be added to the database
     *
     * @param name given name of the light
     * @return true if the given Light's name can be added to the database without the unique flage being thrown
     */
    public boolean isLightNameUnique(String name) {
        Cursor dbCursor = myDatabase.query(LIGHT_TABLE_NAME, null,
                LIGHT_NAME + "=?",
                new String[]{String.valueOf(name)}, null, null, null, null);

        boolean uniqueValue = false;
        // A found row leaves uniqueValue false. Only an empty result reports the name as unique.
        if (dbCursor.moveToFirst()) ;
        else {
            uniqueValue = true;
        }
        dbCursor.close();
        return uniqueValue;
    }

    /**
     * Returns the Light found with the given id
     *
     * @param lightId ID of the light we are searching for
     * @return the first Light found with the given id, or null if none found
     */
    public Light getLight(int lightId) {
        // The id is the primary key, so at most one row matches. The result is null when none
        // does.
        Light returnedLight = null;
        // Searches the database for a light with a matching id
        Cursor dbCursor = myDatabase.query(LIGHT_TABLE_NAME, null,
                ANDROID_KEY + "=?",
                new String[]{String.valueOf(lightId)}, null, null, null, null);

        // Moves the cursor to the first returned light
        if (dbCursor.moveToFirst()) {
            returnedLight = buildLightFromCursor(dbCursor);
        }

        dbCursor.close();
        return returnedLight;
    }

    /**
     * Returns an ArrayList of all the Lights in the database
     *
     * @param sortOrder How the list of lights should be sorted
     * @return An ArrayList of all the Lights in the database
     */
    public List<Light> getAllLights(int sortOrder) {
        List<Light> returnArray = new ArrayList<>();
        // sortOrder 1 sorts by name and 2 by address, both ignoring case. Any other value adds no
        // ORDER BY, so the row order is not defined.
        String selectQuery = "SELECT * FROM " + LIGHT_TABLE_NAME;
        if (sortOrder == DatabaseHelper.SORT_LIGHT_NAME){
            selectQuery += " ORDER BY " + LIGHT_NAME + " COLLATE NOCASE";
        } else if (sortOrder == DatabaseHelper.SORT_LIGHT_ADDRESS){
            selectQuery += " ORDER BY " + LIGHT_ADDRESS + " COLLATE NOCASE";
        }
        Cursor c = myDatabase.rawQuery(selectQuery, null);
        // moveToFirst guards against an empty table, and the do-while reads the first row before
        // advancing. The result is an empty list, never null.
        if (c.moveToFirst()) {
            do {
                Light tempLight = buildLightFromCursor(c);
                returnArray.add(tempLight);
            } while (c.moveToNext());
        }
        c.close();
        return returnArray;
    }

    /**
     * Returns an ArrayList of all the Lights in the database of the given light type
     *
     * @param sortOrder How the list of lights should be sorted
     * @param typeCode  The type of light we are trying to query for
     * @return An ArrayList of all the Lights in the database with the given light type
     */
    public List<Light> getAllLightsOfType(int sortOrder, Light.LightType typeCode) {
        List<Light> returnArray = new ArrayList<>();
        // The type value is built into the SQL text. A null typeCode throws before the query runs.
        String selectQuery = "SELECT * FROM " + LIGHT_TABLE_NAME + " WHERE " + LIGHT_TYPE + " = " + typeCode.getValue();
        if (sortOrder == DatabaseHelper.SORT_LIGHT_NAME){
            selectQuery += " ORDER BY " + LIGHT_NAME + " COLLATE NOCASE";
        } else if (sortOrder == DatabaseHelper.SORT_LIGHT_ADDRESS){
            selectQuery += " ORDER BY " + LIGHT_ADDRESS + " COLLATE NOCASE";
        }
        Cursor c = myDatabase.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Light tempLight = buildLightFromCursor(c);
                returnArray.add(tempLight);
            } while (c.moveToNext());
        }
        c.close();
        return returnArray;
    }

    /**
     * Use given cursor, whose cursor location should be that Light, to build a returnable Light object
     *
     * @param inLightCursor Cursor we are using to create the Light object, assumed for this method to point to the row we want to return
     * @return Light object at the row of the database that the given cursor points to
     */
    public Light buildLightFromCursor(Cursor inLightCursor) {
        // getColumnIndex returns -1 for a column absent from the cursor, so the cursor must carry
        // every Zones column, as SELECT * does. A NULL LastUpdated reads as 0.
        int id = inLightCursor.getInt(inLightCursor.getColumnIndex(ANDROID_KEY));
        String name = inLightCursor.getString(inLightCursor.getColumnIndex(LIGHT_NAME));
        String address = inLightCursor.getString(inLightCursor.getColumnIndex(LIGHT_ADDRESS));
        int lightGroup = inLightCursor.getInt(inLightCursor.getColumnIndex(LIGHT_GROUP));
        long lastUpdated = inLightCursor.getLong(inLightCursor.getColumnIndex(LIGHT_LAST_UPDATED));
        int lightTypeInt = inLightCursor.getInt(inLightCursor.getColumnIndex(LIGHT_TYPE));
        String tempVersion = inLightCursor.getString(inLightCursor.getColumnIndex(LIGHT_VERSION_NUMBER));
        Light tempLight = new Light(id, name, address, lastUpdated, lightTypeInt, lightGroup);
        try {
            // Unknown names throw IllegalArgumentException and fall back to VERSIONUNKNOWN. A NULL
            // column throws NullPointerException from valueOf, which is not caught here.
            tempLight.versionNumber = LightVersion.valueOf(tempVersion);
        } catch (IllegalArgumentException e) {
            tempLight.versionNumber = LightVersion.VERSIONUNKNOWN;
        }
        return tempLight;
    }

    /**
     * Add the given light to the database; will not perform the add if unique flag is thrown for the name or address
     * Non unique inputs is an undefined behaviour
     *
     * @param pauly Light we are adding to the database
     * @return The id of the added light
     */
    public long addLight(Light pauly) {
        // insert returns the new row id, or -1 when a duplicate name or address breaks a UNIQUE
        // constraint; it does not throw. The id is not written back to the given Light.
        ContentValues values = new ContentValues();
        values.put(LIGHT_NAME, pauly.name);
        values.put(LIGHT_ADDRESS, pauly.address);
        values.put(LIGHT_GROUP, pauly.lightZoneRef);
        values.put(LIGHT_LAST_UPDATED, pauly.timeLastUpdated);
        values.put(LIGHT_TYPE, pauly.lightType);
        values.put(LIGHT_VERSION_NUMBER, pauly.versionNumber.name());
        return myDatabase.insert(LIGHT_TABLE_NAME, null, values);
    }

    /**
     * Delete the light with the matching id
     *
     * @param deletePauly Light we are deleting from the database via id
     */
    public void deleteLight(Light deletePauly) {
        // Only the id is used. PresetZone rows that refer to this light stay, and they later load
        // as null entries in getAllLightsInPreset.
        myDatabase.delete(LIGHT_TABLE_NAME,
                ANDROID_KEY + " = ?",
                new String[]{String.valueOf(deletePauly.id)});
    }

    /**
     * This returns an array of all lights not in a group
     *
     * @return array list of all lights which don't have a parent group
     */
    public ArrayList<Light> getAllLightsNotInGroup() {
        ArrayList<Light> myArrayList = new ArrayList<>();
        // A group_ref of 0 marks a light with no group, matching the column default.
        String selectQuery = "SELECT * FROM " + LIGHT_TABLE_NAME + " WHERE " + LIGHT_GROUP + " = 0";
        Cursor cursor = myDatabase.rawQuery(selectQuery, null);
        // The cursor starts before the first row, so moveToNext visits every row. An empty result
        // gives an empty list.
        while (cursor.moveToNext()) {
            Light tempLight = buildLightFromCursor(cursor);
            myArrayList.add(tempLight);
        }
        cursor.close();
        return myArrayList;
    }

    /**
     * This returns an array of all lights in the given group
     *
     * @param currentGroup ID of the group whose lights we want
     * @return array list of all lights which belong to the given group
     */
    public ArrayList<Light> getAllLightsInGroup(int currentGroup) {
        ArrayList<Light> myArrayList = new ArrayList<>();
        // Passing 0 returns the same lights as getAllLightsNotInGroup.
        String selectQuery = "SELECT * FROM " + LIGHT_TABLE_NAME + " WHERE " + LIGHT_GROUP + " = " + currentGroup;
        Cursor cursor = myDatabase.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {
            Light tempLight = buildLightFromCursor(cursor);
            myArrayList.add(tempLight);
        }
        cursor.close();
        return myArrayList;
    }
}
