/*
 * Keeps the central table of server and Google Maps endpoints, plus a mutable request holder. The
 * static strings are fixed at class initialization. Base addresses come from system properties
 * with defaults, server URLs are concatenated from them, and the Maps URLs embed the key that
 * getPlaceApiKey reads from stored app settings. An instance carries one request: a URL that the
 * setParam overloads extend with query pairs, a JSON body and a list of HeaderData. Call
 * setRequestUrl first and then setParam, since setParam does nothing while the URL is null.
 */
package com.mitatra.networking;

import com.mitatra.application.ApplicationController;
import com.mitatra.model.AppSettingsModel;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;

import java.util.List;

public class AbstractApiModel implements AppConstants {

    /**
     * Read once when the class initializes, and the property wins over the default. Derived
     * strings such as SERVER_BASE_URL copy its value at that moment, so reassigning this field
     * later does not change them.
     */
    public static String SERVER_BASE_IP = System.getProperty("mitatra.server.base", "https://app.taxiservice.example");

    /**
     * Base of every Google Maps web-service URL; the "mitatra.maps.base" setting points it elsewhere.
     */
    public static final String MAPS_BASE_URL = System.getProperty("mitatra.maps.base", "https://maps.googleapis.com");

    /**
     * Prefix joined to SERVER_BASE_IP for SERVER_BASE_URL and prepended to the .do and CSV paths
     * below. Reassigning it later reaches none of them.
     */
    public static String SERVER_BASE_PROJECT_NAME = "/lssl";


    public static final String CHAT_SOCKET_URL = "wss://rt.taxiservice.example:9092/websocket";

    public static final String CONTACT_US_API_URL = "contact-us.json";
    /**
     * getPlaceApiKey runs during class initialization here, so the key is fixed from whatever
     * settings exist at that time, and the key part is empty if no settings model is obtained.
     * Reading any static of this class, including from AbstractModel, therefore calls
     * ApplicationController.getContext().
     */
    public static String MAP_GEOCODE_API_URL = MAPS_BASE_URL + "/maps/api/geocode/json?key="+getPlaceApiKey()+"&sensor=true";
    /**
     * Ends at 'key=', leaving the caller to append a key and any further parameters.
     */
    public static String MAP_GEOCODE_PLACEID_API_URL = MAPS_BASE_URL + "/maps/api/geocode/json?key=";
    /**
     * Ends at 'input=', so the search text is appended directly after it.
     */
    public static String MAP_PLACE_SUGGESTION_API = MAPS_BASE_URL + "/maps/api/place/autocomplete/json?key="+getPlaceApiKey()+"&sensor=true&input=";

    public static String SERVER_BASE_URL = SERVER_BASE_IP + SERVER_BASE_PROJECT_NAME;
    public static String SERVER_BASE_API_URL = SERVER_BASE_URL + "/api/";

    /**
     * Header names and a content-type value, for composing request headers.
     */
    public static String X_API_KEY = "x-api-key";
    public static String X_LANGUAGE_CODE = "x-language-code";
    public static String CONTENT_TYPE = "Content-Type";
    public static String APPLICATION_JSON = "application/json";

    /**
     * Relative paths with no host. Entries ending in '/' or '=' are left open for a segment or
     * value to be appended.
     */
    public static String LOGIN_URL = "login.json";
    public static String LOGOUT_URL = "logout.json";
    public static String SIGNUP_URL = "user.json";
    public static String GET_USER_DETAILS_URL = "user/user-details.json";
    public static String CAR_FARE_URL = "car-fare.json";
    public static String USER_HISTORY_URL = "tours/";
    public static String USER_DRIVER_HISTORY_URL = "tours/";
    public static String OPERATOR_HISTORY_URL = "tours/";
    public static String VERSION_API_URL = "version/android/1.0.json";

