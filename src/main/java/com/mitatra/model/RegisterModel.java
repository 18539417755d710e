/*
 * Write-only request body for device registration. It has twelve String fields, each with a setter
 * and no getter, so callers fill it and pass it on without reading it back. Any field left unset
 * stays null.
 */
package com.mitatra.model;

/**
 * Device registration request for push notifications.
 */
public class RegisterModel {

    private String deviceType;
    private String appName;
    private String appVersion;
    private String deviceUid;
    private String deviceToken;
    private String deviceName;
    private String deviceModel;
    private String deviceVersion;
    /**
     * The timezone is free text, and the class does not check its format.
     */
    private String timezone;
    /**
     * The three push settings are Strings rather than booleans, so whatever text the caller sets
     * is kept as it is, with no conversion or check.
     */
    private String pushAlert;
    private String pushBadge;
    private String pushSound;

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setPushAlert(String pushAlert) {
        this.pushAlert = pushAlert;
    }

    public void setPushBadge(String pushBadge) {
        this.pushBadge = pushBadge;
    }

    public void setPushSound(String pushSound) {
        this.pushSound = pushSound;
    }
}
