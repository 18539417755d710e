/*
 * Keeps a ride app's user profile, session, card, credit, trip, fare calculator, language and heat
 * map values in a key-value preference store, with one typed getter and setter per value. The
 * constructor takes the store from AppPreference.getAppPreferences, given either an Activity or a
 * Context, and each accessor then reads or writes one string key through it. Every read passes a
 * fallback that is returned when the key is absent. These fallbacks differ by key (empty string,
 * null, "0", "20", "true", 0.5, 0, false, -1), so callers must test against the fallback of the
 * key they read. clearAllData wipes the store but carries a few values across the wipe.
 */
package com.mitatra.utils;

import android.app.Activity;
import android.content.Context;

public class AppPreferenceManager {

    /**
     * Set once in whichever constructor runs, then shared by every accessor; nothing in this class
     * ever replaces it.
     */
    private final AppPreference appPreference;
    /**
     * Each constant's value is the key name written to the store, so changing a value makes data
     * saved under the old name unreachable through these accessors.
     */
    private static final String APP_SETTINGS_DATA = "APP_SETTINGS_DATA";
    private static final String USER_ROLE = "USER_ROLE";
    private static final String USER_ID = "USER_ID";
    private static final String FIRST_NAME = "FIRST_NAME";
    private static final String EMAIL = "EMAIL";
    private static final String SELECTED_YEAR = "SELECTED_YEAR";
    private static final String LAST_NAME = "LAST_NAME";
    private static final String MOBILE = "MOBILE";
    private static final String NEW_JOB_TIME = "NEW_JOB_TIME";
    private static final String DRIVER_RIDE_COUNT = "PHOTO_URL";
    private static final String PHOTO_URL = "PHOTO_URL";
    private static final String IS_CREDIT_LOW = "IS_CREDIT_LOW";
    private static final String IS_LOW_CREDIT_PROCESS = "IS_LOW_CREDIT_PROCESS";
    private static final String DRIVER_ON_DUTY_STATUS = "DRIVER_ON_DUTY_STATUS";
    private static final String CREDIT_CARD_NO = "CREDIT_CARD_NO";
    private static final String TOUR_ID = "TOUR_ID";
    private static final String CREDIT_BALANCE = "CREDIT_BALANCE";
    private static final String NOTIFICATION_SENT = "NOTIFICATION_SENT";
    private static final String IS_CARD_AVAILABLE = "IS_CARD_AVAILABLE";
    private static final String CREDIT_DETAILS_DATA = "CREDIT_DETAILS_DATA";
    private static final String CAR_DETAILS_DATA = "CAR_DETAILS_DATA";
    private static final String CAR_TYPE_DATA = "CAR_TYPE_DATA";
    private static final String TIP_VALUE = "TIP_VALUE";
    private static final String SOUND_LEVEL = "SOUND_LEVEL";
    private static final String JOB_HISTORY_LIST_API_CALL_TIME = "JOB_HISTORY_LIST_API_CALL_TIME";
    private static final String NOTIFICATION_LIST_API_CALL_TIME = "NOTIFICATION_LIST_API_CALL_TIME";
    private static final String TOUR_HISTORY_AFTER_TIME = "TOUR_HISTORY_AFTER_TIME";
    private static final String CARD_TYPE = "CARD_TYPE";
    private static final String FORMATED_CARD_NUMBER = "FORMATED_CARD_NUMBER";
    private static final String EMERGENCY_CONTACT = "EMERGENCY_CONTACT";
    private static final String PHONE_CODE = "PHONE_CODE";
    private static final String APP_LOCAL_LANGUAGE = "APP_LOCAL_LANGUAGE";
    private static final String LANGUAGE_CHANGED = "LANGUAGE_CHANGED";
    private static final String IS_CAROUSEL_ACTIVE = "IS_CAROUSEL_ACTIVE";
    private static final String HEAT_MAP_FILE = "HEAT_MAP_FILE";
    private static final String HEAT_MAP_FILE_DOWNLOADED_TIME = "HEAT_MAP_FILE_DOWNLOADED_TIME";


