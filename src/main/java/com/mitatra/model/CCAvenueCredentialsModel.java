package com.mitatra.model;

/**
 * CCAvenue credentials of a pending payment answer. They are the CCAvenue settings that
 * CCAvenueDetailsModel holds; this only adds the short names the payment screen reads the two
 * transaction URLs by.
 */
public class CCAvenueCredentialsModel extends CCAvenueDetailsModel {

    public String getLiveURL() {
        return getLiveCCavenueTransURL();
    }

    public String getTestURL() {
        return getTestCCavenueTransURL();
    }
}
