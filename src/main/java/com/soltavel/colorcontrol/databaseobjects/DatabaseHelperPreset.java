/*
 * Stores presets as rows of the Presets table and turns rows back into Preset objects. onCreate
 * and onUpgrade shape the table by schema version, with the sceneId column present from version 8
 * on. Every read goes through buildPresetFromCursorRow, which also asks the shared DatabaseHelper
 * for the preset's lights, so an instance needs both the open database and that helper before any
 * query. getNextAvailableSceneId reads every preset to hand out the next scene id below 20.
 */
package com.soltavel.colorcontrol.databaseobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.soltavel.colorcontrol.DatabaseHelper;

import java.util.ArrayList;

public class DatabaseHelperPreset {

    public static final String PRESET_TABLE_NAME = "Presets";

    public static final String PRESET_NAME = "Name";
    public static final String PRESET_SCENE_ID = "sceneId";

    /**
     * Primary key column; as an INTEGER PRIMARY KEY, SQLite assigns it on insert, and presets are
     * found and deleted by it.
     */
    private static final String ANDROID_KEY = "_id";

    private static final String PRESET_TABLE_CREATE =
            "CREATE TABLE " + PRESET_TABLE_NAME + " ( " + ANDROID_KEY + " INTEGER PRIMARY KEY, " + PRESET_NAME + " TEXT );";
    private static final String PRESET_TABLE_CREATE8 =
            "CREATE TABLE " + PRESET_TABLE_NAME + " ( " + ANDROID_KEY + " INTEGER PRIMARY KEY, " + PRESET_NAME + " TEXT" + ", " + PRESET_SCENE_ID + " INT);";

    /**
     * Rows that existed before the column was added get -1 for sceneId, the same value a new
     * Preset starts with.
     */
    private static final String UPDATE_PRESET_TABLE8 = "alter table " + PRESET_TABLE_NAME + " add column " + PRESET_SCENE_ID + " INTEGER DEFAULT '-1'";

    private SQLiteDatabase myDatabase;
    private DatabaseHelper dbHelper;

    /**
     * CONSTRUCTOR
     *
     * @param database
     * @param dbHelperHandshake
     */
    public DatabaseHelperPreset(SQLiteDatabase database, DatabaseHelper dbHelperHandshake) {
        myDatabase = database;
        dbHelper = dbHelperHandshake;
    }

    /**
     * ON CREATE
     * @param database
     * @param newVersion
     */
    public static void onCreate(SQLiteDatabase database, int newVersion) {
        // Version 7 gets the table without sceneId, and version 8 or later gets it with sceneId;
        // below 7 no Presets table is created.
        if(newVersion>=7 && newVersion < 8) {
            database.execSQL(PRESET_TABLE_CREATE);
        } else if(newVersion >= 8) {
            database.execSQL(PRESET_TABLE_CREATE8);
        }
    }
    /**
     * ON UPGRADE
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only databases older than version 8 get the sceneId column added; the target version is
        // not checked.
        if(oldVersion < 8) {
            database.execSQL(UPDATE_PRESET_TABLE8);
        }
    }

    /**
     * CREATE A NEW PRESET
     * @param aPreset
     */
    public long addPreset(Preset aPreset) {
        ContentValues presetValues = new ContentValues();
        presetValues.put(PRESET_NAME,aPreset.name);
        presetValues.put(PRESET_SCENE_ID,aPreset.sceneId);
        // No _id is put, so SQLite picks the key; the returned value is the new row id, or -1 if
        // the insert failed.
        return myDatabase.insert(PRESET_TABLE_NAME,null,presetValues);
    }

    /**
     * GET A PRESET FROM THE DATABASE
     * @param presetId
     * @return
     */
    public Preset getPreset(int presetId) {
        Cursor presetToFind = myDatabase.query(PRESET_TABLE_NAME,null,ANDROID_KEY + "=?",new String[] {String.valueOf(presetId)}, null,null,null,null);
        Preset foundPreset = null;
        // An id with no matching row leaves the result null.
        if(presetToFind.moveToFirst()) {
            foundPreset = buildPresetFromCursorRow(presetToFind);
        }
        presetToFind.close();
        return foundPreset;
    }

    /**
     * GET ALL PRESETS IN DATABASE
     * return arraylist of Presets
     */
    public ArrayList<Preset> getAllPresets() {
        ArrayList<Preset> listOfPresets = new ArrayList<>();
        Cursor listOfPresetsCursor = myDatabase.rawQuery("SELECT * FROM " + PRESET_TABLE_NAME,null);
        while(listOfPresetsCursor.moveToNext()) {
            listOfPresets.add(buildPresetFromCursorRow(listOfPresetsCursor));
        }
        listOfPresetsCursor.close();
        return listOfPresets;
    }

    /**
     * Deletes a preset from the database
     * @param aPreset
     */
    public void deletePreset(Preset aPreset) {
        Log.d("Database","Deleted Preset: " + aPreset.name + "!");
        // Only the id decides which row goes; the name is used just for the log line.
        myDatabase.delete(PRESET_TABLE_NAME,ANDROID_KEY + " = ?",new String[] { String.valueOf(aPreset.id)});
    }

    /**
     * Builds a preset by interfacing with the database
     * @param row
     * @return
     */
    private Preset buildPresetFromCursorRow(Cursor row) {
        // Columns are looked up by name, so the read does not depend on their order in the table.
        int presetId = row.getInt(row.getColumnIndex(ANDROID_KEY));
        String presetName = row.getString(row.getColumnIndex(PRESET_NAME));
        int presetSceneId = row.getInt(row.getColumnIndex(PRESET_SCENE_ID));
        Preset alreadyPreset = new Preset(presetId,presetName,new ArrayList<LightInPreset>());
        alreadyPreset.sceneId = presetSceneId;
        // The empty list given to the constructor is replaced by the one loaded from the
        // light-in-preset helper for this id, which also receives this preset object.
        alreadyPreset.lightsInPreset = dbHelper.databaseHelperLightInPreset.getAllLightsInPreset(presetId,alreadyPreset);
        return alreadyPreset;
    }

    /**
     * Returns the scene id one above the largest scene id in use by an existing preset.
     * Returns -1 if that id would be 20 or more.
     * @return
     */
    public int getNextAvailableSceneId() {
        ArrayList<Preset> listOfPresets = new ArrayList<>();
        Cursor listOfPresetsCursor = myDatabase.query(DatabaseHelperPreset.PRESET_TABLE_NAME,null,null,null,null,null,null,null);
        while(listOfPresetsCursor.moveToNext()) {
            listOfPresets.add(buildPresetFromCursorRow(listOfPresetsCursor));
        }
        // Starting at -1 means an empty table, or one where every preset still has -1, yields 0
        // after the increment; for scene ids 2, 5 and 3 the result is 6.
        int largestSceneId = -1;
        for(Preset aPreset: listOfPresets) {
            if(aPreset.sceneId > largestSceneId) {
                largestSceneId = aPreset.sceneId;
            }
        }
        largestSceneId++;
        listOfPresetsCursor.close();
        // A largest id of 19 gives 20, which fails this check, so -1 also means no scene id is
        // left.
        if(largestSceneId < 20) {
            return largestSceneId;
        } else {
            return -1;
        }
    }
}
