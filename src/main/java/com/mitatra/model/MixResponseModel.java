/*
 * Read-only holder of four HTML texts. It has no setters and no constructor arguments, so each
 * getter returns null unless the fields are filled by other means.
 */
package com.mitatra.model;

/**
 * Legal and about texts, as HTML.
 */
public class MixResponseModel {

    private String aboutUs;
    private String privacyPolicy;
    private String refundPolicy;
    private String termsConditions;

    public String getAboutUs() {
        return aboutUs;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getRefundPolicy() {
        return refundPolicy;
    }

    public String getTermsConditions() {
        return termsConditions;
    }
}