    //Share Rides
    private static final String SHARE_RIDES_REQUEST_STATUS = "SHARE_RIDES_REQUEST_STATUS";
    private String emergencyContactData;

    /**
     * Returns "" until setFavLocationId has stored something.
     */
    public String getFavLocationId() {
        return appPreference.getString(FAV_LOCATION_ID, "");
    }

    public void setFavLocationId(String favLocationId) {
        appPreference.putString(FAV_LOCATION_ID, favLocationId);
    }

    /**
     * Declared below the accessors that use it; Java allows this because the constant is only read
     * inside method bodies.
     */
    private static final String FAV_LOCATION_ID = "FAV_LOCATION_ID";

    /**
     * Constructor
     * @param activity - requesting Activity
     */
    public AppPreferenceManager(Activity activity) {
        // An Activity is also a Context, so this overload is chosen at compile time whenever the
        // argument's static type is Activity.
        appPreference = AppPreference.getAppPreferences(activity);
    }

    /**
     * Constructor
     *
     * @param context - requesting context
     */
    public AppPreferenceManager(Context context) {
        appPreference = AppPreference.getAppPreferences(context);
    }

    public float getSoundLevel() {
        // Falls back to half level on first use; (float) 0.5 is the same value as 0.5f.
        return appPreference.getFloat(SOUND_LEVEL, (float) 0.5);
    }
    public void setSoundLevel(float soundLevel) {
        appPreference.putFloat(SOUND_LEVEL, soundLevel);
    }

    private static final String SESSION_KEY = "SESSION_KEY";
    public String getSessionKey() {
        // Returns "" when no key is stored, so callers test for the empty string rather than null.
        return appPreference.getString(SESSION_KEY, "");
    }
    public void setSessionKey(String session_key) {
            appPreference.putString(SESSION_KEY, session_key);
    }

    /**
     * The balance is stored as text and not parsed here; the "" fallback must be handled by any
     * caller that converts it to a number.
     */
    public String getCreditBalance() {
        return appPreference.getString(CREDIT_BALANCE, "");
    }
    public void setCreditBalance(String balance) {
        appPreference.putString(CREDIT_BALANCE, balance);
    }

    private static final String TRIP_DISTANCE = "TRIP_DISTANCE";
    public String getTripDistance() {
        return appPreference.getString(TRIP_DISTANCE, "");
    }
    public void setTripDistance(String distance) {
        appPreference.putString(TRIP_DISTANCE, distance);
    }

    /**
     * Reads false until setIsCardAvailable(true) is called.
     */
    public boolean getIsCardAvailable() {
        return appPreference.getBoolean(IS_CARD_AVAILABLE, false);
    }

    public void setIsCardAvailable(boolean status) {
        appPreference.putBoolean(IS_CARD_AVAILABLE, status);
    }
    public String getTourId() {
        return appPreference.getString(TOUR_ID, "");
    }
    public void setTourId(String tourId) {
        appPreference.putString(TOUR_ID, tourId);
    }
    public String getUserRole() {
        return appPreference.getString(USER_ROLE, "");
    }

    public void setUserRole(String user_role) {
        appPreference.putString(USER_ROLE, user_role);
    }

    public String getUserId() {
        return appPreference.getString(USER_ID, "");
    }
    public void setUserId(String user_id) {
        appPreference.putString(USER_ID, user_id);
    }

    public String getFirstName() {
        return appPreference.getString(FIRST_NAME, "");
    }

    public void setFirstName(String first_name) {
        appPreference.putString(FIRST_NAME, first_name);
    }
    public String getEmail() {
        return appPreference.getString(EMAIL, "");
    }
    public void setEmail(String email) {
        appPreference.putString(EMAIL, email);
    }
    public void setSelectedYear(String selectedYear) {
        appPreference.putString(SELECTED_YEAR, selectedYear);
    }
    public String getSelectedYear() {
        return appPreference.getString(SELECTED_YEAR, "");
    }
    public String getLastName() {
        return appPreference.getString(LAST_NAME, "");
    }
    public void setLastName(String last_name) {
        appPreference.putString(LAST_NAME, last_name);
    }
    public String getMobile() {
        return appPreference.getString(MOBILE, "");
    }
    public void setMobile(String mobile) {
        appPreference.putString(MOBILE, mobile);
    }
    public String getCreditCardNo() {
        return appPreference.getString(CREDIT_CARD_NO, "");
    }