    public static String DEVICE_REGISTRATION_URL = "user/device.json";
    public static String PUSH_NOTIFICATION_URL = "user/notification/";
    public static String FORGOT_PASSWORD_URL = "user/forgot-password.json";
    public static String BOOK_A_CAR_URL = "passenger/carbook.json";
    public static String BOOK_A_CAR_OPERATOR_URL = "owner/carbook.json";
    public static String DRIVER_DUTY_STATUS = "driver/";
    public static String EXPIRE_TRIP_PASSENGER_URL = "passenger/expire/";
    public static String CANCEL_TRIP_PASSENGER_URL = "passenger/cancel/";
    public static String CANCEL_TRIP_DRIVER_URL = "driver/cancel/";
    public static String NOTIFICATION_HISTORY_URL = "user/notification.json";
    public static String PAGINATION_NOTIFICATION_HISTORY_URL = "user/notification/";
    public static String NEARBY_CARS_URL = "car-near-by.json";
    public static String CURRENT_JOBS_URL = "tours/current.json";
    public static String CLEAR_NOTIFICATIONS_URL = "user/clear-all-notifications.json";
    public static String END_TOUR_URL = "driver/ended_revised/ended.json";
    public static String START_TOUR_URL = "driver/started/";
    public static String ACCEPT_TOUR_URL = "driver/accept/";
    public static String CANCEL_TOUR_URL = "driver/cancel/";
    public static String CHANGE_PASSWORD_URL = "user/password-update.json";
    public static String BADGE_COUNT_URL = "user/badge-count.json";
    public static String UPDATE_USER_DETAILS_URL_1 = "user/update-passenger.json";
    public static String UPDATE_DRIVER_DETAILS_URL = "user/update-driver.json";
    public static String RESET_NOTIFICATION_COUNT_URL = "notificationtimerecord.json";
    public static String SET_TIP_URL = "user/tip.json";
    public static String GET_TRIP_INVOICE_URL = "invoice/";
    /**
     * Starts with SERVER_BASE_PROJECT_NAME, so it carries the project prefix itself.
     */
    public static String USER_IMAGE_UPLOAD = SERVER_BASE_PROJECT_NAME + "/userimage.do";
    public static String CANCELLAION_CHARGES_PASSENGER_URL = "tours/cancellation-charges.json";
    public static String PASSENGER_RATING_URL = "passenger-trip-ratings.json";
    public static String DRIVER_RATING_URL = "driver-trip-ratings.json";
    public static String PASSENGER_BOOKING_STATUS_URL = "passenger/booking-status.json";
    public static String CSV_UPLOAD_URL = SERVER_BASE_PROJECT_NAME + "/csv/upload/file.do";
    public static String ESTIMATE_FARE_URL = "tours/fare-details-api.json";
    public static String WAITING_TOUR_URL = "driver/arrived-waiting/";

    public static String GET_STATUS = "recharge/transaction.json";
    /**
     * Begins with '/', unlike the neighbouring relative paths.
     */
    public static String MAKE_PAYMENT_URL = "/payment_gateway_logo-recharge.json";

