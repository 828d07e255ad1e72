/*
 * Stores favorites (a name with red, green, blue and white values) and light zones in an SQLite
 * database, and turns their rows back into Favorite and LightZone objects. The helper owns schema
 * creation and version upgrades. It hands the light, preset and light-in-preset tables to three
 * table helpers, calling their static onCreate and onUpgrade and building their instances over the
 * same writable database. Zone reads use the light helper to attach each zone's lights, and zone
 * deletion uses it to move those lights out of the removed zone.
 */
package com.soltavel.colorcontrol;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltavel.colorcontrol.databaseobjects.DatabaseHelperLight;
import com.soltavel.colorcontrol.databaseobjects.DatabaseHelperLightInPreset;
import com.soltavel.colorcontrol.databaseobjects.DatabaseHelperPreset;
import com.soltavel.colorcontrol.databaseobjects.Favorite;
import com.soltavel.colorcontrol.databaseobjects.Light;
import com.soltavel.colorcontrol.databaseobjects.LightZone;
import com.soltavel.colorcontrol.dataobjects.TimeOfDay;

import java.util.ArrayList;

/**
 * Database object that holds a link to the application database
 * and all the table objects used to manage access to the database
 * from within the app
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	// Database Name variable
    public static final String DATABASE_NAME = "ColorDatabase.db";
    // Database Version variable
    public static final int DATABASE_VERSION = 8;
    
    // Favorites Table variables
    public static final String FAVORITES_TABLE = "Favorites";
    
    // Groups Table variables
    private static final String ZONES_TABLE_NAME = "Groups";
    /**
     * Android's CursorAdapter expects this column name for the row key; both tables declared here
     * use it as the primary key, and every "_id = ?" lookup matches it.
     */
    private static final String ANDROID_KEY = "_id";
    private static final String ZONES_NAME = "Name";
    private static final String ZONES_TIME_ON = "OnTime";
    private static final String ZONES_TIME_ON_OVERRIDE = "OnOverride";
    private static final String ZONES_TIME_OFF = "OffTime";
    private static final String ZONES_TIME_OFF_OVERRIDE = "OffOverride";
    private static final String ZONES_LAST_UPDATED = "LastUpdated";

    // Table Create statements
    private static final String FAVORITES_TABLE_CREATE = "CREATE TABLE " + FAVORITES_TABLE + " ( " + ANDROID_KEY + " INTEGER PRIMARY KEY, " + "name TEXT, Red INT, Green INT, Blue INT, White INT" + ");";
    
    /**
     * The version-6 step in onUpgrade builds the same schema from its own string, so a column
     * change here must be repeated there.
     */
    private static final String ZONES_TABLE_CREATE = "CREATE TABLE " + ZONES_TABLE_NAME + " ( " 
    		                                           + ANDROID_KEY + " INTEGER PRIMARY KEY, " 
    		                                           + ZONES_NAME + " TEXT, "
    		                                           + ZONES_TIME_ON + " INTEGER DEFAULT 0, " 
    		                                           + ZONES_TIME_ON_OVERRIDE + " BOOLEAN, "
    		                                           + ZONES_TIME_OFF + " INTEGER DEFAULT 0, "
    		                                           + ZONES_TIME_OFF_OVERRIDE + " BOOLEAN, "
    		                                           + ZONES_LAST_UPDATED + " INTEGER DEFAULT 0 " 
    		                                           + ");";
    
    // Table Trigger statements
    private static final String deletePresetTrigger = 
    		"create trigger preset_delete_trigger before delete on Presets " 
    	  + "FOR EACH ROW BEGIN "
    	  + "DELETE from PresetZone WHERE preset_ref_id = OLD._id"
    	  + "; END;";
    /**
     * Both triggers fire before each row is deleted and remove the PresetZone link rows that point
     * at it: by preset_ref_id for Presets and by zone_ref_id for Zones. This way no link row
     * outlives either side.
     */
    private static final String deleteLightTrigger = 
    		"create trigger zone_delete_trigger before delete on Zones "
    	  + "FOR EACH ROW BEGIN "
          + "DELETE from PresetZone WHERE zone_ref_id = OLD._id"
    	  + "; END;";
    
    public static final int SORT_LIGHT_NAME = 1;
    public static final int SORT_LIGHT_ADDRESS = 2;
    
    /** Table manager objects for handling data in each of the database's tables */
    public DatabaseHelperLightInPreset databaseHelperLightInPreset;
    public DatabaseHelperPreset databaseHelperPreset;
    public DatabaseHelperLight databaseHelperLight;
    
    /**
     * Fields are filled in only after the database is open, so onCreate and onUpgrade cannot use
     * these instances and call the table helpers' static methods instead.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The first getWritableDatabase call opens or creates the file and runs onCreate or
        // onUpgrade; SQLiteOpenHelper then returns the same cached connection to the later calls.
        databaseHelperLightInPreset = new DatabaseHelperLightInPreset(getWritableDatabase(), this);
        databaseHelperPreset = new DatabaseHelperPreset(getWritableDatabase(), this);
        databaseHelperLight = new DatabaseHelperLight(getWritableDatabase(), this);
    }
    
    /**
     * Add Favorite to Database
     *
     * @param favorite The favorite to add
     */
    public long addFavorite(Favorite favorite) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        long id;
        
        values.put("name", favorite.name);
        values.put("Red", favorite.red);
        values.put("Green", favorite.green);
        values.put("Blue", favorite.blue);
        values.put("White", favorite.white);
        
        // insert returns the new row id, or -1 if the insert fails.
        id = db.insert(FAVORITES_TABLE, null, values);
        
        return id;
    }
    
    /**
     * Add a LightZone in the Database
     * 
     * @param group The LightZone to be added
     */
    public long addGroup(LightZone group) {
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	long id;
    	
		values.put(ZONES_NAME, group.getName());
		values.put(ZONES_TIME_ON, group.getOnTime().getTimeInMinutes());
		// The active flags are stored as 1 or 0 in the BOOLEAN columns; buildLightZoneFromCursor
		// reads them back with getInt > 0.
		values.put(ZONES_TIME_ON_OVERRIDE, group.getOnTime().isActive());
		values.put(ZONES_TIME_OFF, group.getOffTime().getTimeInMinutes());
		values.put(ZONES_TIME_OFF_OVERRIDE, group.getOffTime().isActive());
		values.put(ZONES_LAST_UPDATED, group.getTimeLastUpdated());
		
		id = db.insert(ZONES_TABLE_NAME, null, values);
		
		return id;
    }

    private Favorite buildFavoriteFromCursorRow(Cursor cursor) {
        // Column names must match FAVORITES_TABLE_CREATE exactly; a misspelled name makes
        // getColumnIndex return -1.
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        int red = cursor.getInt(cursor.getColumnIndex("Red"));
        int green = cursor.getInt(cursor.getColumnIndex("Green"));
        int blue = cursor.getInt(cursor.getColumnIndex("Blue"));
        int white = cursor.getInt(cursor.getColumnIndex("White"));

        return new Favorite(id, name, red, green, blue, white);
    }

    private LightZone buildLightZoneFromCursor(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex("Name"));
        int timeOnMins = cursor.getInt(cursor.getColumnIndex("OnTime"));
        boolean onTimeActive = cursor.getInt(cursor.getColumnIndex("OnOverride")) > 0;
        int timeOffMins = cursor.getInt(cursor.getColumnIndex("OffTime"));
        boolean offTimeActive = cursor.getInt(cursor.getColumnIndex("OffOverride")) > 0;
        long timeLastUpdate = cursor.getLong(cursor.getColumnIndex("LastUpdated"));
        
        // Each zone built here runs a further query through the light helper for its lights, so
        // getAllGroups issues one extra query per zone row.
        LightZone lightZone = new LightZone(new TimeOfDay(timeOnMins), new TimeOfDay(timeOffMins), 
        		                              databaseHelperLight.getAllLightsInGroup(id), name, timeLastUpdate, id);

        // The active flags are set after construction because the TimeOfDay objects are built from
        // minute values alone.
        lightZone.getOnTime().setActive(onTimeActive);
        lightZone.getOffTime().setActive(offTimeActive);

        return lightZone;
    }

    public void deleteFavorite(Favorite favorite) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting by id only; if no row has this id, nothing is removed and no error is raised.
        db.delete(FAVORITES_TABLE, "_id = ?", new String[]{String.valueOf(favorite.id)});
    }
    
    /**
     * Deletes the group and returns all lights that belonged to it to 'no group'
     */
    public void deleteGroup(LightZone group) {
    	SQLiteDatabase db = this.getWritableDatabase();
    	// The Groups row is removed first; its lights are then found in the Zones table through
    	// their group_ref value.
    	db.delete(ZONES_TABLE_NAME, "_id = ?", new String[] { String.valueOf(group.getId()) });
    	
        ArrayList<Light> lightsInGroup = new ArrayList<Light>();
        Cursor cursor = db.rawQuery("SELECT * FROM Zones WHERE group_ref = " + group.getId(), null);

        while (cursor.moveToNext()) {
            lightsInGroup.add(databaseHelperLight.buildLightFromCursor(cursor));
        }
        
        // Lights are gathered into a list during the first pass and written back in a second pass,
        // each with its zone reference cleared through updateLight.
        for (Light light : lightsInGroup) {
            // Update values in light object
            light.lightZoneRef = 0;
            // The update stamp is reset too, so a light keeps no timestamp from the zone it left.
            light.timeLastUpdated = 0;
            databaseHelperLight.updateLight(light);
        }
        cursor.close();
    }

    public ArrayList<Favorite> getAllFavorites() {
        ArrayList<Favorite> list = new ArrayList<Favorite>();
        SQLiteDatabase db = this.getWritableDatabase();
        // COLLATE NOCASE sorts case-insensitively, so "apple" comes before "Banana" rather than
        // after it.
        Cursor cursor = db.rawQuery("SELECT * FROM " + FAVORITES_TABLE + " ORDER BY name COLLATE NOCASE", null);

        while (cursor.moveToNext()) {
            Favorite fav = buildFavoriteFromCursorRow(cursor);

            list.add(fav);
        }

        cursor.close();

        return list;
    }
    
    /**
     * Returns all LightZones from the database
     * 
     * @return All Light Zones from the Database in an ArrayList populated with LightZone objects
     */
    public ArrayList<LightZone> getAllGroups() {
        ArrayList<LightZone> groups = new ArrayList<LightZone>();
        SQLiteDatabase db = this.getWritableDatabase();
        // No ORDER BY clause is used, so zones come back in whatever order SQLite returns them.
        Cursor cursor = db.rawQuery("SELECT * FROM " + ZONES_TABLE_NAME, null);

        while (cursor.moveToNext()) {
            LightZone group = buildLightZoneFromCursor(cursor);
            groups.add(group);
        }

        cursor.close();
        return groups;
    }
    
    public LightZone getGroup(int groupId) {
        SQLiteDatabase db = this.getReadableDatabase();

        // If no row matches groupId, this placeholder named "Error" is returned instead of null.
        LightZone group = new LightZone("Error");

        // The column list must include every column that buildLightZoneFromCursor reads, or
        // getColumnIndex returns -1 for the missing one.
        Cursor cursor    = db.query(ZONES_TABLE_NAME, new String[] {ANDROID_KEY, ZONES_NAME, ZONES_TIME_ON, ZONES_TIME_ON_OVERRIDE, 
               												  ZONES_TIME_OFF, ZONES_TIME_OFF_OVERRIDE, ZONES_LAST_UPDATED}, 
               									                      										  ANDROID_KEY + "=?", new String[] { String.valueOf(groupId) }, 
               									                      										  null, null, null, null);

        if(cursor.moveToFirst()) {
            group = buildLightZoneFromCursor(cursor);
        }

        cursor.close();
        return group;
    }
    
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // onConfigure runs on each open before onCreate or onUpgrade; with write-ahead logging
        // off, SQLite uses its rollback journal.
        db.disableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table helpers run first because SQLite can only create a trigger on a table that already
        // exists, and the triggers below name Presets and Zones.
        DatabaseHelperLight.onCreate(db, DATABASE_VERSION);
        DatabaseHelperPreset.onCreate(db, DATABASE_VERSION);
        DatabaseHelperLightInPreset.onCreate(db, DATABASE_VERSION);
        
        db.execSQL(FAVORITES_TABLE_CREATE);
        db.execSQL(ZONES_TABLE_CREATE);
        
        db.execSQL(deleteLightTrigger);
        db.execSQL(deletePresetTrigger);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The light helper upgrades first and applies its own version checks.
        DatabaseHelperLight.onUpgrade(db, oldVersion, newVersion);
        
        // Each step checks oldVersion on its own. An upgrade from 4 creates both Favorites and
        // Groups, and one from 5 creates only Groups.
        if (oldVersion < 5) {
            db.execSQL("CREATE TABLE " + FAVORITES_TABLE + " ( " + ANDROID_KEY + " INTEGER PRIMARY KEY, " + "name TEXT, Red INT, Green INT, Blue INT, White INT" + ");");
        }
        
        if (oldVersion < 6) {
            db.execSQL("CREATE TABLE " + ZONES_TABLE_NAME + " ( " + ANDROID_KEY + " INTEGER PRIMARY KEY, " 
                                                     + ZONES_NAME + " TEXT, " + ZONES_TIME_ON + " INTEGER DEFAULT 0, " 
                                                     + ZONES_TIME_ON_OVERRIDE + " BOOLEAN, " + ZONES_TIME_OFF + " INTEGER DEFAULT 0, " 
                                                     + ZONES_TIME_OFF_OVERRIDE + " BOOLEAN, "
                                                     + ZONES_LAST_UPDATED + " INTEGER DEFAULT 0 " + ");");
         }
        
        // The preset and light-in-preset upgrades run after Groups may have been created, in that
        // order.
        DatabaseHelperPreset.onUpgrade(db, oldVersion, newVersion);
        DatabaseHelperLightInPreset.onUpgrade(db, oldVersion, newVersion);
    }
    
    /**
     * Updates the row in the Database that corresponds to the given LightZone
     * 
     * @param groupToUpdate The Update Zone Object populated with the new values to write to the database 
     */
    public int updateGroup(LightZone groupToUpdate) {
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	int result = 0;
    	
		values.put(ZONES_NAME, groupToUpdate.getName());
		values.put(ZONES_TIME_ON, groupToUpdate.getOnTime().getTimeInMinutes());
		values.put(ZONES_TIME_ON_OVERRIDE, groupToUpdate.getOnTime().isActive());
		values.put(ZONES_TIME_OFF, groupToUpdate.getOffTime().getTimeInMinutes());
		values.put(ZONES_TIME_OFF_OVERRIDE, groupToUpdate.getOffTime().isActive());
		values.put(ZONES_LAST_UPDATED, groupToUpdate.getTimeLastUpdated());
		
		// update returns the number of rows changed: 1 when the zone's id exists, 0 otherwise.
		result = db.update(ZONES_TABLE_NAME, values, "_id = ?",
               new String[] { String.valueOf(groupToUpdate.getId()) });
		
		return result;
    }
}
