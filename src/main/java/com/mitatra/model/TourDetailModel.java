/*
 * Holds one tour's route, fare text, people, car and rental terms, read mostly through getters;
 * status is the only value that can be changed in memory. Each static helper wraps one TaxiJetDAO
 * call in the same pattern: open the database from DbHelper.sharedDbHelper(), run the call, print
 * and swallow any exception, then close the database in finally. The helpers share no state with
 * instances, so changing a TourDetailModel object never touches the stored rows, and changing the
 * stored rows never touches an object.
 */
package com.mitatra.model;

import android.database.sqlite.SQLiteDatabase;

import com.mitatra.dao.DbHelper;
import com.mitatra.dao.TaxiJetDAO;

import java.util.ArrayList;

/**
 * One tour as the history and advance booking lists show it, for the passenger and the driver. The
 * static helpers keep the driver's tour history and the running tour in the local database.
 */
public class TourDetailModel {

    private String tourId;
    private String userTourId;
    /**
     * The passenger's user id (the receiver of the driver's in-app call).
     */
    private String passengerId;
    private String status;
    /**
     * Pickup time in milliseconds, as text.
     */
    private String dateTime;
    /**
     * Primitive long, kept beside the text dateTime; an unset value reads as 0, not null.
     */
    private long rideLaterPickupTime;
    private String sourceAddress;
    private double sourceLatitude;
    private double sourceLongitude;
    private String destinationAddress;
    private double destinationLatitude;
    private double destinationLongitude;
    private String carTypeId;
    /**
     * Money values here are text, while the rental amounts below are double, so these must be
     * parsed before they are compared or added.
     */
    private String charges;
    private String total;
    private String firstName;
    private String lastName;
    private String phone;
    private String photoUrl;
    /**
     * -1 when the trip was not rated.
     */
    private float rating;
    private String make;
    private String modelName;
    private String carColor;
    private String carPlateNo;
    /**
     * A second name and contact set, kept beside firstName, lastName and phone. The class does not
     * relate the two sets.
     */
    private String pFirstName;
    private String pEmail;
    private String pPhone;
    /**
     * Primitive flags, so an absent value reads as false and cannot be told apart from a real
     * false.
     */
    private boolean invoice;
    private boolean rental;
    private boolean outstation;
    /**
     * Same names and types as the rental fields of RentalFareDetailsModel; each reads as 0 when
     * unset.
     */
    private long rentalHours;
    private long rentalKilometer;
    private double rentalCharges;
    private double rentalAdditionalKilometerCharges;
    private double rentalAdditionalMinuteCharges;

    public String getTourId() {
        return tourId;
    }

    public String getUserTourId() {
        return userTourId;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Changes only this object. The stored row keeps its old status unless updateTourStatus is
     * also called.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getDateTime() {
        return dateTime;
    }

    public long getRideLaterPickupTime() {
        return rideLaterPickupTime;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public double getSourceLatitude() {
        return sourceLatitude;
    }

    public double getSourceLongitude() {
        return sourceLongitude;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public double getDestinationLatitude() {
        return destinationLatitude;
    }

    public double getDestinationLongitude() {
        return destinationLongitude;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public String getCharges() {
        return charges;
    }

    public String getTotal() {
        return total;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPassengerId() {
        return passengerId;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public float getRating() {
        return rating;
    }

    public String getMake() {
        return make;
    }

    public String getModelName() {
        return modelName;
    }

    public String getCarColor() {
        return carColor;
    }

    public String getCarPlateNo() {
        return carPlateNo;
    }

    public String getpFirstName() {
        return pFirstName;
    }

    public String getpEmail() {
        return pEmail;
    }

    public String getpPhone() {
        return pPhone;
    }

    public boolean isInvoice() {
        return invoice;
    }

    public boolean isRental() {
        return rental;
    }

    public boolean isOutstation() {
        return outstation;
    }

    public long getRentalHours() {
        return rentalHours;
    }

    public long getRentalKilometer() {
        return rentalKilometer;
    }

    public double getRentalCharges() {
        return rentalCharges;
    }

    public double getRentalAdditionalKilometerCharges() {
        return rentalAdditionalKilometerCharges;
    }

    public double getRentalAdditionalMinuteCharges() {
        return rentalAdditionalMinuteCharges;
    }

    /**
     * Empties the stored job list.
     */
    public static void clearHistoryTable() {
        // openDatabase runs before the try, so only failures inside the DAO call are caught here.
        // The closeDatabase in finally then always pairs with an open that succeeded.
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            new TaxiJetDAO(db).clearHistoryTable();
        } catch (Exception e) {
            // The error is printed and dropped, so the caller cannot tell an emptied table from a
            // failed attempt.
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }

    /**
     * Removes one tour from the stored job list.
     */
    public static void deleteJobDetail(String tourId) {
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            // The tourId is passed to the DAO unchanged; this method does no check of its own, so
            // an id that matches nothing is not reported.
            new TaxiJetDAO(db).deleteJobDetail(tourId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }

    /**
     * The stored job list; null when it cannot be read.
     */
    public static ArrayList<TourDetailModel> getTourDetailList() {
        // Declared before the try so the value survives the finally; it stays null if the DAO call
        // throws.
        ArrayList<TourDetailModel> result = null;
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            result = new TaxiJetDAO(db).getTourDetailList();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        // Returned after the finally has run, so the database is already closed by the time the
        // caller walks the list.
        return result;
    }

    /**
     * The id of the tour under way; null when there is none.
     */
    public static String getCurrentTourId() {
        // Stays null both when no tour is under way and when the read throws, and the caller
        // cannot tell these two cases apart.
        String result = null;
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            result = new TaxiJetDAO(db).getCurrentTourId();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
        return result;
    }

    /**
     * Sets the stored status of a tour.
     */
    public static void updateTourStatus(String tourId, String status) {
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            // The status is stored exactly as passed; neither tourId nor status is checked here.
            new TaxiJetDAO(db).updateTourStatus(tourId, status);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }

    /**
     * Removes a stored tour and the points recorded during it.
     */
    public static void deleteTourData(String tourId) {
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            // Any exception is printed and swallowed, so the caller gets no sign that a delete
            // failed.
            new TaxiJetDAO(db).deleteTourData(tourId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }
}
