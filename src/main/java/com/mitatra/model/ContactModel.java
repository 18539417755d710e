/*
 * Holds one contact: a name, a phone number, a selection flag and an emergency contact id. The
 * accessor names differ from the field names; for example, getContactName reads name and
 * getContactNumber reads phoneNo.
 */
package com.mitatra.model;

public class ContactModel
{

    /**
     * Each string starts as "" and the flag starts as false. A fresh contact therefore returns
     * empty strings instead of null unless a setter stores null.
     */
    private String name = "";
    private String phoneNo = "";
    private boolean isSelected = false;
    private String emergencyNumberPersonalId = "";

    public String getContactName() {
        return name;
    }

    public void setContactName(String name) {
        this.name = name;
    }

    public String getContactNumber() {
        return phoneNo;
    }

    public void setContactNumber(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The setter is named setIsSelected, but the reader is isSelected(), so the two names do not
     * form a matching pair.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getEmergencyNumberPersonalId() {
        return emergencyNumberPersonalId;
    }

    public void setEmergencyNumberPersonalId(String emergencyNumberPersonalId) {
        this.emergencyNumberPersonalId = emergencyNumberPersonalId;
    }
}
