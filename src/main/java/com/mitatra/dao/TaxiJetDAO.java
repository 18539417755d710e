package com.mitatra.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.mitatra.model.CityModel;
import com.mitatra.model.TourDetailModel;
import com.mitatra.models.GpsModel;

import java.util.ArrayList;

/**
 * Reads and writes the tables of DbHelper on a database the caller opened and will close.
 */
public class TaxiJetDAO {

    /**
     * Tour states in which the driver is on the way to or carrying the passenger.
     */
    private static final String[] CURRENT_TOUR_STATES = {"accepted", "arrived & waiting", "started"};

    private SQLiteDatabase db;

    public TaxiJetDAO(SQLiteDatabase db) {
        this.db = db;
    }

    public void clearCityTable() {
        db.delete(DbHelper.TABLE_CITY, null, null);
    }

    /**
     * Stores a city, replacing a stored city with the same id. Returns false when the row could
     * not be written.
     */
    public boolean insertCityData(CityModel cityModel) {
        ContentValues values = new ContentValues();
        values.put("city_id", cityModel.getCityId());
        values.put("city_name", cityModel.getCityName());
        values.put("state_id", cityModel.getStateId());
        values.put("country_id", cityModel.getCountryId());
        values.put("latitude", cityModel.getLatitude());
        values.put("longitude", cityModel.getLongitude());
        return db.insertWithOnConflict(DbHelper.TABLE_CITY, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * The cities of one state, by name.
     */
    public ArrayList<CityModel> getcitiesList(int stateId) {
        ArrayList<CityModel> cities = new ArrayList<CityModel>();
        Cursor cursor = db.query(DbHelper.TABLE_CITY, null, "state_id = ?", new String[]{String.valueOf(stateId)},
                null, null, "city_name");
        try {
            while (cursor.moveToNext()) {
                cities.add(readCity(cursor));
            }
        } finally {
            cursor.close();
        }
        return cities;
    }

    /**
     * Returns null when no city has this id.
     */
    public CityModel getCity(int cityId) {
        CityModel cityModel = null;
        Cursor cursor = db.query(DbHelper.TABLE_CITY, null, "city_id = ?", new String[]{String.valueOf(cityId)},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                cityModel = readCity(cursor);
            }
        } finally {
            cursor.close();
        }
        return cityModel;
    }

    private CityModel readCity(Cursor cursor) {
        CityModel cityModel = new CityModel();
        cityModel.setCityId(cursor.getInt(cursor.getColumnIndexOrThrow("city_id")));
        cityModel.setCityName(cursor.getString(cursor.getColumnIndexOrThrow("city_name")));
        cityModel.setStateId(cursor.getInt(cursor.getColumnIndexOrThrow("state_id")));
        cityModel.setCountryId(cursor.getInt(cursor.getColumnIndexOrThrow("country_id")));
        cityModel.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
        cityModel.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
        return cityModel;
    }

    public void clearLocationTable() {
        db.delete(DbHelper.TABLE_LOCATION, null, null);
    }

    /**
     * Stores a point accepted by the location filter.
     */
    public void insertGpsDataForFilter(GpsModel model) {
        db.insert(DbHelper.TABLE_LOCATION, null, gpsValues(model));
    }

    /**
     * Average speed of the points accepted since the table was last cleared; 0 when there are
     * none.
     */
    public double getAverageSpeedFromDb() {
        double average = 0;
        Cursor cursor = db.rawQuery("SELECT AVG(speed) FROM " + DbHelper.TABLE_LOCATION, null);
        try {
            if (cursor.moveToFirst()) {
                average = cursor.getDouble(0);
            }
        } finally {
            cursor.close();
        }
        return average;
    }

    /**
     * Stores a point of a tour. Returns false when the row could not be written.
     */
    public boolean insertGpsData(String tourId, GpsModel model) {
        ContentValues values = gpsValues(model);
        values.put("tour_id", tourId);
        return db.insert(DbHelper.TABLE_TOUR_GPS, null, values) != -1;
    }

    /**
     * The points of a tour in the order they were taken.
     */
    public ArrayList<GpsModel> getTourGpsData(String tourId) {
        ArrayList<GpsModel> points = new ArrayList<GpsModel>();
        Cursor cursor = db.query(DbHelper.TABLE_TOUR_GPS, null, "tour_id = ?", new String[]{tourId},
                null, null, "location_time, id");
        try {
            while (cursor.moveToNext()) {
                points.add(new GpsModel(cursor.getLong(cursor.getColumnIndexOrThrow("location_time")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("lat")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("lng")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("accuracy")),
                        cursor.getDouble(cursor.getColumnIndexOrThrow("speed")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("is_valid"))));
            }
        } finally {
            cursor.close();
        }
        return points;
    }

    private ContentValues gpsValues(GpsModel model) {
        ContentValues values = new ContentValues();
        values.put("location_time", model.getLocationTime());
        values.put("lat", model.getLat());
        values.put("lng", model.getLng());
        values.put("speed", model.getSpeed());
        values.put("accuracy", model.getAccuracy());
        values.put("is_valid", model.getIsValid());
        return values;
    }

    public void clearHistoryTable() {
        db.delete(DbHelper.TABLE_TOUR_HISTORY, null, null);
    }

    public void deleteJobDetail(String tourId) {
        db.delete(DbHelper.TABLE_TOUR_HISTORY, "tour_id = ?", new String[]{tourId});
    }

    /**
     * The stored job list, each tour with its latest status.
     */
    public ArrayList<TourDetailModel> getTourDetailList() {
        ArrayList<TourDetailModel> tours = new ArrayList<TourDetailModel>();
        Gson gson = new Gson();
        Cursor cursor = db.query(DbHelper.TABLE_TOUR_HISTORY, new String[]{"status", "tour_json"}, null, null,
                null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                TourDetailModel tourDetailModel = gson.fromJson(cursor.getString(1), TourDetailModel.class);
                if (tourDetailModel != null) {
                    if (!cursor.isNull(0)) {
                        tourDetailModel.setStatus(cursor.getString(0));
                    }
                    tours.add(tourDetailModel);
                }
            }
        } finally {
            cursor.close();
        }
        return tours;
    }