    public void setCreditCardNo(String creditCardNo) {
        appPreference.putString(CREDIT_CARD_NO, creditCardNo);
    }

    /**
     * Saves five values, wipes the whole store, then writes those five back, so they survive
     * logout-style clearing while every other key is lost. The reads must come before
     * clearAllPreferences, or the values would already be gone.
     */
    public void clearAllData() {
        int version = appPreference.getInt("appVersion", 0);
        String regId = appPreference.getString("registration_id", "");
        // Uses a null fallback here, unlike getAppSettingsData, which falls back to "".
        String settingsJson = appPreference.getString(APP_SETTINGS_DATA, null);
        String language = appPreference.getString(APP_LOCAL_LANGUAGE, "");
        // The -1 fallback matches getLanguagePosition, so an unset position still reads as -1
        // after the restore.
        int language_position = appPreference.getInt("language_position", -1);
        appPreference.clearAllPreferences();
        // After the wipe, a saved key that had been absent is now written with its fallback value.
        // For example, a missing "appVersion" becomes a stored 0.
        appPreference.putInt("appVersion", version);
        appPreference.putString("registration_id", regId);
        appPreference.putString(APP_SETTINGS_DATA, settingsJson);
        appPreference.putString(APP_LOCAL_LANGUAGE, language);
        appPreference.putInt("language_position", language_position);
    }
    public String getCreditDetailsData() {
        return appPreference.getString(CREDIT_DETAILS_DATA, "");
    }
    public void setCreditDetailsData(String json) {
        appPreference.putString(CREDIT_DETAILS_DATA, json);
    }

    public String getCarDetailsData() {
        return appPreference.getString(CAR_DETAILS_DATA, "");
    }

    public void setCarDetailsData(String json) {
        appPreference.putString(CAR_DETAILS_DATA, json);
    }

    public String getCarTypeData() {
        return appPreference.getString(CAR_TYPE_DATA, "");
    }

    public void setCarTypeData(String json) {
        appPreference.putString(CAR_TYPE_DATA, json);
    }

    public String getNotificationSent() {
        // The flag is kept as a string, not a boolean, and reads as "true" before any write;
        // callers compare or parse the text, for example "true" versus "false".
        return appPreference.getString(NOTIFICATION_SENT, "true");
    }
    public void setNotificationSent(String json) {
        appPreference.putString(NOTIFICATION_SENT, json);
    }

    public boolean getDriverOnDutyStatus() {
        return appPreference.getBoolean(DRIVER_ON_DUTY_STATUS, false);
    }
    public void setDriverOnDutyStatus(boolean status) {
        appPreference.putBoolean(DRIVER_ON_DUTY_STATUS, status);
    }

    public boolean getIsLowCreditUpdate() {
        return appPreference.getBoolean(IS_LOW_CREDIT_PROCESS, false);
    }

    public void setIsLowCreditUpdate(boolean status) {
        appPreference.putBoolean(IS_LOW_CREDIT_PROCESS, status);
    }

    public boolean getLowCreditStatus() {
        return appPreference.getBoolean(IS_CREDIT_LOW, false);
    }

    public void setLowCreditStatus(boolean status) {
        appPreference.putBoolean(IS_CREDIT_LOW, status);
    }

    public void setUserData(String json) {
        appPreference.putString(USER_DATA, json);
    }

    public String getUserData() {
        // Returns null, not "", when no user JSON is stored, so callers must check for null before
        // parsing.
        return appPreference.getString(USER_DATA, null);
    }

