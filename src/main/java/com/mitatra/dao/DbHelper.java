package com.mitatra.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitatra.application.ApplicationController;

/**
 * The app's local SQLite database: cities, GPS points, the driver's tours and notifications. One
 * shared helper serves the whole app. openDatabase and closeDatabase count the users of the open
 * database, so it is closed only when the last user is done.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "taxijet.db";
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_CITY = "city";
    static final String TABLE_LOCATION = "location";
    static final String TABLE_TOUR_GPS = "tour_gps";
    static final String TABLE_TOUR = "tour";
    static final String TABLE_TOUR_HISTORY = "tour_history";
    static final String TABLE_NOTIFICATION = "notification";

    private static DbHelper sharedDbHelper;

    private SQLiteDatabase database;
    private int openCount;

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Makes the shared helper on the first call; later calls keep it.
     */
    public static synchronized void init(Context context) {
        if (sharedDbHelper == null) {
            sharedDbHelper = new DbHelper(context.getApplicationContext());
        }
    }

    /**
     * Returns the shared helper, made on the application context when no caller has called init.
     */
    public static synchronized DbHelper sharedDbHelper() {
        if (sharedDbHelper == null) {
            init(ApplicationController.getContext());
        }
        return sharedDbHelper;
    }

    public synchronized SQLiteDatabase openDatabase() {
        openCount++;
        if (openCount == 1) {
            database = getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        openCount--;
        if (openCount == 0) {
            database.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CITY + " (city_id INTEGER PRIMARY KEY, city_name TEXT, state_id INTEGER,"
                + " country_id INTEGER, latitude REAL, longitude REAL)");
        // Accepted points of the location filter, for the average speed.
        db.execSQL("CREATE TABLE " + TABLE_LOCATION + " (id INTEGER PRIMARY KEY AUTOINCREMENT, location_time INTEGER,"
                + " lat REAL, lng REAL, speed REAL, accuracy REAL, is_valid INTEGER)");
        // Points recorded during a tour.
        db.execSQL("CREATE TABLE " + TABLE_TOUR_GPS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, tour_id TEXT,"
                + " location_time INTEGER, lat REAL, lng REAL, speed REAL, accuracy REAL, is_valid INTEGER)");
        // The driver's tours with their state and last invoice.
        db.execSQL("CREATE TABLE " + TABLE_TOUR + " (tour_id TEXT PRIMARY KEY, status TEXT, invoice_json TEXT)");
        // The driver's job list, one tour as JSON a row.
        db.execSQL("CREATE TABLE " + TABLE_TOUR_HISTORY + " (tour_id TEXT PRIMARY KEY, status TEXT, tour_json TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATION + " (id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT,"
                + " created_at INTEGER)");
    }

    /**
     * The tables only cache what the server holds, so a new version starts them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String[] tables = {TABLE_CITY, TABLE_LOCATION, TABLE_TOUR_GPS, TABLE_TOUR, TABLE_TOUR_HISTORY, TABLE_NOTIFICATION};
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
