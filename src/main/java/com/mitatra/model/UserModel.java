/*
 * Carries the signed-in user's account, session and profile fields as an answer returns them, and
 * the same object is filled in as the body of sign-up and profile edits. Only the fields a request
 * sets have setters; id, role, session key, full name, status, notification status, tip and duty
 * state are read-only here, while password and cardAvailable can be set but not read back through
 * this class.
 */
package com.mitatra.model;

/**
 * The signed-in user as the server sends it, and the sign-up and edit-profile request.
 */
public class UserModel {

    private String userId;
    private String userRole;
    private String apiSessionKey;
    private String firstName;
    private String lastName;
    /**
     * Not derived from firstName and lastName: changing those through their setters leaves this
     * value as it was.
     */
    private String fullName;
    private String email;
    private String phoneNo;
    private String phoneNoCode;
    private String photoUrl;
    private String password;
    private String referralCode;
    private String status;
    private String notificationStatus;
    private String tip;
    /**
     * A primitive, so it reads false when never set, unlike verified, which can stay null.
     */
    private boolean onDuty;
    /**
     * Null when the server leaves it out; the login screens check for that.
     */
    private Boolean verified;
    private boolean cardAvailable;
    private CardDetailsModel creditCardDetails;

    public String getUserId() {
        return userId;
    }

    public String getUserRole() {
        return userRole;
    }

    public String getApiSessionKey() {
        return apiSessionKey;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPhoneNoCode() {
        return phoneNoCode;
    }

    public void setPhoneNoCode(String phoneNoCode) {
        this.phoneNoCode = phoneNoCode;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getStatus() {
        return status;
    }

    public String getNotificationStatus() {
        return notificationStatus;
    }

    public String getTip() {
        return tip;
    }

    public boolean getOnDuty() {
        return onDuty;
    }

    /**
     * May return null; using it directly in an if or with ! unboxes it and throws
     * NullPointerException, so compare with Boolean.TRUE or check for null first.
     */
    public Boolean isVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public void setCardAvailable(boolean cardAvailable) {
        this.cardAvailable = cardAvailable;
    }

    public CardDetailsModel getCreditCardDetails() {
        return creditCardDetails;
    }

    public void setCreditCardDetails(CardDetailsModel creditCardDetails) {
        this.creditCardDetails = creditCardDetails;
    }
}
