/*
 * Carries one GPS fix (time, position, speed, accuracy and an int validity flag) and offers static
 * helpers that store, read and clear fixes through TaxiJetDAO. Each helper takes the shared
 * DbHelper's database and runs one DAO call inside try. It prints and swallows any exception and
 * calls closeDatabase in finally, so every successful open is paired with a close. Failures
 * therefore show up only as fallback results: 0.0, false or null. getCsvMessage turns a fix into a
 * comma-separated line.
 */
package com.mitatra.models;

import android.database.sqlite.SQLiteDatabase;

import com.mitatra.dao.DbHelper;
import com.mitatra.dao.TaxiJetDAO;

import java.util.ArrayList;

public class GpsModel {

    private long locationTime;
    private double lat;
    private double lng;
    private double speed;
    private double accuracy;
    /**
     * Int flag copied exactly as given; nothing in this class restricts its values.
     */
    private int isValid;

    /**
     * default constructor
     */
    public GpsModel() {

    }

    /**
     * Parameterized constructor
     * @param time
     * @param lat
     * @param lng
     * @param accuracy
     * @param speed
     * @param valid
     */
    public GpsModel(long time, double lat,double lng,double accuracy,double speed,int valid) {
        // The argument order puts accuracy before speed, the reverse of the field declarations, so
        // positional callers must pass them in that order.
        this.locationTime = time;
        this.lat = lat;
        this.lng = lng;
        this.accuracy = accuracy;
        this.speed = speed;
        this.isValid = valid;
    }

    public long getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Exceptions from the DAO are printed and dropped, so the caller gets no signal that the row
     * was not stored.
     */
    public static void insertGpsDataForFilter(GpsModel model) {
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(db);
            dao.insertGpsDataForFilter(model);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }

    /**
     * Returns 0.0 both when the DAO reports it and when any exception occurs, so a zero result may
     * also mean a failed read.
     */
    public static double getAverageSpeedFromDb() {
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        double avg = 0.0;
        try {
            TaxiJetDAO dao = new TaxiJetDAO(db);
            avg = dao.getAverageSpeedFromDb();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return avg;
    }

    public static void clearLocationTable() {
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(db);
            dao.clearLocationTable();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }

    /**
     * Returns whatever the DAO reports, or false if anything throws; tourId is passed through
     * unchecked.
     */
    public static boolean insertGpsData(String tourId,GpsModel model) {
        boolean isInsert = false;
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(db);
            isInsert = dao.insertGpsData(tourId,model);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return isInsert;
    }

    /**
     * Returns null, not an empty list, when the DAO call throws, so callers must null-check the
     * result.
     */
    public static ArrayList<GpsModel> getTourGpsData(String tourId){
        ArrayList<GpsModel> list = null;
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO dao = new TaxiJetDAO(db);
            list = dao.getTourGpsData(tourId);
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return list;
    }

    /**
     * Writes only time, latitude and longitude, with doubles in Java's default decimal text. For
     * example, time 1000, lat 12.5 and lng 77.25 give "1000,12.5,77.25". Speed, accuracy and
     * validity are left out.
     */
    public static String getCsvMessage(GpsModel model) {
        StringBuffer msg = new StringBuffer();
        msg.append(model.getLocationTime());
        msg.append(",");
        msg.append(model.getLat());
        msg.append(",");
        msg.append(model.getLng());
        return msg.toString();
    }
}
