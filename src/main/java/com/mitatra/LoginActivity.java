/*
 * Shows the login screen for either a passenger or a driver, chosen by an intent extra. Each
 * resume wipes the state of any earlier session: the activity stack, the location and badge
 * services, the socket, notifications, and the stored tour and notification tables. A tap on login
 * reads the email-or-mobile, the password and the country code, checks them in isValidFields and
 * sends a login request. LoginApiCallResult stores the returned user in AppPreferenceManager and
 * then routes to phone verification, a pending-payment check or the role's menu. Text watchers
 * keep the country-code spinner and, in right-to-left layouts, the password input type in step
 * with what is typed.
 */
package com.mitatra;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mitatra.adapter.LoginCountryCodeAdapter;
import com.mitatra.application.ApplicationController;
import com.mitatra.dao.DbHelper;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.driver.DriverMenuActivity;
import com.mitatra.location.LocationTracker;
import com.mitatra.model.CardDetailsModel;
import com.mitatra.model.DirectPayOnlinePendingPaymentResponseModel;
import com.mitatra.model.LoginRequestModel;
import com.mitatra.model.NotificationModel;
import com.mitatra.model.PendingPaymentResponseModel;
import com.mitatra.model.TourDetailModel;
import com.mitatra.model.UserModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.networking.BadgeCountService;
import com.mitatra.passenger.DirectPayOnlinePendingPaymentActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.passenger.PendingPaymentActivity;
import com.mitatra.socket.SocketHelper;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.Logger;
import com.mitatra.utils.PaymentGatewayUtils;
import com.mitatra.utils.ValidationRule;

import java.lang.reflect.Field;
import java.util.Locale;

public class LoginActivity extends AbstractFragmentActivity {

