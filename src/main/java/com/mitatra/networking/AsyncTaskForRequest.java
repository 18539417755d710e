/*
 * Builds ready-to-run requests for the app server and for a few outside map, payment and calling
 * services. Each public static factory fills a new AbstractApiModel with a URL and, where needed,
 * a JSON or form body, named parameters and headers. It then wraps the model in a new
 * ApiCallAsyncTask together with the caller's delegate, an integer method code and progress-dialog
 * settings. None of the factories starts the task: the caller runs it and gets the answer through
 * the delegate. All factories but two attach the shared session, language and content-type headers
 * through addHeader, which reads the stored session key when the factory runs.
 */
package com.mitatra.networking;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mitatra.R;
import com.mitatra.application.ApplicationController;
import com.mitatra.config.Config;
import com.mitatra.model.AddCardRequestModel;
import com.mitatra.model.AddFavouriteLocationRequestModel;
import com.mitatra.model.AddLocationModel;
import com.mitatra.model.BookACarModel;
import com.mitatra.model.CardDetailsModel;
import com.mitatra.model.CustomerWalletRechargeRequestModel;
import com.mitatra.model.EndTripInputModel;
import com.mitatra.model.EstimateFareRequestModel;
import com.mitatra.model.GetTransactionStatusInputModel;
import com.mitatra.model.LocationInputModel;
import com.mitatra.model.LoginRequestModel;
import com.mitatra.model.MakePaymentModel;
import com.mitatra.model.RegisterModel;
import com.mitatra.model.UserModel;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.DeviceUtils;
import com.mitatra.utils.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and every member is static, so two calls share nothing except what
 * AppPreferenceManager stores. Most factories follow the same steps in slightly different orders:
 * make the model, set its URL and body, log the URL, create the task with the screen or Context,
 * set the delegate, model and method code, add headers, then set the dialog text and flags.
 */
public class AsyncTaskForRequest {



