/*
 * Describes a city with its name, id, parent state and country ids and its coordinates, and adds
 * static helpers that read and write cities in the local SQLite database. Each helper opens the
 * shared database through DbHelper.sharedDbHelper(), wraps the handle in a new TaxiJetDAO, makes
 * one call on it and closes the database in a finally block. Any exception is printed and
 * swallowed, so callers only see a fallback result: null for lookups and false for an insert.
 */
package com.mitatra.model;

import android.database.sqlite.SQLiteDatabase;

import com.mitatra.dao.DbHelper;
import com.mitatra.dao.TaxiJetDAO;

import java.util.ArrayList;

public class CityModel {


    private String cityName;
    private int cityId;
    private int stateId;
    private int countryId;
    private double latitude;
    private double longitude;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }


    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }


    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }


    /**
     * Returns the cities that TaxiJetDAO.getcitiesList finds for the given state id.
     */
    public static ArrayList<CityModel> getCitiesList(int stateId) {
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        // Stays null when the DAO throws, so callers must handle a null list as well as an empty
        // one.
        ArrayList<CityModel> citiesList = null;
        try {
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(db);
            citiesList = taxiJetDAO.getcitiesList(stateId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so each openDatabase call above is matched by one
            // closeDatabase call.
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return citiesList;
    }

    /**
     * Returns the DAO's insert result, or false if the DAO throws. A false result therefore covers
     * both a failed insert and an exception.
     */
    public static boolean insertCityData(CityModel cityModel) {
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        boolean isInsert = false;
        try {
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(db);
            isInsert = taxiJetDAO.insertCityData(cityModel);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return isInsert;
    }

    /**
     * Empties the table through TaxiJetDAO.clearCityTable, with the same open, close and exception
     * handling as the other helpers; nothing is returned.
     */
    public static void cleareStateTable() {
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(db);
            taxiJetDAO.clearCityTable();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }

    }

    /**
     * Returns only the city name, so a city whose name was never set prints as null.
     */
    @Override
    public String toString() {
        return cityName;
    }

    /**
     * Looks up a single city by id through the DAO and returns null if none is found or the DAO
     * throws.
     */
    public static CityModel getCity(int cityId) {
        CityModel cityModel = null;
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            TaxiJetDAO taxiJetDAO = new TaxiJetDAO(db);
            cityModel = taxiJetDAO.getCity(cityId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return cityModel;
    }

}