    /**
     * Set to this in initUI and used as the Context for resources, adapters, dialogs and API
     * tasks, so nothing that reads it may run before initUI.
     */
    private Activity activity;
    /**
     * Holds the most recent login task; a new one replaces it on every tap that passes validation.
     */
    private ApiCallAsyncTask apiCallAsyncTask;
    private TextView txtSignup, txtForgotPassword, txtDriverHeader;
    private Button btnLogin;
    private EditText etEmailMobile, etPassword;
    /**
     * userName and password are filled from the fields on each login tap and then read by
     * isValidFields, which takes no arguments, so they must be assigned first.
     */
    private String userName;
    private String password;
    private LinearLayout lnLayoutSignup;
    private String tipValue;
    /**
     * "5" means passenger and "6" means driver. It is set in onCreate before initUI because
     * showRolewiseView dereferences it, and it decides where the login and pending-payment
     * callbacks send the user.
     */
    private String userRole;
    private String sessionKey;
    private String userId;
    private String firstName;
    private String lastName;
    private String email;
    private String mobile;
    private String photoUrl;
    private ScrollView svMain;
    private UserModel userModel;
    /**
     * phoneCode first holds the spinner's code from the login tap and is then overwritten with the
     * server's code in LoginApiCallResult. creditCardNo only changes when the response carries
     * card details, so otherwise it keeps its earlier value, which is null at first.
     */
    private String creditCardNo, notificationSent, phoneCode;
    private Spinner spnCountryId;
    private boolean isPlusEntered=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // the role of this login, from the chooser's button: "6" for a driver, else "5"
        userRole = "Driver Login".equals(getIntent().getStringExtra("LOGIN_TYPE")) ? "6" : "5";
        // initUI has to run before setCountryCodeToSpinner, which reads the activity and
        // appPreferenceManager fields that initUI assigns.
        initUI();
        setCountryCodeToSpinner();
        setStatusBar();
        showRolewiseView();
    }

    @Override
    protected void onResume() {
        // This screen is taken out before clearActivityStack runs and added back afterwards, so
        // the clear does not act on it and it stays in the stack.
        ApplicationController.getActivityStack().remove(this);
        clearActivityStack();
        ApplicationController.getActivityStack().add(this);
        // Job flags and the badge count are reset so a later login never starts with the previous
        // session's job state.
        ApplicationController.IS_JOB_ACCEPTED = false;
        ApplicationController.IS_JOB_STARTED = false;
        ApplicationController.BADGE_COUNT = 0;

        //Stop LocationTracker Service
        Intent intentLocationTrackerService = new Intent(getApplicationContext(), LocationTracker.class);
        stopService(intentLocationTrackerService);

        //Stop Badge Count Service
        Intent intentBadgeCountService = new Intent(getApplicationContext(), BadgeCountService.class);
        stopService(intentBadgeCountService);

        //Disconnect Socket
        SocketHelper.getInstance(getApplicationContext()).dissconnectSocket();

        // Cancels every notification this app has posted, including any left from the earlier
        // session.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();

        //Clear All previous Histories
        DbHelper.init(getApplicationContext());
        TourDetailModel.clearHistoryTable();

        // The current tour id is read after the history table is cleared; when a tour is stored
        // its data is deleted, and a null id means there is nothing to delete.
        String tourId = TourDetailModel.getCurrentTourId();

        if (tourId != null) {
            TourDetailModel.deleteTourData(tourId);
        }


        //clear all previous notifications
        NotificationModel.clearNotificationTable();
        super.onResume();
    }

    @Override
    public void initUI() {
        super.initUI();
        activity = this;
        lnLayoutSignup = findViewById(R.id.ln_layout_signup);
        txtSignup = findViewById(R.id.txt_signup);
        txtForgotPassword = findViewById(R.id.txt_forgot_password);
        txtDriverHeader = findViewById(R.id.txt_driver_header);
        btnLogin = findViewById(R.id.btn_login);
        etEmailMobile = findViewById(R.id.et_email_mobile);
        etPassword = findViewById(R.id.et_password);
        svMain = findViewById(R.id.sv_main);
        spnCountryId = findViewById(R.id.spn_country_id);
        etPassword.setText("");
        // Created here, before checkLanguageMode and showRolewiseView; showRolewiseView writes the
        // role into it.
        appPreferenceManager = new AppPreferenceManager(activity);
        checkLanguageMode();
        setTypface();
        setListeners();
        showRolewiseView();
        adjustCountryCodeHeight();
    }

    //function to check select language is arabic or not
    private void checkLanguageMode() {
        // Only an Arabic locale whose layout is really right-to-left, on KitKat or later, gets a
        // right-to-left password field with a plain-text input type; PasswordTextChangeListener
        // switches it to the password variation once something is typed. A non-Arabic locale
        // forces left-to-right, and Arabic with a left-to-right layout is left unchanged.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isRTL(getApplicationContext())) {
                etPassword.setTextDirection(TextView.TEXT_DIRECTION_RTL);
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
        } else
            etPassword.setTextDirection(TextView.TEXT_DIRECTION_LTR);
    }

    private void setTypface() {
        etEmailMobile.setTypeface(typefaceRegular);
        etPassword.setTypeface(typefaceRegular);
        // The three text links and the header use the regular face with a bold style rather than a
        // separate bold face.
        txtForgotPassword.setTypeface(typefaceRegular, Typeface.BOLD);
        btnLogin.setTypeface(typefaceSemiBold);
        txtSignup.setTypeface(typefaceRegular, Typeface.BOLD);
        txtDriverHeader.setTypeface(typefaceRegular, Typeface.BOLD);
    }

    private void setListeners() {
        txtSignup.setOnClickListener(new SignUpOnClickListener());
        btnLogin.setOnClickListener(new LoginOnClickListener());
        txtForgotPassword.setOnClickListener(new ForgotPasswordOnClickListener());
        etEmailMobile.addTextChangedListener(new EmailMobileTextWatcher());
        etEmailMobile.setOnEditorActionListener(new EmailMobileEditorActionListener());
        etPassword.addTextChangedListener(new PasswordTextChangeListener());
    }

    /**
     * Returns true only when the username is a valid email or a long enough mobile number and the
     * password is non-empty and of valid length. Each failure shows exactly one toast and returns
     * false.
     */
    private boolean isValidFields() {
        boolean isValid = false;
        ValidationRule validationRule = new ValidationRule();

        // A null or empty username stops at msg_email_id before the password is looked at.
        if (userName != null && !userName.equalsIgnoreCase("")) {
            //Check e-mail id is in correct format.
            if (!(ValidationRule.isPhoneNumber(userName))) {
                if (!validationRule.isValidEmail(userName)) {
                    displayToastMessage(activity.getResources().getString(R.string.invalid_email));
                    etEmailMobile.requestFocus();
                    return false;
                }
            } else {
                if (ValidationRule.isPhoneNumber(userName)) {
                    // Mobile numbers need at least 7 characters: a 6-digit entry that
                    // isPhoneNumber accepts gets invalid_mobile, while a 7-digit one goes on to
                    // the password checks.
                    if (userName.length() < 7) {
                        displayToastMessage(activity.getResources().getString(R.string.invalid_mobile));
                        etEmailMobile.requestFocus();
                        return false;
                    }
                }
            }

            if (password != null && !password.equalsIgnoreCase("")) {
                //Check password length.
                if (!validationRule.isPasswordLengthValid(password)) {
                    displayToastMessage(activity.getResources().getString(R.string.invalid_credentials));
                } else {
                    isValid = true;
                }
            } else {
                displayToastMessage(activity.getResources().getString(R.string.msg_password));
            }
        } else {
            displayToastMessage(activity.getResources().getString(R.string.msg_email_id));
        }
        return isValid;
    }

    /**
     * The dialog is made cancelable or not only after show. Its DialogDelegate hides the keyboard
     * when the dialog reports back.
     */
    private void showDialog(String msg, String screenTag, boolean state) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), msg, screenTag, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(state);
    }

    private void setCountryCodeToSpinner() {
        // Fallback code, kept whenever the saved settings cannot be read.
        String countryCode = "+255";
        try {
            // Any exception from reading or parsing the stored settings is swallowed and leaves
            // the fallback in place.
            countryCode = (CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCountryCode());
        } catch (Exception e) {

        }

        String[] countryCodeArray = activity.getResources().getStringArray(R.array.array_country_code);
        // In an Arabic locale the adapter gets the list from getCountryListInArabic in place of
        // the resource array.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")){
            countryCodeArray = CommonUtils.getInstance().getCountryListInArabic(countryCodeArray);
        }
        LoginCountryCodeAdapter adapter = new LoginCountryCodeAdapter(activity,countryCodeArray);
        spnCountryId.setAdapter(adapter);
        // Preselects the entry that getCountryCodePosition finds for the settings' code, so a user
        // who never opens the spinner logs in with that code.
        spnCountryId.setSelection(CommonUtils.getInstance().getCountryCodePosition(countryCode, activity));
    }

    /**
     * A driver sees the driver header and loses the sign-up link, since only passengers sign up
     * here. Either way the role is written to preferences before any login call.
     */
    private void showRolewiseView() {
        if (userRole.equals("6")) {
            txtDriverHeader.setVisibility(View.VISIBLE);
            lnLayoutSignup.setVisibility(View.GONE);
            appPreferenceManager.setUserRole("6");
        } else {
            appPreferenceManager.setUserRole("5");
        }
    }

    private void adjustCountryCodeHeight() {
        // Reads the Spinner's private popup by reflection and caps the drop-down at 800 raw
        // pixels, not dp. Any of the caught failures, such as the field not being found or the
        // popup not being a ListPopupWindow, is ignored, and the drop-down keeps its default
        // height.
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spnCountryId);
            // Set popupWindow height to 800px
            popupWindow.setHeight(800);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
        }
    }

    /**
     * Hands the whole unparsed response string to the next screen under
     * PENDING_PAYMENT_RESPONSE_DETAILS.
     */
    private void goToPendingPayment(String pendingPaymentResponseDetailsString) {
        Bundle bundle = new Bundle();
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", pendingPaymentResponseDetailsString);
        switchToActivity(activity, PendingPaymentActivity.class, bundle);
    }

    /**
     * Called from LoginApiCallResult for passengers when CCAvenue is the provider, after the
     * session data is stored. The task is passed to its own execute, and
     * PendingPaymentApiCallResult handles the reply.
     */
    public void callPendingPaymentApiTask() {
        ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getPendingPaymentApiTask(activity, new LoginActivity.PendingPaymentApiCallResult());
        pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
        pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
    }

    /**
     * Compares the current configuration's layout direction, so it follows the locale's direction
     * rather than the language code alone. Callers check for KitKat first.
     */
    public static boolean isRTL(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }


    /**
     * The DirectPayOnline counterpart of callPendingPaymentApiTask, answered by
     * DirectPayOnlinePendingPaymentApiCallResult.
     */
    public void callDirectPayOnlinePendingPaymentApiTask() {
        ApiCallAsyncTask pendingPaymentApiCallAsyncTask = AsyncTaskForRequest.getDirectPayOnlinePendingPaymentApiTask(activity, new LoginActivity.DirectPayOnlinePendingPaymentApiCallResult());
        pendingPaymentApiCallAsyncTask.setProgressBarVisible(true);
        pendingPaymentApiCallAsyncTask.execute(pendingPaymentApiCallAsyncTask);
    }

    private void goToDirectPayOnlinePendingPayment(String pendingPaymentResponseDetailsString) {
        Bundle bundle = new Bundle();
        bundle.putString("PENDING_PAYMENT_RESPONSE_DETAILS", pendingPaymentResponseDetailsString);
        switchToActivity(activity, DirectPayOnlinePendingPaymentActivity.class, bundle);
    }


    /**
     * Decides whether a passenger who has just logged in still owes a payment: a real tour id
     * leads to PendingPaymentActivity, otherwise the user goes to the role's menu.
     */
    private class PendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String response) {
            // An HTML page in place of the expected payload is treated as a server failure, and
            // the user stays on the login screen.
            if (response.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                PendingPaymentResponseModel pendingPaymentResponseDetailsModel = responseParser.getPendingPaymentResponseModel(response);
                // The reply must carry both the pending-payment details and the CCAvenue details,
                // or it counts as a failure.
                if (pendingPaymentResponseDetailsModel == null || pendingPaymentResponseDetailsModel.getPendingPaymentDetails() == null
                        || pendingPaymentResponseDetailsModel.getCcAvenueDetails() == null) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else if (TextUtils.isEmpty(pendingPaymentResponseDetailsModel.getPendingPaymentDetails().getTourId()) || pendingPaymentResponseDetailsModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {
                    if (userRole.equalsIgnoreCase("5")) {
                        // Same stack reset as in onResume, so the menu opens with only this screen
                        // beneath it.
                        ApplicationController.getActivityStack().remove(activity);
                        clearActivityStack();
                        ApplicationController.getActivityStack().add(activity);
                        switchToActivity(activity, PassengerMenuActivity.class, null);
                    } else if (userRole.equalsIgnoreCase("6")) {
                        ApplicationController.getActivityStack().remove(activity);
                        clearActivityStack();
                        ApplicationController.getActivityStack().add(activity);
                        switchToActivity(activity, DriverMenuActivity.class, null);
                    }
                } else {
                    // The raw response is forwarded, not the parsed model.
                    goToPendingPayment(response);
                }
            }
        }
    }

    /**
     * Routes exactly like PendingPaymentApiCallResult, except that the parsed model needs only its
     * pending-payment details and no CCAvenue details.
     */
    private class DirectPayOnlinePendingPaymentApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String response) {
            if (response.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
            } else {
                DirectPayOnlinePendingPaymentResponseModel pendingPaymentResponseDetailsModel = responseParser.getDirectPayOnlinePendingPaymentResponseModel(response);
                if (pendingPaymentResponseDetailsModel == null || pendingPaymentResponseDetailsModel.getPendingPaymentDetails() == null) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else if (TextUtils.isEmpty(pendingPaymentResponseDetailsModel.getPendingPaymentDetails().getTourId()) || pendingPaymentResponseDetailsModel.getPendingPaymentDetails().getTourId().trim().equals("-1")) {
                    if (userRole.equalsIgnoreCase("5")) {
                        ApplicationController.getActivityStack().remove(activity);
                        clearActivityStack();
                        ApplicationController.getActivityStack().add(activity);
                        switchToActivity(activity, PassengerMenuActivity.class, null);
                    } else if (userRole.equalsIgnoreCase("6")) {
                        ApplicationController.getActivityStack().remove(activity);
                        clearActivityStack();
                        ApplicationController.getActivityStack().add(activity);
                        switchToActivity(activity, DriverMenuActivity.class, null);
                    }
                } else {
                    goToDirectPayOnlinePendingPayment(response);
                }
            }
        }
    }

    /**
     * Handles the login reply. It stores the user, then chooses in turn between phone
     * verification, a pending-payment check and the role's menu.
     */
    private class LoginApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String response) {
            Logger.debug("Login Response received");
            hideKeyboard(etEmailMobile);
            // The parser's error-display settings are set before getUserModel, so the parse below
            // runs with them.
            responseParser.setToShowErrorDialog(false);
            responseParser.setToShowErrorToast(true);
            responseParser.setToNoShowErrorToast(false);
            userModel = responseParser.getUserModel(response);
            // A null model ends here, and the user stays on the login screen.
            if (userModel != null) {
                sessionKey = userModel.getApiSessionKey();
                userId = userModel.getUserId();
                firstName = userModel.getFirstName();
                lastName = userModel.getLastName();
                mobile = userModel.getPhoneNo();
                email = userModel.getEmail();
                phoneCode = userModel.getPhoneNoCode();
                photoUrl = userModel.getPhotoUrl();
                notificationSent = userModel.getNotificationStatus();
                tipValue = userModel.getTip();
                CardDetailsModel cardDetailsModel = userModel.getCreditCardDetails();
                // Without card details, creditCardNo keeps its previous value and is still saved
                // below.
                if (cardDetailsModel != null) {
                    creditCardNo = cardDetailsModel.getCardNumber();
                }
                userModel.setPhoneNo(mobile);
                userModel.setPhoneNoCode(phoneCode);
                // The whole model is stored as Gson JSON alongside the separate preference fields.
                appPreferenceManager.setUserData(new Gson().toJson(userModel));
                appPreferenceManager.setSessionKey(sessionKey);
                // Saves the role this screen was opened for, which pairs the session key with that
                // role.
                appPreferenceManager.setUserRole(userRole);
                appPreferenceManager.setUserId(userId);
                appPreferenceManager.setFirstName(firstName);
                appPreferenceManager.setLastName(lastName);
                appPreferenceManager.setEmail(email);
                appPreferenceManager.setMobile(mobile);
                appPreferenceManager.setPhoneCode(phoneCode);
                appPreferenceManager.setCreditCardNo(creditCardNo);
                appPreferenceManager.setNotificationSent(notificationSent);
                appPreferenceManager.setTipValue(tipValue);
                appPreferenceManager.setDriverOnDutyStatus(userModel.getOnDuty());
                // isVerified can be null, and null is handled like a verified user.
                if (userModel != null && userModel.isVerified() != null) {
                    if (!userModel.isVerified()) {
                        Bundle bundle = new Bundle();
                        // Tells the verification screen which role logged in: true for "5", false
                        // for "6".
                        bundle.putBoolean("IS_PASSENGER", userRole.equalsIgnoreCase("5"));
                        switchToActivity(activity, PhoneVerificationActivity.class, bundle);
                        // Returns before any payment check or menu switch, so an unverified user
                        // never reaches the menus from here.
                        return;
                    }
                }

                // For passengers the configured payment provider picks the pending-payment call;
                // with neither provider they go straight to the menu.
                if (userRole.equalsIgnoreCase("5")) {
                    if (PaymentGatewayUtils.isCCAvenueAsPaymentProvider(activity)) {
                        callPendingPaymentApiTask();
                    } else if (PaymentGatewayUtils.isDirectPayOnlineAsPaymentProvider(activity)) {
                        callDirectPayOnlinePendingPaymentApiTask();
                    } else {
                        switchToActivity(activity, PassengerMenuActivity.class, null);
                    }
                } else if (userRole.equalsIgnoreCase("6")) {
                    switchToActivity(activity, DriverMenuActivity.class, null);
                }
            }
        }
    }

    public class LoginOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // The username is trimmed, but the password is taken exactly as typed, spaces
            // included.
            userName = etEmailMobile.getText().toString().trim();
            password = etPassword.getText().toString();
            // The spinner's selection is read even while the spinner is hidden, but below it is
            // only sent for phone numbers.
            phoneCode = spnCountryId.getSelectedItem().toString();
            // Both values go through getNumberInEnglish before validation, so validation and the
            // request see the converted text.
            phoneCode = ApplicationController.getNumberInEnglish(phoneCode);
            userName = ApplicationController.getNumberInEnglish(userName);
            if (isValidFields()) {
                LoginRequestModel loginRequestModel = new LoginRequestModel();
                // The email field carries the username whether it is an email address or a mobile
                // number.
                loginRequestModel.setEmail(userName);
                loginRequestModel.setPassword(password);
                loginRequestModel.setRoleId(userRole);
                // The phone code is sent only when the username is a phone number; otherwise an
                // empty string is sent.
                if (ValidationRule.isPhoneNumber(userName)) {
                    loginRequestModel.setPhoneNoCode(phoneCode);
                }else {
                    loginRequestModel.setPhoneNoCode("");
                }
                apiCallAsyncTask = AsyncTaskForRequest.getLoginApiTask(loginRequestModel, activity, new LoginApiCallResult());
                apiCallAsyncTask.execute(apiCallAsyncTask);
            }
        }
    }

    /**
     * Ignores the message it receives and only hides the keyboard, using the login button as the
     * anchor view.
     */
    public class DialogDelegate implements CommunicationInterface {
        public void setCommunication(String msg) {
            hideKeyboard(btnLogin);
        }
    }

    public class SignUpOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reachable only where the sign-up link is visible, which excludes driver logins.
            goToActivity(activity, SignUpActivity.class, null);
        }
    }

    private class ForgotPasswordOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            goToActivity(activity, ForgotPasswordActivity.class, null);
        }
    }

    /**
     * Used together with checkLanguageMode: in right-to-left layouts the empty field uses plain
     * text, and it switches to the password variation once it holds text.
     */
    private class PasswordTextChangeListener implements TextWatcher {

        /**
         * Stops the input type from being reset on every keystroke; it goes back to false when the
         * field is emptied.
         */
        boolean inputTypeChanged;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Outside a right-to-left layout, or before KitKat, this watcher does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isRTL(getApplicationContext())) {
                if (s.length() > 0) {
                    if (!inputTypeChanged) {
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        // The cursor is put back at the end after the input type changes, so
                        // typing carries on after the first character.
                        etPassword.setSelection(s.length());
                        inputTypeChanged = true;
                    }
                } else {
                    // An empty field returns to plain text so that the next first character
                    // triggers the switch again.
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    inputTypeChanged = false;
                }
            }
        }
    }


    /**
     * Shows the country-code spinner only while the text looks like a phone number, and gives the
     * field a matching background.
     */
    private class EmailMobileTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Null or empty text hides the spinner and restores the plain background.
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                if (ValidationRule.isPhoneNumber(s.toString())) {
                    // Outside Arabic the background is right-rounded; in Arabic it is
                    // left-rounded, mirroring the layout.
                    if (!Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
                        spnCountryId.setVisibility(View.VISIBLE);
                        etEmailMobile.setBackgroundResource(R.drawable.bg_right_rounded);
                    } else {
                        spnCountryId.setVisibility(View.VISIBLE);
                        etEmailMobile.setBackgroundResource(R.drawable.bg_left_rounded);
                    }
                } else {
                    // Text that is not a phone number, such as an email address, hides the
                    // spinner.
                    spnCountryId.setVisibility(View.GONE);
                    etEmailMobile.setBackgroundResource(R.drawable.bg_edittext);
                }
            }
            else {
                spnCountryId.setVisibility(View.GONE);
                etEmailMobile.setBackgroundResource(R.drawable.bg_edittext);
            }

        }
    }

    private class EmailMobileEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // Returning true consumes the Done action, so Android's default handling for it does
            // not run; every other action returns false and keeps its default handling.
            if (i == EditorInfo.IME_ACTION_DONE) {
                return true;
            }
            return false;
        }
    }
}