    public static String NUMBER_VERIFICATION_URL = "user/verification.json";
    public static String CSV_DOWNLOAD_URL = SERVER_BASE_PROJECT_NAME + "/csv/download/file.do?fileName=";
    public static String RESEND_VERIFICATION_CODE_URL = "user/code-resent.json";
    public static String UPDATE_PHONE_NUMBER = "user/phone-update.json?phoneNo=";
    public static String DRIVER_CURRENT_LOCATION = "driver/current-location.json";
    public static String PASSENGER_UNAVAILABLE_URL = "driver/passenger-unavailable/";
    public static String TRASACTION_HISTORY_URL = "transaction/";
    public static String CREDIT_BALANCE_URL = "user/credits.json";
    public static String MARK_DRIVER_FAV_URL = "favourite-driver/";
    public static String MARK_LOCATION_FAV_URL = "favourite-locations.json";
    public static String FAV_DRIVER_LIST_URL = "favourite-driver/";
    public static String ADD_FAVOURITE_LOCATION = "favourite-locations.json";
    public static String GET_FAV_LOCATIONS_URL = "favourite-locations/";
    public static String ABOUT_US_URL = "about-us.json";
    public static String PRIVACY_POLICY_URL = "privacy-policy.json";
    public static String TERMS_CONDITION_URL = "terms-conditions.json";
    public static String EMERGENCY_DETAILS_URL = "emergency.json";
    public static String ADD_EMERGENCY_CONTACT_URL = "emergency/numbers/personal.json";
    public static String DELETE_EMERGENCY_CONTACT_URL = "emergency/numbers/personal";
    public static String SEND_SMS_URL = "emergency/send/message.json";
    public static String PASSENGER_LOCATION_UPDATE_URL = "passenger/update/geolocation.json";
    public static String ADD_CARD = "user/add-stripe-card.json";
    public static String PRE_BOOKING_URL = "tours/pre-booking.json";
    public static String ACCEPT_RIDE_LATER_DRIVER_URL = "ride-later/driver/accept/";
    public static String CANCEL_RIDE_LATER_DRIVER_URL = "ride-later/driver/cancel/";
    public static String ADVANCE_BOOKING_HISTORY_URL = "ride-later/booking-list/status/";
    public static String CANCEL_RIDE_LATER_PASSENGER_URL = "passenger/cancel/";
    public static String DASHBOARD_SUMMARY_URL = "driver/dashboard.json";
    public static String DRIVER_CAR_TYPE = "car-type/driver.json";
    public static String ACKNOWLEDGE_TOUR_URL = "ride-later/driver/acknowledge/";
    public static String REMOVE_IMAGE_URL = "profile-image.json";
    public static String CCAVENUE_TRANSACTION_STATUS_URL = "ccavenue/transaction.json?tripId=";
    /**
     * Absolute URLs built on SERVER_BASE_URL; the redirect and cancel entries hold the same
     * string.
     */
    public static String CCAVENUE_REDIRECTION_URL = SERVER_BASE_URL+"/ccavenue/response.do";
    public static String CCAVENUE_REDIRECTION_CANCEL_URL = SERVER_BASE_URL+"/ccavenue/response.do";
    public static String CCAVENUE_RSA_KEY_URL = SERVER_BASE_URL+"/api/ccavenue/get-rsa.json";
    public static String PAYMENT_PENDING_URL = "ccavenue/payment/pending.json";
    public static String APP_SETTINGS_URL = "app-settings.json";
    public static String VALIDATE_PICKUP_URL = "tours/validate-pickup.json";
    public static String VALIDATE_DESTINATION_URL = "tours/validate-destination.json";
    public static String DRIVER_VERSION_API_URL = "version/driver/android/1.0.json";
    public static String PASSENGER_VERSION_API_URL = "version/android/1.0.json";
    public static String WALLET_RESPONSE_REDIRECT_URL = SERVER_BASE_URL+"/recharge/ccavenue-response.do";
    /**
     * Card token service (Stripe's token API); the app server's base answers it here.
     */
    public static String STRIPE_TOKEN_URL = SERVER_BASE_IP + "/stripe/v1/tokens";
    public static String REFUND_POLICY_URL = "refund-policy.json";
    public static String PREVIOUS_DESTINATION_URL = "previous-booking/destination-locations/0/20.json";
    public static String PREVIOUS_SOURCE_URL = "previous-booking/source-locations/0/20.json";
    /**
     * Captures the key in the same way as MAP_GEOCODE_API_URL but has no input part. Extra
     * parameters added through setParam get '&', since the URL already contains '?'.
     */
    public static String GOOGLE_PLACE_API_URL = MAPS_BASE_URL + "/maps/api/place/autocomplete/json?key=" + getPlaceApiKey();
    public static String FAV_LOCATION_LIST_V2_URL = "favourite-locations/v2/";
    public static String ADD_FAVOURITE_LOCATION_V2_URL = "favourite-locations/v2/add.json";
    public static String DELETE_FAVOURITE_LOCATION_V2_URL = "favourite-locations/v2/";
    public static String FAV_AND_PREV_LOCATION_LIST_V2_URL = "favourite-locations/v2/previous-locations/";
    public static String SHARE_RIDE = "ride-share.json";
    public static String GET_RENTAL_FARE_LIST_URL = "rental-fare/";
    public static String GET_RENTAL_DETAILS_LIST_URL = "rental-fare/";
    public static String GET_RENTAL_PACKAGE_DETAILS_URL = "rental-fare/";
    public static String GET_DRIVER_HEAT_MAP_URL = "driver-heat-map/file.json?";
    public static String GET_DRIVER_HEAT_MAP_FILE_DOWNLOAD_URL = "/csv/download/file.json?fileName=";
    public static String CUSTOMER_WALLET_RECHARGE_URL = "user/wallet/recharge.json";
    public static String CUSTOMER_WALLET_BALANCE_URL = "user/wallet/balance.json";
    public static String DIRECT_PAY_ONLINE_PAYMENT_PENDING_URL = "dpo/payment/pending.json";
    public static String DIRECT_PAY_ONLINE_TRANSACTION_STATUS_URL = "dpo/transaction.json?transactionToken=";
    public static String DIRECT_PAY_ONLINE_PAY_NOW_URL = "dpo/payment/pay-now.json";
    public static String GENERATE_TWILIO_TOKEN = "twilio.json";
    public static String SEND_TWILIO_SID = "twilio/call_detail.json";
    public static String HISTORY_DPO_HISTORY = "user/wallet/history/";

