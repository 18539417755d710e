package com.mitatra.model;

/**
 * Contact details of the person a passenger books a ride for.
 */
public class OthersContactModel {

    private String contactName;
    private String contactNumber;
    private String countryCode;
    private String emailId;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Spelled as the contact dialog calls it; it sets countryCode.
     */
    public void setCountryCoode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }
}
