/*
 * Holds emergency data: a police number string, a track-me string, a list of contacts and a list
 * of police numbers. The accessor names differ from the field names: getmContactModel reads
 * emergencyContact and getPoliceNumberList reads emergencyPoliceNumbers.
 */
package com.mitatra.model;

import java.util.ArrayList;

public class EmergencyModel {

    /**
     * Both strings start as "", but the two lists start as null until their setters run.
     */
    private String policeNumber = "";
    private String trackMe = "";
    private ArrayList<ContactModel> emergencyContact;
    private ArrayList<PoliceNumberModel> emergencyPoliceNumbers;

    public String getPoliceNumber() {
        return policeNumber;
    }

    public void setPoliceNumber(String policeNumber) {
        this.policeNumber = policeNumber;
    }

    public String getTrackMe() {
        return trackMe;
    }

    public void setTrackMe(String trackMe) {
        this.trackMe = trackMe;
    }

    public ArrayList<ContactModel> getmContactModel() {
        return emergencyContact;
    }

    /**
     * Stores the caller's list itself, so later changes by the caller show through
     * getmContactModel. The police number setter below behaves the same way.
     */
    public void setmContactModel(ArrayList<ContactModel> contactModelArrayList) {
        this.emergencyContact = contactModelArrayList;

    }

    public ArrayList<PoliceNumberModel> getPoliceNumberList() {
        return emergencyPoliceNumbers;
    }

    public void setPoliceNumberList(ArrayList<PoliceNumberModel> policeNumberModelArrayList) {
        this.emergencyPoliceNumbers = policeNumberModelArrayList;
    }
}
