/*
 * Holds the details of one pending Direct Pay Online payment: identifiers for the customer and
 * trip, pickup and drop addresses, contact and name fields, the amount, a paid flag, a time value
 * and two redirect URLs. Every accessor is a plain read or write of its own field, so the class
 * keeps no rules across fields. For example, it does not tie isPaymentPaid to the amount.
 */
package com.mitatra.model;

public class DirectPayOnlinePendingPaymentDetailsModel {

    private String customerIdentifier;
    private String tourId;
    private String userTourId;
    private String sourceAddress;
    private String destinationAddress;
    /**
     * Fields with a one-letter prefix keep that letter in lower case in their accessors, so
     * dPhotoUrl is read with getdPhotoUrl and pPhoneNo with getpPhoneNo.
     */
    private String dPhotoUrl;
    private String pPhoneNo;
    /**
     * The phone code is held apart from the phone number, and this class never joins them.
     */
    private String pPhoneNoCode;
    private String pEmail;
    /**
     * A primitive double, so an unset amount reads as 0.0, the same as a real zero amount.
     */
    private double finalAmountCollected;
    private String pFirstName;
    private String pLastName;
    /**
     * firstName has no prefix and is a separate field from pFirstName, so each one must be set on
     * its own.
     */
    private String firstName;
    /**
     * The flag defaults to false. Its accessors are isPaymentPaid() and setPaymentPaid(), not
     * getIsPaymentPaid.
     */
    private boolean isPaymentPaid;
    /**
     * A primitive long, so an unset time reads as 0; the unit of the value is not fixed here.
     */
    private long dateTime;
    private String redirectUrl;
    /**
     * Stored separately from redirectUrl; neither URL is built from the other.
     */
    private String localRedirectUrl;


    public String getCustomerIdentifier() {
        return customerIdentifier;
    }

    public void setCustomerIdentifier(String customerIdentifier) {
        this.customerIdentifier = customerIdentifier;
    }

    public String getTourId() {
        return tourId;
    }

    public void setTourId(String tourId) {
        this.tourId = tourId;
    }

    public String getUserTourId() {
        return userTourId;
    }

    public void setUserTourId(String userTourId) {
        this.userTourId = userTourId;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getdPhotoUrl() {
        return dPhotoUrl;
    }

    public void setdPhotoUrl(String dPhotoUrl) {
        this.dPhotoUrl = dPhotoUrl;
    }

    public String getpPhoneNo() {
        return pPhoneNo;
    }

    public void setpPhoneNo(String pPhoneNo) {
        this.pPhoneNo = pPhoneNo;
    }

    public String getpPhoneNoCode() {
        return pPhoneNoCode;
    }

    public void setpPhoneNoCode(String pPhoneNoCode) {
        this.pPhoneNoCode = pPhoneNoCode;
    }

    public String getpEmail() {
        return pEmail;
    }

    public void setpEmail(String pEmail) {
        this.pEmail = pEmail;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public double getFinalAmountCollected() {
        return finalAmountCollected;
    }

    public void setFinalAmountCollected(double finalAmountCollected) {
        this.finalAmountCollected = finalAmountCollected;
    }

    public boolean isPaymentPaid() {
        return isPaymentPaid;
    }

    public void setPaymentPaid(boolean paymentPaid) {
        // The parameter is named paymentPaid, so it does not hide the field and no this. prefix is
        // needed.
        isPaymentPaid = paymentPaid;
    }

    public String getpFirstName() {
        return pFirstName;
    }

    public void setpFirstName(String pFirstName) {
        this.pFirstName = pFirstName;
    }

    public String getpLastName() {
        return pLastName;
    }

    public void setpLastName(String pLastName) {
        this.pLastName = pLastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getLocalRedirectUrl() {
        return localRedirectUrl;
    }

    public void setLocalRedirectUrl(String localRedirectUrl) {
        this.localRedirectUrl = localRedirectUrl;
    }
}