    /**
     * Serializes the login model with Gson and posts it to LOGIN_URL with method code 1. By
     * default Gson leaves out fields that are null, so an unset field is absent from the body
     * rather than sent as null. The dialog text is authorize_wait and the dialog is marked not
     * cancellable, so the user cannot dismiss it while the delegate waits for the answer.
     */
    public static ApiCallAsyncTask getLoginApiTask(LoginRequestModel loginRequestModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        Gson gson = new Gson();
        abstractApiModel.setPostJsonString(gson.toJson(loginRequestModel));
        Logger.debug(gson.toJson(loginRequestModel));

        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.LOGIN_URL);
        Logger.debug(abstractApiModel.getRequestUrl() + " Username : " + loginRequestModel.getEmail());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        // Headers are read from the same Activity, so the session key attached here is whatever is
        // stored before this login completes.
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.authorize_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Sends no body to LOGOUT_URL, using method code 3. The only thing in the request that names
     * the current user is the session-key header from addHeader, which is read when this factory
     * runs. The task therefore has to be built before the stored session key is cleared, or it
     * will carry the cleared value.
     */
    public static ApiCallAsyncTask getLogoutApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();

        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.LOGOUT_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(3);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.signout_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }


    /**
     * Posts the Gson form of the user model to SIGNUP_URL with method code 1. Unlike login, this
     * factory sets neither a progress message nor the cancellable flag, so whatever defaults
     * ApiCallAsyncTask has for them apply to sign-up.
     */
    public static ApiCallAsyncTask getSignUpApiTask(UserModel userModel, Activity activity, ApiCallAsyncTaskDelegate delegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        Gson gson = new Gson();
        abstractApiModel.setPostJsonString(gson.toJson(userModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SIGNUP_URL);

        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("PostJsonString---->" + gson.toJson(userModel));
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(delegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);


        return apiCallAsyncTask;
    }

    /**
     * Serializes currentUser against the declared UserModel type. Gson then writes only the fields
     * that UserModel declares, even if a subclass instance is passed in. The fields are sent to
     * UPDATE_USER_DETAILS_URL_1 with method code 2, the same code the driver profile update uses.
     * No dialog text is set here.
     */
    public static ApiCallAsyncTask getEditProfileApiTask(UserModel currentUser, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        Gson gson = new Gson();
        abstractApiModel.setPostJsonString(gson.toJson(currentUser, UserModel.class));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.UPDATE_USER_DETAILS_URL_1);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("post json" + gson.toJson(currentUser, UserModel.class));
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);

        return apiCallAsyncTask;
    }
    /**
     * Fetches the version record with method code 0 and no body. The dialog is shown with
     * loading_wait text and cannot be cancelled while the request runs.
     */
    public static ApiCallAsyncTask getVersionApiCallAsyncTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        if ("5".equals("5")) {
            abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PASSENGER_VERSION_API_URL);
        } else {
            abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_VERSION_API_URL);
        }
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }


    /**
     * Requests CAR_FARE_URL with method code 0 and no body. Only the non-cancellable flag is set;
     * there is no dialog text and no visibility setting, so the task's defaults decide whether a
     * dialog appears.
     */
    public static ApiCallAsyncTask getCarFareApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CAR_FARE_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Unlike most server factories, the path here is the literal contact-us.json joined to
     * SERVER_BASE_API_URL rather than an AbstractApiModel constant. It is otherwise a plain method
     * code 0 request with headers and no dialog text.
     */
    public static ApiCallAsyncTask getContactApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + "contact-us.json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Pages through USER_HISTORY_URL with the page size fixed at 10 and written into the path. For
     * example, startPageNum 2 gives USER_HISTORY_URL followed by "2/10.json". The caller picks the
     * page; this factory does no range check, so a negative number is written as it is, such as
     * "-1/10.json".
     */
    public static ApiCallAsyncTask getPassengerHistoryApiTask(Activity activity, int startPageNum, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.USER_HISTORY_URL + startPageNum + "/10.json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.book_history_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Works like the passenger history factory, using USER_DRIVER_HISTORY_URL and the same fixed
     * page size of 10. It also accepts an afterTime string from the caller.
     */
    public static ApiCallAsyncTask getUserHistoryApiTask(Activity activity, int startPageNum, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate, String afterTime) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.USER_DRIVER_HISTORY_URL + startPageNum + "/10.json");

        // afterTime is handed to the model as a named parameter, separately from the page number
        // that is written into the path. A null afterTime is passed on unchanged.
        abstractApiModel.setParam("afterTime", afterTime);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.book_history_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Joins OPERATOR_HISTORY_URL, then type, a slash, the page number and "/10.json". With type
     * "T" and page 1 the tail is "T/1/10.json". type is not encoded, so any slash it holds adds
     * another path segment.
     */
    public static ApiCallAsyncTask getCurrentHistoryApiTask(Activity activity, String type, int startPageNum, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.OPERATOR_HISTORY_URL + type + "/" + startPageNum + "/10.json");
        // afterTime is fixed at the integer 0 here, whereas getUserHistoryApiTask takes it from
        // the caller as a string.
        abstractApiModel.setParam("afterTime", 0);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.book_history_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Collects device facts from android.os.Build, the default time zone and the stored
     * notification preference into a RegisterModel. It posts that model to DEVICE_REGISTRATION_URL
     * with method code 1, and registrationId becomes the device token. It takes a plain Context
     * and hides the progress bar, so it can be built where no Activity is at hand.
     */
    public static ApiCallAsyncTask getRegisterDeviceAsyncTask(Context context, String registrationId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // SDK_INT is an int, and joining it to an empty string gives its decimal text. For
        // example, API level 28 is sent as "28".
        String version = Build.VERSION.SDK_INT + "";
        Logger.debug("Device os " + version);

        RegisterModel registerModel = new RegisterModel();
        registerModel.setDeviceType("android");
        registerModel.setAppName(context.getResources().getString(R.string.app_name));
        if ("5".equalsIgnoreCase("5")) {
            registerModel.setAppVersion("1.0");
        } else {
            registerModel.setAppVersion("1.0");
        }
        registerModel.setDeviceUid(DeviceUtils.getDeviceId(context));
        registerModel.setDeviceToken(registrationId);
        registerModel.setDeviceName(manufacturer);
        registerModel.setDeviceModel(model);
        registerModel.setDeviceVersion(version);
        // TimeZone.getDefault follows the device setting at this moment. getID gives the zone's
        // identifier, such as "Africa/Dar_es_Salaam", rather than a numeric offset.
        TimeZone tz = TimeZone.getDefault();

        registerModel.setTimezone(tz.getID());
        // Whatever getNotificationSent returns is turned into its string form by the
        // concatenation, so a boolean true is sent as "true".
        registerModel.setPushAlert(new AppPreferenceManager(context).getNotificationSent() + "");

        // The badge and sound flags are the literal string "true" and do not depend on the
        // preference read just above.
        registerModel.setPushBadge("true");
        registerModel.setPushSound("true");

        Gson gson = new Gson();
        // The JSON text is built once and used both for the log line and the body, so the two
        // always match.
        String requestString = gson.toJson(registerModel);
        Logger.debug("Register post json" + requestString);

        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DEVICE_REGISTRATION_URL);
        abstractApiModel.setPostJsonString(requestString);
        // Headers use the same Context, so the session key stored at this moment goes with the
        // registration.
        addHeader(context, abstractApiModel);
        ApiCallAsyncTask registerApiCallAsyncTask = new ApiCallAsyncTask(context);
        registerApiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        registerApiCallAsyncTask.setHttpMethod(1);
        registerApiCallAsyncTask.setApiModel(abstractApiModel);
        registerApiCallAsyncTask.setProgressBarVisible(false);

        return registerApiCallAsyncTask;
    }


    /**
     * Chooses one of four static-content URLs by a case-insensitive match on url. For example,
     * "privacy_policy", "ABOUT_US" and "Refund_Policy" each select their own page. Any other
     * string, including a misspelt one, falls through to TERMS_CONDITION_URL. A null url throws
     * NullPointerException at the first equalsIgnoreCase, before anything else is built.
     */
    public static ApiCallAsyncTask getAboutUsAsyncTaskModel(Activity activity, String url, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        if (url.equalsIgnoreCase("PRIVACY_POLICY")) {
            abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PRIVACY_POLICY_URL);
        } else if (url.equalsIgnoreCase("ABOUT_US")) {
            abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ABOUT_US_URL);
        } else if (url.equalsIgnoreCase("REFUND_POLICY")) {
            abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.REFUND_POLICY_URL);
        } else {
            abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.TERMS_CONDITION_URL);
        }
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug(abstractApiModel.getPostJsonString());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }


    /**
     * Joins MAP_GEOCODE_PLACEID_API_URL, the URL-encoded map key, "&place_id=" and the encoded
     * candidateAddress. That constant must therefore end exactly where the key's value begins.
     * candidateAddress is sent as the place_id value. The one-argument URLEncoder.encode uses the
     * platform default charset and turns a space into "+", so "a b/c" becomes "a+b%2Fc".
     */
    public static ApiCallAsyncTask getGeoCodeFromMapApi(Activity activity, String candidateAddress,
                                                        ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.MAP_GEOCODE_PLACEID_API_URL + URLEncoder.encode(AbstractApiModel.getPlaceApiKey()) +
                        "&place_id=" + URLEncoder.encode(candidateAddress));
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Joins the coordinates with a comma and encodes them, then passes the result as the latlng
     * parameter rather than writing it into the URL. For example, -6.8 and 39.28 become
     * "-6.8%2C39.28". A null Double is written as the text "null" by the concatenation.
     */
    public static ApiCallAsyncTask getReverseGeoCodeFromMapApi(Activity activity, Double sourceLattitude, Double sourceLongitude,
                                                               ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.MAP_GEOCODE_API_URL);
        abstractApiModel.setParam("latlng", URLEncoder.encode(sourceLattitude + "," + sourceLongitude));
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        // The app server's session and language headers are still added even though this request
        // goes to the map geocode URL, as they are for every map request in this class.
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Writes the Boolean straight into the path: true gives PUSH_NOTIFICATION_URL followed by
     * "true.json", and a null Boolean gives "null.json". No body is set, although method code 1 is
     * used.
     */
    public static ApiCallAsyncTask pushNotificationApiTask(Boolean notifyStatus, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PUSH_NOTIFICATION_URL + notifyStatus + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }


    /**
     * Builds a three-key JSON body with org.json and posts it to FORGOT_PASSWORD_URL with method
     * code 1. With Android's JSONObject, putting a null value removes that key, so a null
     * phoneNoCode is left out of the body rather than sent as null. roleId goes in as a string,
     * not a number.
     */
    public static ApiCallAsyncTask getForgotPasswordApiTask(String email, String phoneNoCode, String roleId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        JSONObject jsonDataObject = new JSONObject();
        try {
            jsonDataObject.put("email", email);
            jsonDataObject.put("phoneNoCode", phoneNoCode);
            jsonDataObject.put("roleId", roleId);

        } catch (JSONException e) {
            // A JSONException is only printed. The body below is then built from whatever keys
            // were put before the failure, so the request is still created.
            e.printStackTrace();
        }

        abstractApiModel.setPostJsonString(jsonDataObject.toString());
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.FORGOT_PASSWORD_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Posts the Gson form of the booking to BOOK_A_CAR_URL with method code 1. The request is the
     * same in both cases; isRideLater only picks the dialog text. A later ride shows please_wait,
     * and an immediate one shows search_cab_wait.
     */
    public static ApiCallAsyncTask getBookACarApiTask(BookACarModel bookACarModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate, boolean isRideLater) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        Gson gson = new Gson();
        abstractApiModel.setPostJsonString(gson.toJson(bookACarModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.BOOK_A_CAR_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug(abstractApiModel.getPostJsonString());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        if (isRideLater)
            apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        else
            apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.search_cab_wait));

        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Sends the same BookACarModel body as getBookACarApiTask, but to BOOK_A_CAR_OPERATOR_URL. It
     * has no ride-later switch, so its dialog text is search_cab_wait in every case.
     */
    public static ApiCallAsyncTask getBookACarOperatorApiTask(BookACarModel bookACarModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        Gson gson = new Gson();
        abstractApiModel.setPostJsonString(gson.toJson(bookACarModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.BOOK_A_CAR_OPERATOR_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug(abstractApiModel.getPostJsonString());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.search_cab_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Writes the boolean into the path: true gives DRIVER_DUTY_STATUS followed by "true.json", and
     * false gives "false.json". It is sent with method code 2 and no body, so the path is the only
     * place the new status appears.
     */
    public static ApiCallAsyncTask getDriverDutyStatusAysncTask(Activity activity, boolean type, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_DUTY_STATUS +type+".json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }


    /**
     * Builds CANCEL_TRIP_PASSENGER_URL followed by the tourId and ".json", sent with method code 2
     * and no body. The dialog text is read only when an activity is given; with null, no message
     * is set.
     */
    public static ApiCallAsyncTask getCancelTripPassengerApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CANCEL_TRIP_PASSENGER_URL + tourId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        if (activity != null)
            apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.cancel_trip_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Same path pattern as the passenger cancel, but uses CANCEL_TRIP_DRIVER_URL. It reads the
     * dialog text from activity without a null check.
     */
    public static ApiCallAsyncTask getCancelTripDriverApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CANCEL_TRIP_DRIVER_URL + tourId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.cancel_trip_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Asks NOTIFICATION_HISTORY_URL for page 1 with lastCreatedTime passed as afterTime. The page
     * number is fixed, so a caller can only vary the time. Both values go in as named parameters,
     * not path segments.
     */
    public static ApiCallAsyncTask getNotificationApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate, long lastCreatedTime) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.NOTIFICATION_HISTORY_URL);
        abstractApiModel.setParam("pageNo", 1);
        abstractApiModel.setParam("afterTime", lastCreatedTime);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Calls CLEAR_NOTIFICATIONS_URL with method code 0 and no body, showing a visible loading_wait
     * dialog. The clearing is decided by the URL alone, since nothing else is sent.
     */
    public static ApiCallAsyncTask clearNotificationApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CLEAR_NOTIFICATIONS_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Takes a FragmentActivity, which is also an Activity and a Context, so the same task
     * constructor and addHeader accept it. It asks CURRENT_JOBS_URL with method code 0 and shows
     * check_job_wait text.
     */
    public static ApiCallAsyncTask getCurrentJobAsyncTask(FragmentActivity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CURRENT_JOBS_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.check_job_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Sends a distance-matrix request to MAPS_BASE_URL rather than the app server. The origins and
     * destinations are written as "lat,long" pairs, followed by driving mode and the map key in
     * the query string. For an origin at (-6.8, 39.28) the query starts "origins=-6.8,39.28". The
     * doubles are joined without encoding, and a null one prints as "null".
     */
    public static ApiCallAsyncTask getDistanceAsyncTask(Double source_lat, Double source_long, Double dest_lat, Double dest_long, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.MAPS_BASE_URL + "/maps/api/distancematrix/json?origins=" + source_lat + "," + source_long +
                "&destinations=" + dest_lat + "," + dest_long + "&mode=driving&key=" + AbstractApiModel.getPlaceApiKey());
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.calculate_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }


    /**
     * Builds START_TOUR_URL followed by the tourId and ".json", with method code 2 and no body.
     * The accept, cancel-tour, waiting and acknowledge factories follow the same pattern and
     * differ only in their URL constant.
     */
    public static ApiCallAsyncTask getDriverStartTripApiAsyncTask(Activity activity, String tourId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.START_TOUR_URL + tourId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }


    /**
     * Same shape as the start-trip factory, using ACCEPT_TOUR_URL. The trip is named only by the
     * tourId in the path.
     */
    public static ApiCallAsyncTask getDriverAcceptTripApiAsyncTask(Activity activity, String tourId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ACCEPT_TOUR_URL + tourId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Same shape again, using CANCEL_TOUR_URL. This is a separate path from
     * CANCEL_TRIP_DRIVER_URL, which getCancelTripDriverApiTask uses.
     */
    public static ApiCallAsyncTask getDriverCancelTripApiAsyncTask(Activity activity, String tourId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CANCEL_TOUR_URL + tourId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }


    /**
     * Builds the same request with or without a screen. When activity is null,
     * ApplicationController.getContext() supplies the Context for the task, the headers and the
     * end_trip_wait text. The body is the Gson form of the EndTripInputModel, posted to
     * END_TOUR_URL with method code 1.
     */
    public static ApiCallAsyncTask getTripEndApiCallAsyncTask(EndTripInputModel fareDetailModel, final Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.END_TOUR_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask;
        // The task has to be created with some Context. The null check chooses the application
        // Context so the task can still be built when no Activity is available.
        if (activity == null)
            apiCallAsyncTask = new ApiCallAsyncTask(ApplicationController.getContext());
        else
            apiCallAsyncTask = new ApiCallAsyncTask(activity);

        Gson gson = new Gson();
        abstractApiModel.setPostJsonString(gson.toJson(fareDetailModel));
        Logger.debug(gson.toJson(fareDetailModel));
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        // The null check is repeated because the headers and the dialog text also need a Context.
        // In both branches the dialog is made visible.
        if (activity == null) {
            addHeader(ApplicationController.getContext(), abstractApiModel);
            apiCallAsyncTask.setProgressBarVisible(true);
            apiCallAsyncTask.setProgressBarMessage(ApplicationController.getContext().getResources().getString(R.string.end_trip_wait));
        } else {
            addHeader(activity, abstractApiModel);
            apiCallAsyncTask.setProgressBarVisible(true);
            apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.end_trip_wait));
        }
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Posts sLatitude, sLongitude and carTypeId as JSON to NEARBY_CARS_URL with method code 1. The
     * progress bar is hidden, although a message is still set.
     */
    public static ApiCallAsyncTask getNearByCarsApiCallAsyncTask(Double latitude, Double longitude, Activity activity,
                                                                 ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate, String carTypeId) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.NEARBY_CARS_URL);

        JSONObject jsonDataObject = new JSONObject();
        try {
            // JSONObject.put rejects a NaN or infinite double with JSONException. The catch below
            // then leaves the body holding only the keys that were put before the failure. A null
            // latitude removes its key instead of throwing.
            jsonDataObject.put("sLatitude", latitude);
            jsonDataObject.put("sLongitude", longitude);
            jsonDataObject.put("carTypeId", carTypeId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        abstractApiModel.setPostJsonString(jsonDataObject.toString());
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Takes a Context rather than an Activity and hides the progress bar, so badge counts can be
     * fetched from code that has no screen. It is a method code 0 request to BADGE_COUNT_URL.
     */
    public static ApiCallAsyncTask getBadgeCountApiCallAsyncTask(Context context, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.BADGE_COUNT_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(context);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(context, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.setProgressBarMessage(context.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Uses the same NOTIFICATION_HISTORY_URL as getNotificationApiTask, but with method code 3. It
     * names the message through the apnsNotificationMessageId parameter, so the URL plus the
     * method code decide whether a list is read or one message is removed.
     */
    public static ApiCallAsyncTask getDeleteNotificationMessageApiTask(String notificationMessageId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.NOTIFICATION_HISTORY_URL);
        abstractApiModel.setParam("apnsNotificationMessageId", notificationMessageId);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(3);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.deleting_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Builds the body with Gson's JsonObject, which keeps keys in the order they were added. For
     * example, old "a" and new "b" give {"oldPassword":"a","newPassword":"b"}. The body is posted
     * to CHANGE_PASSWORD_URL with method code 1.
     */
    public static ApiCallAsyncTask getChangePasswordApiCallAsyncTask(String oldPassword, String newPassword,
                                                                     Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        JsonObject params = new JsonObject();
        params.addProperty("oldPassword", oldPassword);
        params.addProperty("newPassword", newPassword);
        abstractApiModel.setPostJsonString(params.toString());
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CHANGE_PASSWORD_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.password_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Sends RESET_NOTIFICATION_COUNT_URL with method code 1 and no body, with the progress bar
     * hidden. The please_wait text is set but not shown while the bar is hidden.
     */
    public static ApiCallAsyncTask resetNotificationCountApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.RESET_NOTIFICATION_COUNT_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        return apiCallAsyncTask;
    }


    /**
     * Mirrors getEditProfileApiTask: the same declared-type Gson serialization of UserModel and
     * the same method code 2. It differs in sending to UPDATE_DRIVER_DETAILS_URL and showing
     * save_wait text.
     */
    public static ApiCallAsyncTask getDriverEditProfileApiTask(UserModel currentUser, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        Gson gson = new Gson();
        abstractApiModel.setPostJsonString(gson.toJson(currentUser, UserModel.class));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.UPDATE_DRIVER_DETAILS_URL);

        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("post json" + gson.toJson(currentUser, UserModel.class));
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.save_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Builds EXPIRE_TRIP_PASSENGER_URL followed by the tourId and ".json", with method code 2 and
     * the progress bar hidden. Neither a message nor the cancellable flag is set, so the task's
     * defaults apply.
     */
    public static ApiCallAsyncTask getExpireTripPassengerApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.EXPIRE_TRIP_PASSENGER_URL + tourId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        apiCallAsyncTask.setProgressBarVisible(false);

        return apiCallAsyncTask;
    }

    /**
     * Same tourId-in-path shape as the other trip-step factories, using WAITING_TOUR_URL, method
     * code 2 and a visible loading_wait dialog.
     */
    public static ApiCallAsyncTask getDriverWaitingTripApiAsyncTask(Activity activity, String tourId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.WAITING_TOUR_URL + tourId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Posts a JSON body with tripId, note and the rating under the key "rate", all as strings. For
     * example, trip "12", note "ok" and rating "4" give {"tripId":"12","note":"ok","rate":"4"}.
     * The body goes to DRIVER_RATING_URL with method code 1.
     */
    public static ApiCallAsyncTask getRatingByDriverApiTask(String tripId, String note, String rating, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        JsonObject params = new JsonObject();
        params.addProperty("tripId", tripId);
        params.addProperty("note", note);
        params.addProperty("rate", rating);

        abstractApiModel.setPostJsonString(params.toString());
        Logger.debug(params.toString());

        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_RATING_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.submit_rating_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Builds the same three-key body as the driver rating, but sends it to PASSENGER_RATING_URL.
     * Which side is rating is known only from the URL, not from the body.
     */
    public static ApiCallAsyncTask getRatingByPassengerApiTask(String tripId, String note,
                                                               String rating, Activity activity,
                                                               ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        JsonObject params = new JsonObject();
        params.addProperty("tripId", tripId);
        params.addProperty("note", note);
        params.addProperty("rate", rating);

        abstractApiModel.setPostJsonString(params.toString());
        Logger.debug(params.toString());
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PASSENGER_RATING_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.submit_rating_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Builds MARK_DRIVER_FAV_URL followed by the driverId and ".json", with method code 1.
     * unmarkDriverFavApiTask uses the same URL with code 3, so the method code alone tells the two
     * actions apart.
     */
    public static ApiCallAsyncTask markDriverFavApiTask(Activity activity, String driverId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();

        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MARK_DRIVER_FAV_URL + driverId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Same URL as markDriverFavApiTask, with method code 3. Neither factory sets a progress
     * message.
     */
    public static ApiCallAsyncTask unmarkDriverFavApiTask(Activity activity, String driverId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MARK_DRIVER_FAV_URL + driverId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(3);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Writes the page, the fixed size 10 and both coordinates straight into the URL. For example,
     * page 1 at (-6.8, 39.28) gives "1/10.json?latitude=-6.8&longitude=39.28". The dialog is
     * visible but has no text.
     */
    public static ApiCallAsyncTask getFavDriverApiTask(Activity activity, int startPageNum, double currentLat, double currentLong, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.FAV_DRIVER_LIST_URL +
                startPageNum + "/10.json?latitude=" + currentLat + "&longitude=" + currentLong);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);
        apiCallAsyncTask.setProgressBarVisible(true);

        return apiCallAsyncTask;
    }

    /**
     * A method code 0 request to CREDIT_BALANCE_URL with the progress bar hidden, so it can run
     * without interrupting the screen.
     */
    public static ApiCallAsyncTask getCreditBalanceApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CREDIT_BALANCE_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);
        apiCallAsyncTask.setProgressBarVisible(false);

        return apiCallAsyncTask;
    }

    /**
     * Fetches PREVIOUS_DESTINATION_URL with method code 0 and loading text.
     * getPreviousSourceApiTask differs only in its URL constant.
     */
    public static ApiCallAsyncTask getPreviousDestinationApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PREVIOUS_DESTINATION_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading));

        return apiCallAsyncTask;
    }

    /**
     * Same as the previous-destination factory, but uses PREVIOUS_SOURCE_URL.
     */
    public static ApiCallAsyncTask getPreviousSourceApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PREVIOUS_SOURCE_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading));

        return apiCallAsyncTask;
    }

    /**
     * Sends the caller's text to GOOGLE_PLACE_API_URL as the "input" parameter, with method code 0
     * and the progress bar hidden. The prefixing described just below happens before encoding, so
     * the separating space is encoded as well.
     */
    public static ApiCallAsyncTask getGooglePlaceApiTask(Activity activity, String input, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.GOOGLE_PLACE_API_URL);
        // The build's suggestion country (empty in this build) and a single space are added in
        // front of the caller's text before encoding. With "Tanzania", "Posta" becomes
        // "Tanzania+Posta", because URLEncoder writes a space as "+".
        input = Config.AUTOCOMPLETE_SUGGESTION_COUNTRY + " " + input;
        // Encoding with a named charset declares UnsupportedEncodingException. If that is thrown,
        // the catch falls back to the one-argument form, which uses the platform default charset,
        // so the input parameter is set on both paths.
        try {
            abstractApiModel.setParam("input", URLEncoder.encode(input, "UTF-8"));
        } catch (Exception e) {
            abstractApiModel.setParam("input", URLEncoder.encode(input));
        }

        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);
        apiCallAsyncTask.setProgressBarVisible(false);

        return apiCallAsyncTask;
    }

    /**
     * gson.toJson on a JsonObject writes the same text as its toString. For example, a tip of "5"
     * gives {"tip":"5"}. The tip goes in as a string and is sent to SET_TIP_URL with method code
     * 2.
     */
    public static ApiCallAsyncTask getTipSetApiTask(String tip, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        Gson gson = new Gson();
        JsonObject params = new JsonObject();
        params.addProperty("tip", tip);
        abstractApiModel.setPostJsonString(gson.toJson(params));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SET_TIP_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.save_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Builds GET_TRIP_INVOICE_URL followed by the tourId and ".json", with method code 0 and
     * fetching_wait text.
     */
    public static ApiCallAsyncTask getTripInvoiceApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_TRIP_INVOICE_URL + tourId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.fetching_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;

    }

    /**
     * A method code 0 request to GET_USER_DETAILS_URL. It sets no message or visibility, only the
     * non-cancellable flag.
     */
    public static ApiCallAsyncTask getUserInfoAsyncTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_USER_DETAILS_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Fetches CANCELLAION_CHARGES_PASSENGER_URL with method code 0 and please_wait text. The
     * constant's spelling is used as it stands.
     */
    public static ApiCallAsyncTask getCancellationChargesApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CANCELLAION_CHARGES_PASSENGER_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Serializes the payment model against its declared class and posts it to MAKE_PAYMENT_URL
     * with method code 1. activity.getString is a shortcut for getResources().getString and gives
     * the same processing_payment text.
     */
    public static ApiCallAsyncTask makePaymentApiTask(MakePaymentModel makePaymentModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        Gson gson = new Gson();
        abstractApiModel.setPostJsonString(gson.toJson(makePaymentModel, MakePaymentModel.class));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MAKE_PAYMENT_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("post json" + gson.toJson(makePaymentModel, MakePaymentModel.class));
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getString(R.string.processing_payment));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }


    /**
     * Passes the code as the verificationCode parameter to NUMBER_VERIFICATION_URL with method
     * code 2. No body is set.
     */
    public static ApiCallAsyncTask getNumberVerificationAsyncTask(Activity activity, String code, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.NUMBER_VERIFICATION_URL);
        abstractApiModel.setParam("verificationCode", code);
        Logger.debug(abstractApiModel.getRequestUrl());

        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.verifying_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }


    /**
     * Asks RESEND_VERIFICATION_CODE_URL with method code 1 and no body. The user the code is sent
     * to is identified only by the session header.
     */
    public static ApiCallAsyncTask getResendApiCallAsyncTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.RESEND_VERIFICATION_CODE_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }



    /**
     * Writes both values into the URL after UPDATE_PHONE_NUMBER, so that constant has to end
     * inside a query string. For example, number "N" and code "C" give UPDATE_PHONE_NUMBER
     * followed by "N&phoneNoCode=C". Neither value is encoded, so a character such as "+" or "&"
     * in either one reaches the URL as it is.
     */
    public static ApiCallAsyncTask getUpdatePhoneNumberAsyncTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate, String updatedMobileNumber, String countryCode) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.UPDATE_PHONE_NUMBER + updatedMobileNumber + "&phoneNoCode=" + countryCode);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.update_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }


    /**
     * A method code 0 request to DRIVER_CURRENT_LOCATION with the progress bar hidden. It sets no
     * message or cancellable flag.
     */
    public static ApiCallAsyncTask getDriverLocationApi(final Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_CURRENT_LOCATION);
        Logger.debug(abstractApiModel.getRequestUrl());

        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        apiCallAsyncTask.setProgressBarVisible(false);

        return apiCallAsyncTask;
    }


    /**
     * Builds PASSENGER_UNAVAILABLE_URL followed by the tourId and ".json", with method code 2. It
     * reuses the cancel_trip_wait text.
     */
    public static ApiCallAsyncTask getpassengerUnavailableApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PASSENGER_UNAVAILABLE_URL + tourId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());

        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.cancel_trip_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }




    /**
     * Gives the model a new list of three headers, in this order: the stored session key under
     * X_API_KEY, a language code under X_LANGUAGE_CODE, and APPLICATION_JSON under CONTENT_TYPE. A
     * new AppPreferenceManager is made on each call, so the key is whatever is stored at the
     * moment the factory runs.
     */
    private static void addHeader(Context context, AbstractApiModel abstractApiModel) {
        AppPreferenceManager appPreferenceManager = new AppPreferenceManager(context);
        HeaderData headerDataAccessToken = new HeaderData();
        headerDataAccessToken.setHeaderKey(AbstractApiModel.X_API_KEY);
        headerDataAccessToken.setHeaderValue(appPreferenceManager.getSessionKey());

        HeaderData headerDataLanguageCode = new HeaderData();
        headerDataLanguageCode.setHeaderKey(AbstractApiModel.X_LANGUAGE_CODE);


        // getLanguage gives the locale's language code, such as "sw" for a Swahili device. "sw"
        // plus a comma is found in the list, so "sw" is sent. A French device gives "fr", and
        // "fr," is not in the list.
        String currentLocaleLang =Locale.getDefault().getLanguage();

        // Only English and Swahili are sent as-is; anything else falls back to English
        if("en,sw,".contains(currentLocaleLang+",")) {
            headerDataLanguageCode.setHeaderValue(Locale.getDefault().getLanguage());

        }else {
            headerDataLanguageCode.setHeaderValue("en");

        }




        // The content type is JSON for every task built here. Only the card-token factory sets its
        // own headers instead of calling addHeader.
        HeaderData headerDataContentType = new HeaderData();
        headerDataContentType.setHeaderKey(AbstractApiModel.CONTENT_TYPE);
        headerDataContentType.setHeaderValue(AbstractApiModel.APPLICATION_JSON);

        // The list is built fresh on each call, so headers from earlier calls are not carried into
        // it.
        ArrayList<HeaderData> listOfHeader = new ArrayList<HeaderData>();
        listOfHeader.add(headerDataAccessToken);
        listOfHeader.add(headerDataLanguageCode);
        listOfHeader.add(headerDataContentType);
        abstractApiModel.setHeader(listOfHeader);
    }

    /**
     * Takes a Context and hides the progress bar, so the booking status can be polled from code
     * without a screen. It is a method code 0 request to PASSENGER_BOOKING_STATUS_URL.
     */
    public static ApiCallAsyncTask getRequestStatusApiCallAsyncTask(Context context, ApiCallAsyncTaskDelegate delegate)

    {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PASSENGER_BOOKING_STATUS_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(context);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(delegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(context, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Pages TRASACTION_HISTORY_URL with the size fixed at 10 in the path. For example, page 3
     * gives "3/10.json". The constant's spelling is used as it stands.
     */
    public static ApiCallAsyncTask transactionHistoryApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate, int startPageNum) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.TRASACTION_HISTORY_URL + startPageNum + "/10.json");

        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(delegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Fills an AddCardRequestModel with the card number, card type and nonce, then posts its Gson
     * form to ADD_CARD with method code 1. The dialog text is the literal "Please wait", not a
     * string resource.
     */
    public static ApiCallAsyncTask addCardApiTask(String cardNum, String cardType,String nonce, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        AddCardRequestModel addCardRequestModel = new AddCardRequestModel();
        addCardRequestModel.setCardNumber(cardNum);
        addCardRequestModel.setCardType(cardType);
        addCardRequestModel.setNonceToken(nonce);
        abstractApiModel.setPostJsonString(new Gson().toJson(addCardRequestModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADD_CARD);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("PostJsonString---->" + new Gson().toJson(addCardRequestModel));
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage("Please wait");
        apiCallAsyncTask.setProgressBarCancellable(false);


        return apiCallAsyncTask;
    }
    /**
     * Posts the Gson form of a CardDetailsModel to the same ADD_CARD URL that addCardApiTask and
     * addCardDetailsToServerApiTask use. The three factories differ only in body type and dialog
     * text; this one shows authorize_wait.
     */
    public static ApiCallAsyncTask addCardDetailsApiTask(final CardDetailsModel cardDetailsModel, final Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        Gson gson = new Gson();
        AppPreferenceManager appPreferenceManager = new AppPreferenceManager(activity);

        abstractApiModel.setPostJsonString(gson.toJson(cardDetailsModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADD_CARD);

        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("PostJsonString---->" + gson.toJson(cardDetailsModel).toString());
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.authorize_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);


        return apiCallAsyncTask;
    }

    /**
     * Fetches EMERGENCY_DETAILS_URL with method code 0 and a visible please_wait dialog.
     */
    public static ApiCallAsyncTask getEmergencyCallAsyncTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.EMERGENCY_DETAILS_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Adds its own slash between DELETE_EMERGENCY_CONTACT_URL and the id, unlike the tourId
     * factories, whose constants are followed directly by the id. For example, id "7" gives
     * DELETE_EMERGENCY_CONTACT_URL followed by "/7.json". It is sent with method code 3.
     */
    public static ApiCallAsyncTask deleteEmergencyContactApiTask(Activity activity, String emergencyContactId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DELETE_EMERGENCY_CONTACT_URL + "/" + emergencyContactId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(3);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Puts the contact id in the query as emergencyNumberPersonalId and sends method code 1 with
     * no body. The id is not encoded.
     */
    public static ApiCallAsyncTask sendSMSApiTask(Activity activity, String emergencyContactId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SEND_SMS_URL + "?emergencyNumberPersonalId=" + emergencyContactId);
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.sending_sms_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Wraps the caller's list of contact maps in an object under "contactNumberList". For example,
     * one map with name "A" and number "1" gives
     * {"contactNumberList":[{"name":"A","number":"1"}]}, and the order of keys inside each map
     * follows the map itself.
     */
    public static ApiCallAsyncTask addEmergencyContactApiTask(Activity activity,
                                                              List<HashMap<String, Object>> contactList, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        Gson gson = new Gson();
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        JSONObject obj = new JSONObject();
        try {
            // Gson writes the list as JSON array text and org.json parses it back into a
            // JSONArray, so it can be nested as an array rather than as a quoted string. A null
            // list serializes to "null", which JSONArray rejects. That lands in the catch and
            // leaves the body as {}.
            JSONArray objArray = new JSONArray(gson.toJson(contactList).toString());
            obj.put("contactNumberList", objArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        abstractApiModel.setPostJsonString(obj.toString());
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADD_EMERGENCY_CONTACT_URL);
        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("PostJsonString---->" + gson.toJson(contactList) + "\nobj to string: " + obj.toString());
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;


    }

    /**
     * Builds ACCEPT_RIDE_LATER_DRIVER_URL followed by the tourId and ".json", with method code 2
     * and please_wait text.
     */
    public static ApiCallAsyncTask getAcceptRidelaterApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ACCEPT_RIDE_LATER_DRIVER_URL + tourId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Same shape as the ride-later accept, but uses CANCEL_RIDE_LATER_DRIVER_URL and
     * cancel_trip_wait text.
     */
    public static ApiCallAsyncTask getCancelRideLaterTripDriverApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CANCEL_RIDE_LATER_DRIVER_URL + tourId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.cancel_trip_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Pages ADVANCE_BOOKING_HISTORY_URL with a fixed size of 10. For example, start 0 gives
     * "0/10.json". It shows upcoming_trips_wait text.
     */
    public static ApiCallAsyncTask getAdvanceBookingApiTask(Activity activity, int start, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADVANCE_BOOKING_HISTORY_URL + start + "/10.json");
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.upcoming_trips_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }


    /**
     * Like getCancelTripPassengerApiTask, it reads the dialog text only when activity is not null.
     * It uses CANCEL_RIDE_LATER_PASSENGER_URL.
     */
    public static ApiCallAsyncTask getCancelRideLaterTripPassengerApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CANCEL_RIDE_LATER_PASSENGER_URL + tourId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        if (activity != null)
            apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.cancel_trip_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Builds the whole query string up front. For example, offset 20, length 10, type "T" and year
     * "Y" give "?offset=20&length=10&summaryType=T&year=Y". That string is appended to
     * DASHBOARD_SUMMARY_URL. The values are not encoded, and a null type is written as "null".
     */
    public static ApiCallAsyncTask getDashboardSummaryApiTask(int offset, int length, String summaryType, String year, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        String commonParams = "?offset=" + offset + "&length=" + length + "&summaryType=" + summaryType + "&year=" + year;
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DASHBOARD_SUMMARY_URL + commonParams);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * A method code 0 request to DRIVER_CAR_TYPE with the progress bar hidden.
     */
    public static ApiCallAsyncTask getDriverCarTypeApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DRIVER_CAR_TYPE);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Builds ACKNOWLEDGE_TOUR_URL followed by the tourId and ".json", with method code 2 and a
     * visible please_wait dialog.
     */
    public static ApiCallAsyncTask getAcknowledgeTripApiAsyncTask(Activity activity, String tourId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ACKNOWLEDGE_TOUR_URL + tourId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Sends method code 3 to REMOVE_IMAGE_URL with no body. The image to remove is identified only
     * by the session header.
     */
    public static ApiCallAsyncTask removeProfileImageApiCallAsyncTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.REMOVE_IMAGE_URL);

        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(3);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }


    /**
     * Appends the tourId to CCAVENUE_TRANSACTION_STATUS_URL without a ".json" suffix, unlike most
     * tourId paths here.
     */
    public static ApiCallAsyncTask getCCAvenueTransactionStatusApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CCAVENUE_TRANSACTION_STATUS_URL + tourId);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Fetches PAYMENT_PENDING_URL with method code 0 and please_wait text.
     */
    public static ApiCallAsyncTask getPendingPaymentApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PAYMENT_PENDING_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Uses CCAVENUE_RSA_KEY_URL on its own rather than joining it to SERVER_BASE_API_URL. The body
     * is {"orderId":...} posted with method code 1. The usual app headers are still added. A null
     * orderId removes the key, which leaves the body as {}.
     */
    public static ApiCallAsyncTask getCCAVENUERSAKey(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate, String orderId) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.CCAVENUE_RSA_KEY_URL);

        JSONObject jsonDataObject = new JSONObject();
        try {
            jsonDataObject.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        abstractApiModel.setPostJsonString(jsonDataObject.toString());
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Posts the Gson form of the estimate request to ESTIMATE_FARE_URL with method code 1.
     * isDestinationNotEmpty only decides whether the progress bar is shown. The calculate_wait
     * text is set in both cases.
     */
    public static ApiCallAsyncTask getEstimateFareApiTask(EstimateFareRequestModel estimateFareRequestModel,
                                                          Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate,boolean isDestinationNotEmpty) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        Gson gson = new Gson();
        abstractApiModel.setPostJsonString(gson.toJson(estimateFareRequestModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ESTIMATE_FARE_URL);
        Logger.debug("RequestUrl"+abstractApiModel.getRequestUrl() +" "+abstractApiModel.getPostJsonString());
        Logger.debug(abstractApiModel.getPostJsonString());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        if(isDestinationNotEmpty)
            apiCallAsyncTask.setProgressBarVisible(true);
        else
            apiCallAsyncTask.setProgressBarVisible(false);

        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.calculate_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Sends the same body type and URL as addCardDetailsApiTask. The only difference is the
     * save_wait text.
     */
    public static ApiCallAsyncTask addCardDetailsToServerApiTask(CardDetailsModel cardDetailsModel, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        Gson gson = new Gson();

        abstractApiModel.setPostJsonString(gson.toJson(cardDetailsModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADD_CARD);

        Logger.debug(abstractApiModel.getRequestUrl());
        Logger.debug("PostJsonString---->" + gson.toJson(cardDetailsModel).toString());
        addHeader(activity, abstractApiModel);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.save_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);


        return apiCallAsyncTask;
    }

    /**
     * Fetches PRE_BOOKING_URL with method code 0 and please_wait text.
     */
    public static ApiCallAsyncTask callPrebookingApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PRE_BOOKING_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * addHeader is not called here, so this class attaches no session, language or content-type
     * header to the settings request. The caller's progressBar flag decides visibility, and no
     * cancellable flag is set.
     */
    public static ApiCallAsyncTask callAppSettingsApiTask(Activity activity, boolean progressBar, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.APP_SETTINGS_URL);
        Logger.debug("requesturlsettings"+abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        apiCallAsyncTask.setProgressBarVisible(progressBar);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        return apiCallAsyncTask;
    }

    /**
     * Posts the Gson form of the location to VALIDATE_PICKUP_URL with method code 1.
     * validateDestinationApiTask sends the same body type to its own URL.
     */
    public static ApiCallAsyncTask validatePickupApiTask(Activity activity, LocationInputModel locationInputModel, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.VALIDATE_PICKUP_URL);
        abstractApiModel.setPostJsonString(new Gson().toJson(locationInputModel));
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Same as the pickup check, but uses VALIDATE_DESTINATION_URL. The server can tell the two
     * checks apart only by the URL.
     */
    public static ApiCallAsyncTask validateDestinationApiTask(Activity activity, LocationInputModel locationInputModel, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.VALIDATE_DESTINATION_URL);
        abstractApiModel.setPostJsonString(new Gson().toJson(locationInputModel));
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Posts the Gson form of the status input to GET_STATUS with method code 1 and please_wait
     * text.
     */
    public static ApiCallAsyncTask getTransactionStatusTask(Activity activity, GetTransactionStatusInputModel getTransactionStatusInputModel, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setPostJsonString(new Gson().toJson(getTransactionStatusInputModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_STATUS);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Pages GET_FAV_LOCATIONS_URL with a fixed size of 10. The query ends in "searchText=" with no
     * value after it. removeLocationsApiTask reuses this same constant with an id in place of the
     * page.
     */
    public static ApiCallAsyncTask getFavLocationsApiTask(Activity activity, int start, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_FAV_LOCATIONS_URL + start + "/10.json?searchText=");
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Sends the Gson form of an AddLocationModel to MARK_LOCATION_FAV_URL with method code 2.
     * addLocationApiTask posts the same model type with code 1 to ADD_FAVOURITE_LOCATION.
     */
    public static ApiCallAsyncTask updateLocationsApiTask(Activity activity, AddLocationModel addLocationModel,
                                                          ApiCallAsyncTaskDelegate delegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setPostJsonString(new Gson().toJson(addLocationModel));
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.MARK_LOCATION_FAV_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(delegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Builds GET_FAV_LOCATIONS_URL followed by the locationId and ".json", with method code 3.
     * This path shares its prefix with the paged list in getFavLocationsApiTask.
     */
    public static ApiCallAsyncTask removeLocationsApiTask(Activity activity, String locationId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_FAV_LOCATIONS_URL + locationId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(3);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Posts the Gson form of the location to ADD_FAVOURITE_LOCATION with method code 1. No dialog
     * text is set.
     */
    public static ApiCallAsyncTask addLocationApiTask(final Activity activity, ApiCallAsyncTaskDelegate delegate, AddLocationModel addLocationModel) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADD_FAVOURITE_LOCATION);
        abstractApiModel.setPostJsonString(new Gson().toJson(addLocationModel));
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(delegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Takes both the page number and the page size from the caller. For example, 3 and 20 give
     * PAGINATION_NOTIFICATION_HISTORY_URL followed by "3/20.json".
     */
    public static ApiCallAsyncTask getPaginationNotificationApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate, int pageNo, int pageSize) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PAGINATION_NOTIFICATION_HISTORY_URL + pageNo + "/" + pageSize + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Because the coordinates arrive as String, the body carries them as JSON strings rather than
     * numbers. For example, "-6.8" and "39.28" give {"latitude":"-6.8","longitude":"39.28"}. The
     * body is sent with method code 2 and the progress bar hidden.
     */
    public static ApiCallAsyncTask updateLocationAPIAsyncTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate, String latitude, String longitude) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.PASSENGER_LOCATION_UPDATE_URL);

        JSONObject obj = new JSONObject();
        try {
            obj.put("latitude", latitude);
            obj.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        abstractApiModel.setPostJsonString(obj.toString());
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Writes the page, the size and the caller's searchText into the URL. searchText is not
     * encoded, so a space or "&" in it goes into the query as it is, and a null is written as
     * "null".
     */
    public static ApiCallAsyncTask getFavouriteLocationListV2ApiTask(final Activity activity, int pageNo, int pageSize, String searchText, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.FAV_LOCATION_LIST_V2_URL + pageNo + "/" + pageSize + ".json?searchText=" + searchText);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }


    /**
     * Posts the Gson form of the favourite-location request to ADD_FAVOURITE_LOCATION_V2_URL with
     * method code 1. No dialog text is set.
     */
    public static ApiCallAsyncTask addFavouriteLocationApiTask(Activity activity, AddFavouriteLocationRequestModel addFavouriteLocationRequestModel,
                                                               ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {

        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.ADD_FAVOURITE_LOCATION_V2_URL);
        abstractApiModel.setPostJsonString(new Gson().toJson(addFavouriteLocationRequestModel));
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Builds DELETE_FAVOURITE_LOCATION_V2_URL followed by the favouriteId and ".json", with method
     * code 3 and please_wait text.
     */
    public static ApiCallAsyncTask deleteFavouriteLocationsApiTask(Activity activity, String favouriteId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {

        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DELETE_FAVOURITE_LOCATION_V2_URL + favouriteId + ".json");
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(3);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }


    /**
     * Appends the encoded text directly after MAP_PLACE_SUGGESTION_API and passes the encoded key
     * as the "key" parameter. For example, "a b" becomes "a+b". Unlike getGooglePlaceApiTask, no
     * country prefix is added and the dialog is shown.
     */
    public static ApiCallAsyncTask getAutocompletePlacesApi(Activity activity, String newsPlace,
                                                            ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.MAP_PLACE_SUGGESTION_API + URLEncoder.encode(newsPlace));
        abstractApiModel.setParam("key", URLEncoder.encode(AbstractApiModel.getPlaceApiKey()));
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Same shape as the V2 favourite list, using FAV_AND_PREV_LOCATION_LIST_V2_URL. searchText is
     * likewise written into the URL unencoded.
     */
    public static ApiCallAsyncTask getFavouriteAndPrevLocationListV2ApiTask(final Activity activity, int pageNo, int pageSize, String searchText, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.FAV_AND_PREV_LOCATION_LIST_V2_URL + pageNo + "/" + pageSize + ".json?searchText=" + searchText);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Fetches SHARE_RIDE with method code 0 and a visible please_wait dialog.
     */
    public static ApiCallAsyncTask getShareRideInfoCallAsyncTask(final Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SHARE_RIDE);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Pages GET_RENTAL_FARE_LIST_URL with a fixed size of 10. For example, pageNo 1 gives
     * "1/10.json".
     */
    public static ApiCallAsyncTask getRentalFareListApiTask(final Activity activity, int pageNo, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_RENTAL_FARE_LIST_URL + pageNo + "/10.json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Puts the package id between GET_RENTAL_DETAILS_LIST_URL and the literal
     * "/car-packages.json". For example, id "9" gives GET_RENTAL_DETAILS_LIST_URL followed by
     * "9/car-packages.json".
     */
    public static ApiCallAsyncTask getRentalFareDetailsListApiTask(final Activity activity, String rentalPackageId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_RENTAL_DETAILS_LIST_URL+rentalPackageId+"/car-packages.json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Builds GET_RENTAL_PACKAGE_DETAILS_URL followed by the packageId and ".json", with method
     * code 0.
     */
    public static ApiCallAsyncTask getRentalFarePackageDetailsApiTask(final Activity activity, String packageId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_RENTAL_PACKAGE_DETAILS_URL+packageId+".json");
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Appends "driverLat=...&driverLng=..." directly to GET_DRIVER_HEAT_MAP_URL, so that constant
     * has to end where a query parameter starts. The coordinates are unencoded and the progress
     * bar is hidden.
     */
    public static ApiCallAsyncTask getHeatMapFilePathFromApi(Activity activity, Double latitude, Double longitude,
                                                             ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GET_DRIVER_HEAT_MAP_URL
                + "driverLat=" + latitude + "&driverLng=" + longitude);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarVisible(false);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Posts the Gson form of the recharge request to CUSTOMER_WALLET_RECHARGE_URL with method code
     * 1. No dialog text is set.
     */
    public static ApiCallAsyncTask customerWalletRechargeApiCall(Activity activity, CustomerWalletRechargeRequestModel customerWalletRechargeRequestModel,
                                                                 ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {

        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CUSTOMER_WALLET_RECHARGE_URL);
        abstractApiModel.setPostJsonString(new Gson().toJson(customerWalletRechargeRequestModel));
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(1);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }


    /**
     * Fetches CUSTOMER_WALLET_BALANCE_URL with method code 0 and a visible loading dialog. Its
     * text comes from activity.getString.
     */
    public static ApiCallAsyncTask getCustomerWalletBalanceApiCall(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.CUSTOMER_WALLET_BALANCE_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarCancellable(false);
        apiCallAsyncTask.setProgressBarVisible(true);
        apiCallAsyncTask.setProgressBarMessage(activity.getString(R.string.loading));

        return apiCallAsyncTask;
    }

    /**
     * Appends the transaction token to DIRECT_PAY_ONLINE_TRANSACTION_STATUS_URL with no suffix and
     * no encoding.
     */
    public static ApiCallAsyncTask getDirectPayOnlineTransactionStatusApiTask(String transactionToken, Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DIRECT_PAY_ONLINE_TRANSACTION_STATUS_URL + transactionToken);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.loading_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Fetches DIRECT_PAY_ONLINE_PAYMENT_PENDING_URL with method code 0 and please_wait text.
     */
    public static ApiCallAsyncTask getDirectPayOnlinePendingPaymentApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DIRECT_PAY_ONLINE_PAYMENT_PENDING_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Calls DIRECT_PAY_ONLINE_PAY_NOW_URL with method code 0 and no body. The payment is
     * identified only through the session header.
     */
    public static ApiCallAsyncTask getDirectPayOnlinePayNowApiTask(Activity activity, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.DIRECT_PAY_ONLINE_PAY_NOW_URL);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

    /**
     * Builds "?tourId=...&receiverId=..." and appends it to GENERATE_TWILIO_TOKEN. For example,
     * tour "5" and receiver "8" give "?tourId=5&receiverId=8". Neither value is encoded.
     */
    public static ApiCallAsyncTask getTwilioTokenApiTask(Activity activity, String tourId, String receiverId, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        String params = "?tourId="+tourId+"&receiverId="+receiverId;
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.GENERATE_TWILIO_TOKEN+params);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }


    /**
     * Puts the call SID and the call-log id in the query as callSid and twilioCallLogId. It sends
     * them to SEND_TWILIO_SID with method code 2 and the progress bar hidden.
     */
    public static ApiCallAsyncTask sendTwilioCallStatusApiTask(Activity activity, String callSid, String callLogId,
                                                               ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        String param = "?callSid="+callSid+"&twilioCallLogId="+callLogId;
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.SEND_TWILIO_SID+param);
        Logger.debug(abstractApiModel.getRequestUrl());

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(2);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.authorize_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        apiCallAsyncTask.setProgressBarVisible(false);

        return apiCallAsyncTask;
    }

    /**
     * Pages HISTORY_DPO_HISTORY with a fixed size of 10. For example, page 2 gives "2/10.json".
     * The progress bar is hidden.
     */
    public static ApiCallAsyncTask getDriverWalletHistoryListApiCall(Activity activity, int pageNo, ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.SERVER_BASE_API_URL + AbstractApiModel.HISTORY_DPO_HISTORY + pageNo + "/10.json");
        Logger.debug(abstractApiModel.getRequestUrl());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        apiCallAsyncTask.setHttpMethod(0);
        addHeader(activity, abstractApiModel);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.authorize_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);
        apiCallAsyncTask.setProgressBarVisible(false);

        return apiCallAsyncTask;
    }

    /**
     * Asks the card service (Stripe's token API) for a one-time token of the given card. The body
     * is form-encoded as that API reads it and the publishable key is the bearer credential; the
     * app server's session headers are not sent, and the card is never logged. The answer is a
     * token object, or {"error":{"message":...}} with a 4xx status for a declined or invalid card.
     */
    public static ApiCallAsyncTask getStripeCardTokenApiTask(String publishableKey, String cardNumber, String expiryMonth,
                                                             String expiryYear, String cvv, Activity activity,
                                                             ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        // STRIPE_TOKEN_URL is used as it stands and is not joined to SERVER_BASE_API_URL, so the
        // request goes straight to the card service.
        AbstractApiModel abstractApiModel = new AbstractApiModel();
        abstractApiModel.setRequestUrl(AbstractApiModel.STRIPE_TOKEN_URL);
        // The bracketed field names are percent-encoded as well, so "card[number]" becomes
        // "card%5Bnumber%5D" while a value such as "12" stays "12". The form text is stored
        // through setPostJsonString, the same field the other factories use for JSON bodies. A
        // null card value makes URLEncoder.encode throw NullPointerException, so the task is never
        // built.
        abstractApiModel.setPostJsonString(URLEncoder.encode("card[number]") + "=" + URLEncoder.encode(cardNumber)
                + "&" + URLEncoder.encode("card[exp_month]") + "=" + URLEncoder.encode(expiryMonth)
                + "&" + URLEncoder.encode("card[exp_year]") + "=" + URLEncoder.encode(expiryYear)
                + "&" + URLEncoder.encode("card[cvc]") + "=" + URLEncoder.encode(cvv));
        Logger.debug(abstractApiModel.getRequestUrl());

        // The header list is built here instead of by addHeader. It holds the form content type
        // and, when a key is given, one Authorization entry, so it has either one or two entries.
        ArrayList<HeaderData> listOfHeader = new ArrayList<HeaderData>();
        HeaderData headerDataContentType = new HeaderData();
        headerDataContentType.setHeaderKey(AbstractApiModel.CONTENT_TYPE);
        headerDataContentType.setHeaderValue("application/x-www-form-urlencoded");
        listOfHeader.add(headerDataContentType);
        // Without a publishable key no credential is sent, and the service answers with an error.
        if (publishableKey != null && publishableKey.length() > 0) {
            HeaderData headerDataAuthorization = new HeaderData();
            headerDataAuthorization.setHeaderKey("Authorization");
            headerDataAuthorization.setHeaderValue("Bearer " + publishableKey);
            listOfHeader.add(headerDataAuthorization);
        }
        abstractApiModel.setHeader(listOfHeader);

        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activity);
        apiCallAsyncTask.setApiCallAsyncTaskDelegate(apiCallAsyncTaskDelegate);
        apiCallAsyncTask.setApiModel(abstractApiModel);
        // The method is set through the AppConstants.POST_METHOD constant rather than a bare
        // number as in the other factories.
        apiCallAsyncTask.setHttpMethod(AppConstants.POST_METHOD);
        apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.please_wait));
        apiCallAsyncTask.setProgressBarCancellable(false);

        return apiCallAsyncTask;
    }

}