    public void setUserImageUrl(String imageUrl) {
        appPreference.putString(USER_IMAGE_URL, imageUrl);
    }

    public String getUserImageUrl() {
        // Returns null when no image URL has been saved.
        return appPreference.getString(USER_IMAGE_URL, null);
    }


    public String getTipValue() {
        // Falls back to the string "20" before any tip is chosen; it is kept as text.
        return appPreference.getString(TIP_VALUE, "20");
    }
    public void setTipValue(String tip_value) {
        appPreference.putString(TIP_VALUE, tip_value);
    }

    private static final String USER_DATA = "USER_DATA";
    private static final String USER_IMAGE_URL = "USER_IMAGE_URL";

    public Long getNotificationListApiCallTime() {
        // Returns a boxed Long, with 0 when no call time has been stored.
        return appPreference.getLong(NOTIFICATION_LIST_API_CALL_TIME, 0);
    }
    public void setNotificationListApiCallTime(long time) {
        appPreference.putLong(NOTIFICATION_LIST_API_CALL_TIME,time);
    }


    public Long getHistoryListApiCallTime() {
        return appPreference.getLong(JOB_HISTORY_LIST_API_CALL_TIME, 0);
    }
    public void setHistoryListApiCallTime(long time) {
        appPreference.putLong(JOB_HISTORY_LIST_API_CALL_TIME,time);
    }

    public String getAfterTime() {
        // Stored as a string, with "0" when unset, unlike the numeric long call-time values above.
        return appPreference.getString(TOUR_HISTORY_AFTER_TIME, "0");
    }
    public void setAfterTime(String afterTime) {
        appPreference.putString(TOUR_HISTORY_AFTER_TIME,afterTime);
    }

    public long getNewJobTime() {
        // Returns a primitive long, unlike the two boxed call-time getters, with 0 when unset.
        return appPreference.getLong(NEW_JOB_TIME, 0);
    }
    public void setNewJobTime(long newJobTime) {
        appPreference.putLong(NEW_JOB_TIME, newJobTime);
    }

    public String getCardType() {
        return appPreference.getString(CARD_TYPE, "");
    }
    public void setCardType(String cardType) {
        appPreference.putString(CARD_TYPE, cardType);
    }
    public String getFormattedCardNumber() {
        return appPreference.getString(FORMATED_CARD_NUMBER, "");
    }
    public void setFormattedCardNumber(String formattedCardNumber) {
        appPreference.putString(FORMATED_CARD_NUMBER, formattedCardNumber);
    }

    /**
     * Returns "" when no emergency contact data has been saved.
     */
    public String getEmergencyContactData() {
        return appPreference.getString(EMERGENCY_CONTACT, "");
    }
    public void setEmergencyContactData(String emergencyContactData) {
        appPreference.putString(EMERGENCY_CONTACT, emergencyContactData);
    }

    public String getPhoneCode() {
        return appPreference.getString(PHONE_CODE,"");
    }

    public void setPhoneCode(String phoneCode) {
        appPreference.putString(PHONE_CODE,phoneCode);
    }

    /**
     * Set the app settings data JSON in preference
     *
     * @param json Data in JSON format
     */
    public void setAppSettingsData(String json) {
        appPreference.putString(APP_SETTINGS_DATA, json);
    }

    /**
     * To get application settings data from Shared preference
     * @return application settings in JSON
     */
    public String getAppSettingsData() {
        // Returns "" when absent, whereas clearAllData reads the same key with a null fallback.
        return appPreference.getString(APP_SETTINGS_DATA, "");
    }

    public boolean getShareRidesRequestStatus() {
        // Reads false when the key was never written.
        return appPreference.getBoolean(SHARE_RIDES_REQUEST_STATUS, false);
    }

    private static final String IS_FROM_FARE_CALCULATOR_PERMISSION = "IS_FROM_FARE_CALCULATOR_PERMISSION";
    private static final String PICK_UP_LATITUDE_FARE_CALCULATOR = "PICK_UP_LATITUDE_FARE_CALCULATOR";
    private static final String PICK_UP_LONGITUDE_FARE_CALCULATOR = "PICK_UP_LONGITUDE_FARE_CALCULATOR";
    private static final String PICK_UP_ADDRESS = "PICK_UP_ADDRESS";