    /**
     * The latest tour that is under way; null when there is none.
     */
    public String getCurrentTourId() {
        String tourId = null;
        Cursor cursor = db.query(DbHelper.TABLE_TOUR, new String[]{"tour_id"}, "status IN (?, ?, ?)",
                CURRENT_TOUR_STATES, null, null, "rowid DESC", "1");
        try {
            if (cursor.moveToFirst()) {
                tourId = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return tourId;
    }

    /**
     * Sets the status of a stored tour, in the tour table and in the job list.
     */
    public void updateTourStatus(String tourId, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        String[] args = {tourId};
        db.update(DbHelper.TABLE_TOUR, values, "tour_id = ?", args);
        db.update(DbHelper.TABLE_TOUR_HISTORY, values, "tour_id = ?", args);
    }

    /**
     * Keeps the invoice JSON of a tour, adding the tour when it is not stored yet.
     */
    public void updateInvoice(String tourId, String invoiceJson) {
        ContentValues values = new ContentValues();
        values.put("invoice_json", invoiceJson);
        if (db.update(DbHelper.TABLE_TOUR, values, "tour_id = ?", new String[]{tourId}) == 0) {
            values.put("tour_id", tourId);
            db.insert(DbHelper.TABLE_TOUR, null, values);
        }
    }

    /**
     * Removes a tour and the points recorded during it.
     */
    public void deleteTourData(String tourId) {
        String[] args = {tourId};
        db.delete(DbHelper.TABLE_TOUR_GPS, "tour_id = ?", args);
        db.delete(DbHelper.TABLE_TOUR, "tour_id = ?", args);
    }

    public void clearNotificationTable() {
        db.delete(DbHelper.TABLE_NOTIFICATION, null, null);
    }
}
