/*
 * Holds the settings for CCAvenue payments: a test URL and a live URL, merchant credentials and a
 * flag that marks the live environment. Both URLs are always kept side by side, and this class
 * does not choose between them.
 */
package com.mitatra.model;

public class CCAvenueDetailsModel {
    private String testCCavenueTransURL;
    private String liveCCavenueTransURL;

    /**
     * The merchant id, access code and encryption key are stored as given, with no trimming or
     * checks.
     */
    private String merchantId;
    private String accessCode;
    private String encryptionKey;

    /**
     * A primitive boolean that defaults to false until setLiveEnv is called. The field shares its
     * name with the isLiveEnv() accessor, which Java allows because fields and methods are looked
     * up separately.
     */
    private boolean isLiveEnv;

    public String getTestCCavenueTransURL() {
        return testCCavenueTransURL;
    }

    public void setTestCCavenueTransURL(String testCCavenueTransURL) {
        this.testCCavenueTransURL = testCCavenueTransURL;
    }

    public String getLiveCCavenueTransURL() {
        return liveCCavenueTransURL;
    }

    public void setLiveCCavenueTransURL(String liveCCavenueTransURL) {
        this.liveCCavenueTransURL = liveCCavenueTransURL;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public boolean isLiveEnv() {
        return isLiveEnv;
    }

    public void setLiveEnv(boolean isLiveEnv) {
        this.isLiveEnv = isLiveEnv;
    }
}
