/*
 * Groups app-wide settings in one object: a base coordinate pair, currency and distance display
 * values, a country code, two API key strings, payment identifiers, a time value and a web socket
 * path. Every accessor is a plain read or write of its field, so nothing here checks, derives or
 * converts any value.
 */
package com.mitatra.model;

public class AppSettingsModel {

    /**
     * Like every numeric field below, these are primitives, so an unset value reads as 0 (or 0.0)
     * instead of null.
     */
    private double baseLatitude;
    private double baseLongitude;
    private String currencySymbol;
    private String distanceType;
    private String countryCode;
    /**
     * Only the string is held here; no key text is built or checked in this class.
     */
    private String googleApiServerKey;
    private String androidKey;
    /**
     * Stored as a double, separate from the distanceType string; nothing in this class links the
     * two.
     */
    private double distanceUnits;
    /**
     * Both payment identifiers are ints that default to 0 when the source gives no value.
     */
    private int paymentGatewayId;
    private int paymentTriggerById;
    /**
     * Held as a long; the unit of this value is not set by this class.
     */
    private long algorithmExpireTime;
    private int deployYear;
    /**
     * A plain string path; this class does not join it to a host or check its format.
     */
    private String webSocketPath;

    public double getBaseLatitude() {
        return baseLatitude;
    }

    public void setBaseLatitude(double baseLatitude) {
        this.baseLatitude = baseLatitude;
    }

    public double getBaseLongitude() {
        return baseLongitude;
    }

    public void setBaseLongitude(double baseLongitude) {
        this.baseLongitude = baseLongitude;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getDistanceType() {
        return distanceType;
    }

    public void setDistanceType(String distanceType) {
        this.distanceType = distanceType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getGoogleApiServerKey() {
        return googleApiServerKey;
    }

    public void setGoogleApiServerKey(String googleApiServerKey) {
        this.googleApiServerKey = googleApiServerKey;
    }

    public String getAndroidKey() {
        return androidKey;
    }

    public void setAndroidKey(String androidKey) {
        this.androidKey = androidKey;
    }

    public double getDistanceUnits() {
        return distanceUnits;
    }

    public void setDistanceUnits(double distanceUnits) {
        this.distanceUnits = distanceUnits;
    }

    public int getPaymentGatewayId() {
        return paymentGatewayId;
    }

    public void setPaymentGatewayId(int paymentGatewayId) {
        this.paymentGatewayId = paymentGatewayId;
    }

    public int getPaymentTriggerById() {
        return paymentTriggerById;
    }

    public void setPaymentTriggerById(int paymentTriggerById) {
        this.paymentTriggerById = paymentTriggerById;
    }

    public long getAlgorithmExpireTime() {
        return algorithmExpireTime;
    }

    public void setAlgorithmExpireTime(long algorithmExpireTime) {
        this.algorithmExpireTime = algorithmExpireTime;
    }

    public int getDeployYear() {
        return deployYear;
    }

    public void setDeployYear(int deployYear) {
        this.deployYear = deployYear;
    }

    public String getWebSocketPath() {
        return webSocketPath;
    }

    public void setWebSocketPath(String webSocketPath) {
        this.webSocketPath = webSocketPath;
    }
}