    public void setIsFromFareCalculatorPermission(boolean flag) {
        appPreference.putBoolean(IS_FROM_FARE_CALCULATOR_PERMISSION,flag);
    }

    /**
     * check if the permission is requested from the fare calculator
     * @return boolean
     */

    public boolean getIsFromFareCalculatorPermission(){
        // Reads false until setIsFromFareCalculatorPermission(true) is stored.
        return appPreference.getBoolean(IS_FROM_FARE_CALCULATOR_PERMISSION, false);
    }

    public void setPickUpAddress(String pickUpAddress) {
        appPreference.putString(PICK_UP_ADDRESS, pickUpAddress);
    }

    public String getPickUpAddress() {
        return appPreference.getString(PICK_UP_ADDRESS, "");
    }

    public void setPickUpLatitudeFareCalculator(String latitude){
        appPreference.putString(PICK_UP_LATITUDE_FARE_CALCULATOR, latitude);
    }

    public String getPickUpLatitudeFareCalculator(){
        return appPreference.getString(PICK_UP_LATITUDE_FARE_CALCULATOR,"");
    }

    public void setPickUpLongitudeFareCalculator(String longitude){
        appPreference.putString(PICK_UP_LONGITUDE_FARE_CALCULATOR, longitude);
    }

    public String getPickUpLongitudeFareCalculator(){
        return appPreference.getString(PICK_UP_LONGITUDE_FARE_CALCULATOR,"");
    }


    /**
     * Writes "" to the three pickup keys instead of removing them; since their getters also fall
     * back to "", the result reads the same as never having been set. The fare calculator
     * permission flag is left as it was.
     */
    public void clearPreferencesFareCalculator(){
        setPickUpLatitudeFareCalculator("");
        setPickUpLongitudeFareCalculator("");
        setPickUpAddress("");
    }

    public String getAppLanguage() {
        // This key is one of those kept by clearAllData, so the chosen language outlives a data
        // clear.
        return appPreference.getString(APP_LOCAL_LANGUAGE, "");
    }

    public void setAppLanguage(String language) {
        appPreference.putString(APP_LOCAL_LANGUAGE, language);
    }

    public boolean getLanguageChangeStatus() {
        // Reads false until setLanguageChangedStatus(true) is stored.
        return appPreference.getBoolean(LANGUAGE_CHANGED, false);
    }

    public void setLanguageChangedStatus(boolean status) {
        appPreference.putBoolean(LANGUAGE_CHANGED, status);
    }

    public boolean getCarouselStatus() {
        return appPreference.getBoolean(IS_CAROUSEL_ACTIVE, false);
    }

    public void setCarouselStatus(boolean status) {
        appPreference.putBoolean(IS_CAROUSEL_ACTIVE, status);
    }

    public int getLanguagePosition() {
        // The literal key "language_position" is also spelled out in clearAllData; both must
        // change together or the position will no longer be kept across a clear. -1 means no
        // position has been stored.
        return appPreference.getInt("language_position", -1);
    }

    public void setLanguagePosition(int position) {
        appPreference.putInt("language_position", position);
    }

    public void setHeatMapFile(String heatfile) {
        appPreference.putString(HEAT_MAP_FILE, heatfile);
    }

    public String getHeatMapFile() {
        // Returns "" when no heat map file has been recorded.
        return appPreference.getString(HEAT_MAP_FILE, "");
    }

    public void setHeatMapFileDownloadedTime(String time) {
        appPreference.putString(HEAT_MAP_FILE_DOWNLOADED_TIME, time);
    }

    public String getHeatMapFileDownloadedTime() {
        // The download time is kept as a string, with "" when unset, so callers must handle the
        // empty value before converting it.
        return appPreference.getString(HEAT_MAP_FILE_DOWNLOADED_TIME, "");
    }
}