    private String requestUrl;
    /**
     * Starts as an empty string, not null, so a request without a body still yields a non-null
     * value.
     */
    private String postJsonString = "";
    /**
     * Null until setHeader is called; no default headers are added.
     */
    private List<HeaderData> header;

    public String getRequestUrl() {
        return requestUrl;
    }

    /**
     * Replaces the whole URL, discarding any pairs that setParam added, so call it before
     * setParam.
     */
    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getPostJsonString() {
        return postJsonString;
    }

    public void setPostJsonString(String postJsonString) {
        this.postJsonString = postJsonString;
    }

    public List<HeaderData> getHeader() {
        return header;
    }

    public void setHeader(List<HeaderData> header) {
        this.header = header;
    }

    /**
     * Empty here; a subclass may override it to fill postJsonString.
     */
    public void createJson() {
    }

    /**
     * Appends key=value, using '?' if the URL has none yet and '&' otherwise. The exception is key
     * "action", which gets no separator once a '?' exists. For example, "a?" plus ("action","x")
     * gives "a?action=x", and "a?b=1" plus ("id","7") gives "a?b=1&id=7". Values are concatenated
     * as given, and nothing happens while requestUrl is null.
     */
    public void setParam(String key, String value) {
        if (requestUrl != null) {
            if (!requestUrl.contains("?"))
                requestUrl += "?" + key + "=" + value;
            else {
                if (key.equals("action"))
                    requestUrl += key + "=" + value;
                else
                    requestUrl += "&" + key + "=" + value;
            }
        }
    }

    /**
     * Same rules as the String version but without the "action" case. The long is written in
     * decimal, so ("time", 1500L) on "tours/" gives "tours/?time=1500".
     */
    public void setParam(String key, long value) {
        if (requestUrl != null) {
            if (!requestUrl.contains("?"))
                requestUrl += "?" + key + "=" + value;
            else
                requestUrl += "&" + key + "=" + value;
        }
    }

    /**
     * The float text comes from Java's default conversion. For example, 2.5f appends "2.5", and
     * very small or large values appear in exponent form, such as "1.0E-5".
     */
    public void setParam(String key, float value) {
        if (requestUrl != null) {
            if (!requestUrl.contains("?"))
                requestUrl += "?" + key + "=" + value;
            else
                requestUrl += "&" + key + "=" + value;
        }
    }

    public void setParam(String key, int value) {
        if (requestUrl != null) {
            if (!requestUrl.contains("?"))
                requestUrl += "?" + key + "=" + value;
            else
                requestUrl += "&" + key + "=" + value;
        }
    }

    /**
     * Takes a boxed Double, so a null value appends the text "null" instead of failing, as in
     * "lat=null".
     */
    public void setParam(String key, Double value) {
        if (requestUrl != null) {
            if (!requestUrl.contains("?"))
                requestUrl += "?" + key + "=" + value;
            else
                requestUrl += "&" + key + "=" + value;
        }
    }

    /**
     * Passes the stored settings data to CommonUtils.getSettingsApiModel and returns the model's
     * server key. It returns the empty string when no model comes back, and otherwise whatever
     * getGoogleApiServerKey returns, which may be null and would then appear as "null" in the URLs
     * built from it.
     */
    public static String getPlaceApiKey() {
        String PLACE_API_KEY = "";
        AppSettingsModel mAppSettingsModel = CommonUtils.getSettingsApiModel(new AppPreferenceManager(ApplicationController.getContext()).getAppSettingsData());
        if (mAppSettingsModel != null) {
            PLACE_API_KEY = mAppSettingsModel.getGoogleApiServerKey();
        }
        return PLACE_API_KEY;
    }

}
