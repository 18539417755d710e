/*
 * Holds one tour's invoice as read-only values: the route and map image, the passenger and the
 * driver, the fare parts, the totals and payment flags, and the rental terms. Only pFirstName and
 * pLastName have setters, so those are the only fields a caller can change in memory. The static
 * updateInvoice stores invoice JSON text, not this object, so the stored copy and any instance are
 * kept separately. It follows the same open, DAO call, swallow and close pattern as the
 * TourDetailModel helpers.
 */
package com.mitatra.model;

import android.database.sqlite.SQLiteDatabase;

import com.mitatra.dao.DbHelper;
import com.mitatra.dao.TaxiJetDAO;

/**
 * Invoice of one tour: route, fare parts, payment and the people on it. updateInvoice keeps the
 * last invoice of a tour in the local database.
 */
public class TripInvoiceModel {

    private String tourId;
    private String userTourId;
    private String status;
    /**
     * Unlike TourDetailModel, where the date is text, this time is a primitive long, and it reads
     * as 0 when unset.
     */
    private long dateTime;
    private String carTypeId;
    private String staticMapImgUrl;
    private String sourceAddress;
    private double sourceLatitude;
    private double sourceLongitude;
    private String destinationAddress;
    private double destinationLatitude;
    private double destinationLongitude;
    /**
     * Nested objects that are null when absent, unlike the primitive fields, which default to 0 or
     * false.
     */
    private FavouriteLocationModel pickupFavouriteLocationsModel;
    private FavouriteLocationModel destinationFavouriteLocationsModel;
    private String driverId;
    private String firstName;
    private String dPhotoUrl;
    private String pPhotoUrl;
    private String pFirstName;
    private String pLastName;
    private boolean favouriteDriver;
    private boolean otherPersonRide;
    private String otherPersonName;
    /**
     * Distance travelled, as text.
     */
    private String distance;
    /**
     * duration and waitingTime are long while the fares are double; the class does no conversion
     * between them.
     */
    private long duration;
    private long waitingTime;
    private double freeDistance;
    /**
     * Each fare part is stored on its own. The class does not add them up, so nothing here checks
     * subTotal or total against the parts.
     */
    private double initialFare;
    private double bookingFees;
    private double distanceFare;
    private double timeFare;
    private double arrivedWaitingTimeFare;
    private double minimumFare;
    private double promoDiscount;
    /**
     * surgeRate is text while surgeFare is a double; surgePriceApplied reads as false when absent.
     */
    private boolean surgePriceApplied;
    private String surgeRate;
    private double surgeFare;
    private double totalTaxAmount;
    private double fine;
    private double subTotal;
    private double total;
    /**
     * Three amounts kept beside total. No relation among usedCredits, finalAmountCollected and
     * driverAmount is computed or enforced here.
     */
    private double usedCredits;
    private double finalAmountCollected;
    private double driverAmount;
    /**
     * Primitive flags, so an absent value reads as false. paymentStatus is text and reads as null
     * when absent.
     */
    private boolean card;
    private boolean paymentPaid;
    private String paymentStatus;
    private boolean rental;
    private boolean outstation;
    /**
     * Same rental fields and types as in TourDetailModel and RentalFareDetailsModel; each reads as
     * 0 when unset.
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

    public long getDateTime() {
        return dateTime;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public String getStaticMapImgUrl() {
        return staticMapImgUrl;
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

    public FavouriteLocationModel getPickupFavouriteLocationsModel() {
        return pickupFavouriteLocationsModel;
    }

    public FavouriteLocationModel getDestinationFavouriteLocationsModel() {
        return destinationFavouriteLocationsModel;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getdPhotoUrl() {
        return dPhotoUrl;
    }

    public String getpPhotoUrl() {
        return pPhotoUrl;
    }

    public String getpFirstName() {
        return pFirstName;
    }

    public String getpLastName() {
        return pLastName;
    }

    /**
     * These are the only setters in the class; every other value stays as it was filled.
     */
    public void setpFirstName(String pFirstName) {
        this.pFirstName = pFirstName;
    }

    public void setpLastName(String pLastName) {
        this.pLastName = pLastName;
    }

    public boolean isFavouriteDriver() {
        return favouriteDriver;
    }

    public boolean isOtherPersonRide() {
        return otherPersonRide;
    }

    public String getOtherPersonName() {
        return otherPersonName;
    }

    public String getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public long getWaitingTime() {
        return waitingTime;
    }

    public double getFreeDistance() {
        return freeDistance;
    }

    public double getInitialFare() {
        return initialFare;
    }

    public double getBookingFees() {
        return bookingFees;
    }

    public double getDistanceFare() {
        return distanceFare;
    }

    public double getTimeFare() {
        return timeFare;
    }

    public double getArrivedWaitingTimeFare() {
        return arrivedWaitingTimeFare;
    }

    public double getMinimumFare() {
        return minimumFare;
    }

    public double getPromoDiscount() {
        return promoDiscount;
    }

    public boolean isSurgePriceApplied() {
        return surgePriceApplied;
    }

    public String getSurgeRate() {
        return surgeRate;
    }

    public double getSurgeFare() {
        return surgeFare;
    }

    public double getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public double getFine() {
        return fine;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public double getTotal() {
        return total;
    }

    public double getUsedCredits() {
        return usedCredits;
    }

    public double getFinalAmountCollected() {
        return finalAmountCollected;
    }

    public double getDriverAmount() {
        return driverAmount;
    }

    public boolean isCard() {
        return card;
    }

    public boolean isPaymentPaid() {
        return paymentPaid;
    }

    public String getPaymentStatus() {
        return paymentStatus;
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
     * Keeps the raw invoice JSON of a tour.
     */
    public static void updateInvoice(String tourId, String invoiceJson) {
        // openDatabase runs before the try, so a failure to open reaches the caller, while a
        // failure in the DAO call is printed and dropped.
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            // The JSON text is passed on as given. This method neither parses nor checks it, and a
            // null tourId or invoiceJson reaches the DAO unchanged.
            new TaxiJetDAO(db).updateInvoice(tourId, invoiceJson);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not the DAO call throws, pairing with the open above.
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }
}
