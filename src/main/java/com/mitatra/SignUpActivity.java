/*
 * Collects a new passenger's details, checks them, optionally uploads a cropped profile photo,
 * then sends the sign-up request and stores the returned user in preferences. A sign-up tap runs
 * validationsForSigningUp; if a photo path is set, uploadProfileImage runs first and its result
 * callback calls signUp(true), otherwise signUp(false) runs at once. The photo path runs picker
 * dialog, permission check, camera or gallery, onActivityResult, sendToCropper, crop result, and
 * then setProfileImagePath. A card added in AddStripeCardActivity comes back as JSON, replaces
 * cardDetailsModel and is sent with the sign-up request. SignUpApiCallResult saves the user fields
 * and opens phone verification or the passenger menu.
 */
package com.mitatra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mitatra.adapter.CountryCodeAdapter;
import com.mitatra.application.ApplicationController;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.fileupload.FileUploadApiDelegate;
import com.mitatra.fileupload.ProfileImageUploadAsyncTask;
import com.mitatra.model.CardDetailsModel;
import com.mitatra.model.ClientTokenModelResponse;
import com.mitatra.model.UserModel;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.passenger.AddStripeCardActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.permissions.PermissionDialog;
import com.mitatra.permissions.PermissionUtil;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.AlertDialogMessage;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.ImageUtils;
import com.mitatra.utils.Logger;
import com.mitatra.utils.NetworkUtils;
import com.mitatra.utils.ValidationRule;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * This class is used to create UI for sign up screen.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SignUpActivity extends AbstractFragmentActivity implements AppConstants,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the camera
     * code also becomes part of the temp image file name.
     */
    private static final int REQUEST_PROFILE_PIC_CAMERA = 1001;
    private static final int REQUEST_PROFILE_PIC_GALLERY = 1002;
    /**
     * Used both when launching the cropper in sendToCropper and when matching its result, so the
     * two must stay the same value.
     */
    private static final int REQUEST_PROFILE_PIC_CROP = 203;
    private static final int BRAIN_TREE_GATEWAY_REQUEST_CODE = 8976;
    private TextView txtPrivacyTerms, txtCardNumber;
    private PermissionUtil permissionUtil;
    private PermissionDialog permissionDialog;
    /**
     * Holds the request code of the last camera or gallery pick, so onRequestPermissionsResult can
     * resume that pick once permission is granted.
     */
    private int cameraCode;
    private int galleryCode;
    private SimpleDraweeView imgProfilePic;
    private ImageView imgPickPicture, imgPickPictureEdit, imgIconConfirmPassword;
    private EditText etReferralCode, etFirstName, etLastName,
            etEmail, etMobile, etPassword, etConfirmPassword;
    private Spinner spnCountryId;
    private Activity activity;
    /**
     * Target the camera app writes into; it is set before the camera launches, read back in
     * onActivityResult, and kept across activity recreation through the saved instance state.
     */
    private Uri cameraImageUri;
    private Uri profileGalleryUri;
    /**
     * firstName, lastName, email, mobile, password, countryCode and phoneNumber are filled by
     * validationsForSigningUp and read by signUp; SignUpApiCallResult later overwrites several of
     * them with the server's values.
     */
    private String countryCode, phoneNumber, spannableFirstString, spannableSecondString,
            spannableThirdString, spannableForthString, spannableCompleteString, userRole,
            firstName, lastName, email, mobile, password, nonce, cardType, cardNumber, creditCardNo,
            cardCVV, cardExpirationDate, resultDisplayStr = "", notificationSent, tipValue,
            sessionKey, userId, profileImagePath, profileImageUrl;
    private UserModel userModel;
    private CardDetailsModel cardDetailsModel;
    private ClientTokenModelResponse clientTokenModelResponse;
    private Button btnChangeCard, btnSignUp, btnAddCard;
    /**
     * Permission request codes given to PermissionUtil and switched on in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 102;
    public static final int PERMISSION_REQUEST_STORAGE = 109;
    private RelativeLayout rltLayoutCardDetails;
    private NumberFormat formatter;
    /**
     * Two upload task objects: the one built with only the activity is used just to show and
     * dismiss the progress dialog, the other performs the upload and reports to
     * ProfileImageUploadResult.
     */
    private ProfileImageUploadAsyncTask fileUploadAsyncTaskLoader, fileUploadAsyncTask;
    private ApiCallAsyncTask apiCallAsyncTask, tokenApiCallAsyncTask;
    private ProgressDialog progressDialog;

    /**
     * This calls when sSign up screen is create.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // cardDetailsModel starts empty here, so signUp sends an empty card model unless an added
        // card replaces it. permissionUtil must exist before any picker option is tapped.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        formatter = ApplicationController.getNumberFormatter();
        cardDetailsModel = new CardDetailsModel();
        permissionUtil = new PermissionUtil();
        // Finds views, styles them, wires listeners and fills the country spinner.
        initUI();
        setStatusBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * This method initialize UI components, set translation and typeface to the ui components.
     */
    @Override
    public void initUI() {
        // The inherited txtHeader, ibtnRight and txtNotificationCount are used only after this
        // call.
        super.initUI();
        // Must be set before spannableStringBuilderForPrivacyTerms, which reads resources through
        // activity.
        activity = SignUpActivity.this;
        txtHeader.setText(activity.getResources().getString(R.string.registration));
        ibtnRight.setVisibility(View.INVISIBLE);
        txtPrivacyTerms = (TextView) findViewById(R.id.txt_privacy_terms);
        // Needs txtPrivacyTerms found just above, because it sets the styled text and movement
        // method on it.
        spannableStringBuilderForPrivacyTerms();
        btnSignUp = (Button) findViewById(R.id.btn_signup_profile);
        etReferralCode = (EditText) findViewById(R.id.et_referral);
        spnCountryId = (Spinner) findViewById(R.id.spn_country_id);
        etFirstName = (EditText) findViewById(R.id.et_firstname);
        etLastName = (EditText) findViewById(R.id.et_lastname);
        etEmail = (EditText) findViewById(R.id.et_email_profile);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etPassword = (EditText) findViewById(R.id.et_password_profile);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_profile);
        btnAddCard = (Button) findViewById(R.id.btn_add_card);
        imgIconConfirmPassword = (ImageView) findViewById(R.id.img_icon_confirm_profile);
        rltLayoutCardDetails = (RelativeLayout) findViewById(R.id.rlt_layout_cardetails);
        txtNotificationCount.setVisibility(View.INVISIBLE);
        rltLayoutCardDetails = (RelativeLayout) findViewById(R.id.rlt_added_card);
        btnChangeCard = (Button) findViewById(R.id.btn_change_card);
        txtCardNumber = (TextView) findViewById(R.id.txt_card_no);
        // The added-card panel stays hidden until a card comes back as ADD_CARD_RESULT.
        rltLayoutCardDetails.setVisibility(View.GONE);
        imgProfilePic = (SimpleDraweeView) findViewById(R.id.img_profile_pic);
        imgPickPicture = (ImageView) findViewById(R.id.img_pick_picture);
        imgPickPictureEdit = (ImageView) findViewById(R.id.img_pick_picture_edit);
        /* Set Typeface to ui components.*/
        btnSignUp.setTypeface(typefaceSemiBold);
        // Runs after the password fields are found, because it changes their text direction and
        // input type.
        checkLanguageMode();
        setTypeFace();
        setListeners();
        setCountryCodeToSpinner();
    }

    /*Check current language mode.*/
    private void checkLanguageMode() {
        // Only when the device language is Arabic, the API is KitKat or newer and the layout is
        // right-to-left, both password fields become RTL plain text; the password watchers switch
        // them to password input once text is typed. Any other language forces both to LTR.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                if (isRTL(getApplicationContext())) {
                    etPassword.setTextDirection(View.TEXT_DIRECTION_RTL);
                    etConfirmPassword.setTextDirection(View.TEXT_DIRECTION_RTL);
                    etPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
                    etConfirmPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
                }
            }
        } else {
            etPassword.setTextDirection(View.TEXT_DIRECTION_LTR);
            etConfirmPassword.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
    }

    /**
     * True when the context's current configuration lays views out right to left.
     */
    public static boolean isRTL(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /* Set all listeners.*/
    private void setListeners() {
        // etPassword gets PasswordTextWatcher and PasswordTextChangeListener, and
        // etConfirmPassword gets PasswordTextWatcher and ConfirmPasswordTextChangeListener. The
        // match icon is refreshed whichever field changes. All three picture views open the same
        // picker dialog.
        btnSignUp.setOnClickListener(new SignUpOnClickListener());
        etConfirmPassword.addTextChangedListener(new PasswordTextWatcher());
        etPassword.addTextChangedListener(new PasswordTextWatcher());
        btnAddCard.setOnClickListener(new AddOrChangeCardDetailsListener());
        btnChangeCard.setOnClickListener(new AddOrChangeCardDetailsListener());
        imgProfilePic.setOnClickListener(new UploadProfileImageOnClickListener());
        imgPickPicture.setOnClickListener(new UploadProfileImageOnClickListener());
        imgPickPictureEdit.setOnClickListener(new UploadProfileImageOnClickListener());
        etPassword.addTextChangedListener(new PasswordTextChangeListener());
        etConfirmPassword.addTextChangedListener(new ConfirmPasswordTextChangeListener());
        etMobile.addTextChangedListener(new MobileNumberTextWatcher());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; a cancelled camera, gallery, crop, keypad or card screen
        // leaves every field as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The camera wrote into cameraImageUri through EXTRA_OUTPUT, so the returned
                // intent is not read.
                case REQUEST_PROFILE_PIC_CAMERA: {
                    sendToCropper(cameraImageUri, "profile_image");
                    break;
                }

                case REQUEST_PROFILE_PIC_GALLERY: {
                    // The gallery returns the chosen image's URI in the intent data.
                    profileGalleryUri = data.getData();
                    sendToCropper(profileGalleryUri, "profile_image");
                    break;
                }
                // The crop output is a file URI, so getPath gives a local file path. If the result
                // has no URI, the camera URI is used instead; if neither yields a path, the
                // picture is left unchanged.
                case REQUEST_PROFILE_PIC_CROP: {
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    Uri profileImageUri = (result.getUri());
                    if (profileImageUri == null) {
                        profileImageUri = cameraImageUri;
                    }
                    if (profileImageUri != null && !TextUtils.isEmpty(profileImageUri.getPath())) {
                        setProfileImagePath(profileImageUri.getPath());
                    }
                    break;
                }
                // Setting the text fires MobileNumberTextWatcher, so leading zeros from the keypad
                // are removed as well.
                case CUSTOM_KEYBOARD_NUMBER_INPUT:
                    etMobile.setText((data != null && data.getStringExtra("PHONE_NUMBER") != null) ? data.getStringExtra("PHONE_NUMBER") : "");
                    break;
                // The card screen returns its card as a JSON extra, which the inherited gson
                // parses. The masked number is shown and the add button is swapped for the
                // change-card panel.
                case ADD_CARD_RESULT: {
                    if (data != null && data.hasExtra("cardDetailsJson")) {
                        String cardJson = data.getStringExtra("cardDetailsJson");
                        cardDetailsModel = gson.fromJson(cardJson, CardDetailsModel.class);
                        txtCardNumber.setText(cardDetailsModel.getCardNumber());
                        rltLayoutCardDetails.setVisibility(View.VISIBLE);
                        btnAddCard.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }
    }

    private void setTypeFace() {
        Typeface myriadProRegular = createTypeFace("Roboto-Regular.ttf");
        etFirstName.setTypeface(myriadProRegular);
        etLastName.setTypeface(myriadProRegular);
        etEmail.setTypeface(myriadProRegular);
        etMobile.setTypeface(myriadProRegular);
        etPassword.setTypeface(myriadProRegular);
        txtPrivacyTerms.setTypeface(myriadProRegular);
    }

    /**
     * Builds "intro \nPrivacy and Terms" and finds each link range with indexOf on the whole
     * string. For example, with intro "A", privacy "P", joiner "and" and terms "T", the text is "A
     * \nP and T". The privacy span is [3,4), up to where " and " starts, and the terms span is
     * [9,10), to the end. indexOf returns the first match, so a privacy or joiner text that also
     * occurs earlier in the intro would shift the ranges.
     */
    private void spannableStringBuilderForPrivacyTerms() {
        spannableFirstString = activity.getResources().getString(R.string.sign_up_screen_privacy_policy) + " \n";
        spannableSecondString = activity.getResources().getString(R.string.privacy_policy);
        spannableThirdString = " " + activity.getResources().getString(R.string.and) + " ";
        spannableForthString = activity.getResources().getString(R.string.terms_condition);
        spannableCompleteString = spannableFirstString + spannableSecondString + spannableThirdString + spannableForthString;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(spannableCompleteString);
        stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), spannableCompleteString.indexOf(spannableSecondString), spannableCompleteString.indexOf(spannableThirdString), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_secondary_color)), spannableCompleteString.indexOf(spannableSecondString), spannableCompleteString.indexOf(spannableThirdString), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), spannableCompleteString.indexOf(spannableForthString), spannableCompleteString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_secondary_color)), spannableCompleteString.indexOf(spannableForthString), spannableCompleteString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan privacyClickableSpan = new TermsAndPrivacyClickableSpan(true);
        stringBuilder.setSpan(privacyClickableSpan, spannableCompleteString.indexOf(spannableSecondString), spannableCompleteString.indexOf(spannableThirdString), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan termsClickableSpan = new TermsAndPrivacyClickableSpan(false);
        stringBuilder.setSpan(termsClickableSpan, spannableCompleteString.indexOf(spannableForthString), spannableCompleteString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        txtPrivacyTerms.setText(stringBuilder);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        txtPrivacyTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void goToUrl(String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    /**
     * Get formatted card no, only last numbers.
     */
    private void getFormattedCardNo() {
        // Keeps only the last two characters behind a fixed mask. For example, "4242424242424242"
        // becomes "xxxx xxxx xxxx 42". A null number or one shorter than two characters is left
        // unchanged.
        if (cardNumber != null) {
            if (cardNumber.length() >= 2) {
                cardNumber = "xxxx xxxx xxxx " + cardNumber.substring(cardNumber.length() - 2, cardNumber.length());
            }
        }
    }

    /**
     * This method gets all the data from ui components and validates them.
     *
     * @return true if all the validations settled.
     */
    private boolean validationsForSigningUp() {
        // Checks run in form order and stop at the first failure, which shows one dialog and
        // returns false. Names and email are trimmed; the password and confirmation are compared
        // untrimmed, so their spaces count.
        boolean status = false;
        firstName = etFirstName.getText().toString().trim();
        lastName = etLastName.getText().toString().trim();
        email = etEmail.getText().toString().trim();
        mobile = etMobile.getText().toString().trim();
        password = etPassword.getText().toString();

        // Collapses runs of spaces inside the name. replace works on non-overlapping pairs, so
        // several passes may be needed. For example, "Ann   Marie" becomes "Ann  Marie" and then
        // "Ann Marie".
        while (firstName.contains("  ")) {
            firstName = firstName.replace("  ", " ");
        }

        while (lastName.contains("  ")) {
            lastName = lastName.replace("  ", " ");
        }

        ValidationRule validationRule = new ValidationRule();
        AlertDialogMessage alertDialogMessage = new AlertDialogMessage();

        if (firstName.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(R.string.msg_first_name), "", true);
        } else if (!validationRule.isValidFullName(firstName)) {
            showDialog(activity.getResources().getString(R.string.invalid_first_name), "", true);
        } else if (lastName.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(R.string.msg_last_name), "", true);
        } else if (!validationRule.isValidFullName(lastName)) {
            showDialog(activity.getResources().getString(R.string.invalid_last_name), "", true);
        } else if (email.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(R.string.msg_email), "", true);
        } else if (!TextUtils.isEmpty(email) && !validationRule.isValidEmail(email)) {
            showDialog(activity.getResources().getString(R.string.invalid_email), "", true);
        } else if (!TextUtils.isEmpty(email) && email.contains(" ")) {
            showDialog(activity.getResources().getString(R.string.invalid_email), "", true);
        } else if (mobile.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(R.string.msg_mobile), "", true);
        } else if (mobile.length() < 7) {
            showDialog(activity.getResources().getString(R.string.invalid_mobile), "", true);
        } else if (password.equalsIgnoreCase("")) {
            showDialog(activity.getResources().getString(R.string.msg_password), "", true);
        } else if (!validationRule.isPasswordLengthValid(password)) {
            showDialog(activity.getResources().getString(R.string.invalid_password_lenght), "", true);
        } else {
            String confirmPassword = etConfirmPassword.getText().toString();
            if (confirmPassword.equalsIgnoreCase("")) {
                showDialog(activity.getResources().getString(R.string.msg_confirm_password), "", true);
            } else if (!password.equals(confirmPassword)) {
                showDialog(activity.getResources().getString(R.string.invalid_confirm_password), "", true);
            } else {
                status = true;
                // The country code is the selected spinner item's toString(), and phoneNumber
                // keeps the mobile for signUp.
                countryCode = spnCountryId.getSelectedItem().toString();
                phoneNumber = mobile;
            }

        }
        return status;
    }

    /**
     * Get uri for the given temp image file name, used for camera picture storing purpose.
     */
    private Uri getTempUri(String temp) {
        Uri imgUri;
        // Below Nougat a plain file URI is given to the camera; from Nougat on, the URI comes from
        // ImageUtils.getFileUriForNougat instead.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            imgUri = Uri.fromFile(getTempFile(temp));
        } else {
            imgUri = ImageUtils.getFileUriForNougat(activity, getTempFile(temp));
        }
        return imgUri;
    }

    /**
     * Returns a temporary file with the given name in the cache directory,
     * or null if external storage is not mounted.
     */
    private File getTempFile(String temp) {
        File f = null;
        // Returns null when external storage is not mounted. Otherwise it uses the external cache,
        // falling back to the internal cache when getExternalCacheDir() is null.
        if (isSDCARDMounted()) {

            if (getExternalCacheDir() != null) {
                f = new File(getExternalCacheDir(), temp);
            } else {
                f = new File(getCacheDir(), temp);
            }
            try {
                // createNewFile returns false when the file already exists, so a fixed name
                // reuses, and later overwrites, the same file.
                if (f.createNewFile()) {
                    Log.i("File", "File created successfully");
                }
            } catch (IOException e) {
            }

        }
        return f;
    }

    /**
     * Returns whether the SDCARD is mounted with READ/WRITE permissions.
     */
    private boolean isSDCARDMounted() {
        // A read-only mount reports a different state than MEDIA_MOUNTED, so it counts as not
        // mounted.
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /* displays list of country codes and selects the default country code from the app settings.*/
    private void setCountryCodeToSpinner() {
        // The default code comes from the app settings stored in preferences, parsed by
        // CommonUtils.
        String defaultCountryCode = CommonUtils.getSettingsApiModel(new AppPreferenceManager(activity)
                .getAppSettingsData()).getCountryCode();
        String[] countryList = activity.getResources().getStringArray(R.array.array_country_code);
        // For Arabic, the country list is converted by CommonUtils before being shown.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
            countryList = CommonUtils.getInstance().getCountryListInArabic(countryList);
        }
        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(activity,
                countryList);
        spnCountryId.setAdapter(countryCodeAdapter);
        // With no stored default, a fixed code string is selected instead.
        if (!TextUtils.isEmpty(defaultCountryCode)) {
            spnCountryId.setSelection(CommonUtils.getInstance().getCountryCodePosition(defaultCountryCode, activity));
        } else {
            spnCountryId.setSelection(CommonUtils.getInstance().getCountryCodePosition("+255", activity));
        }
    }

    /* Show alert dialog.*/
    private void showDialog(String message, String action, boolean cancelable) {
        // The dialog has a single OK button, and DialogDelegate ignores its callback, so it only
        // informs; cancelable is applied after show().
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
                activity.getResources().getString(R.string.ok), message, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(cancelable);
    }

    /* This will upload profile image to server.*/
    private void uploadProfileImage() {
        // Does nothing for a null path, so no sign-up request would follow; the sign-up click
        // listener calls this only for a non-empty path.
        if (profileImagePath != null) {
            fileUploadAsyncTaskLoader = new ProfileImageUploadAsyncTask(activity);
            fileUploadAsyncTask = new ProfileImageUploadAsyncTask(new ProfileImageUploadResult(),
                    null);
            Logger.debug("ProfileImagePath" + profileImagePath);
            // The local file goes as a multipart part named "fileName" to the server base plus the
            // user-image upload path.
            fileUploadAsyncTask.addFilePart("fileName", profileImagePath);
            fileUploadAsyncTask.setFileUploadUrl(AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.USER_IMAGE_UPLOAD);
            fileUploadAsyncTask.setActivity(activity);
            fileUploadAsyncTaskLoader.initProgressDialog(true);
            fileUploadAsyncTaskLoader.showDialog();
            // The sign-up request is not sent here; ProfileImageUploadResult calls signUp(true)
            // once a URL comes back.
            fileUploadAsyncTask.execute(fileUploadAsyncTask);
        }
    }

    /**
     * Stores the profile image path and shows the image, or the placeholder if the path is empty.
     *
     * @param profileImagePath , path of profile image.
     */
    public void setProfileImagePath(String profileImagePath) {
        // Passing an empty string clears the picture and shows the placeholder.
        this.profileImagePath = profileImagePath;
        if (!TextUtils.isEmpty(profileImagePath)) {
            // The crop always writes to the same "profile_image" temp file, so Fresco's cached
            // copy for that path is dropped first; otherwise an older crop could be shown.
            ImageUtils.removeCacheForFrescoLib(profileImagePath, activity);
            ImageUtils.setPlaceHolderFresco(imgProfilePic);
            imgProfilePic.setImageURI(ImageUtils.setImageUriLocalStorage(profileImagePath, activity));
        } else {
            imgProfilePic.setImageResource(R.drawable.img_profile_pic);
        }
        // Switches between the add and edit picture icons to match the new path.
        manageProfileEditStatus();
    }

    /* This method is used to show common dialog to choose image either from gallery or camera.*/
    public void showImagePickerDialog(final int cameraRequestCode, final int galleryRequestCode,
                                      final String type, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String[] items;
        // A third "remove" option appears only when a picture is set; the option indices handled
        // in onClick must follow this item order.
        if (isProfilePicEdit()) {
            builder.setTitle(activity.getString(R.string.image_upload_edit_title));
            items = new String[]{activity.getString(R.string.pick_from_camera),
                    activity.getString(R.string.pick_from_gallery), activity.getString(R.string.remove_profile_image)};
        } else {
            builder.setTitle(activity.getString(R.string.image_upload_title));
            items = new String[]{activity.getString(R.string.pick_from_camera),
                    activity.getString(R.string.pick_from_gallery)};
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Saved before any permission request, so the permission result can start
                        // the same camera pick.
                        cameraCode = cameraRequestCode;
                        Logger.debug("Camera is clicked");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // From Marshmallow on, a missing permission is requested through
                            // PermissionUtil and the pick continues in onRequestPermissionsResult.
                            // Older versions grant permissions at install, so the pick starts
                            // directly.
                            if (ContextCompat.checkSelfPermission(activity
                                    , permissionUtil.getPermissionName(PERMISSION_REQUEST_CAMERA)) != PackageManager.PERMISSION_GRANTED) {
                                permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_CAMERA), PERMISSION_REQUEST_CAMERA);
                            } else {
                                takeProfilePictureFromCamera(cameraRequestCode, activity);
                            }
                        } else {
                            takeProfilePictureFromCamera(cameraRequestCode, activity);
                        }
                        break;
                    case 1:
                        // Saved for the same reason as cameraCode, so a granted storage permission
                        // resumes the gallery pick.
                        galleryCode = galleryRequestCode;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
                                permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_STORAGE), PERMISSION_REQUEST_STORAGE);
                            } else {
                                takePictureFromGallery(galleryRequestCode, activity);
                            }
                        } else {
                            takePictureFromGallery(galleryRequestCode, activity);
                        }
                        Logger.debug("Gallery is clicked");
                        break;
                    case 2:
                        removeProfilePic();
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Take profile picture from camera with temporary name.
     */
    private void takeProfilePictureFromCamera(int requestCode, Activity activity) {
        Intent cameraIntent = new Intent();
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The temp file name derives from the request code; for example, 1001 gives
        // "1001_jat_camera.jpeg".
        String imageFileName = getCameraImageName(requestCode);
        cameraImageUri = getTempUri(imageFileName);
        // With EXTRA_OUTPUT the camera saves the full image to this URI, which onActivityResult
        // then sends to the cropper.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(cameraIntent, requestCode);
    }

    /**
     * Get name of image for camera capture action.
     */
    private String getCameraImageName(int requestCode) {
        String imageFileName = "";
        imageFileName = requestCode + "_jat_camera.jpeg";
        return imageFileName;
    }

    /**
     * Take picture from gallery with temporary name.
     */
    private void takePictureFromGallery(int requestCode, Activity activity) {
        Intent intent = new Intent();
        // ACTION_GET_CONTENT for any image type, wrapped in a chooser; the picked URI comes back
        // as the intent data.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
    }

    /**
     * This method is used for cropping the image selected.
     */
    public void sendToCropper(Uri uri, String imageName) {
        // A null source URI starts no crop, and the picture stays unchanged.
        if (uri != null) {
            // Crops to a fixed square and writes a JPEG at quality 50 to the temp file named by
            // imageName; a file URI, since the crop result is read back as a file path.
            Intent cropIntent = CropImage.activity(uri).setAspectRatio(1, 1).setFixAspectRatio(true).setGuidelines(CropImageView.Guidelines.ON).setActivityTitle("Cropper")
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG).setOutputCompressQuality(50).setOutputUri(Uri.fromFile(getTempFile(imageName))).getIntent(activity);
            startActivityForResult(cropIntent, REQUEST_PROFILE_PIC_CROP);
        }
    }

    private void manageProfileEditStatus() {
        // The edit icon shows when a path is set and the add icon when it is empty.
        if (isProfilePicEdit()) {
            imgPickPicture.setVisibility(View.GONE);
            imgPickPictureEdit.setVisibility(View.VISIBLE);
        } else {
            imgPickPicture.setVisibility(View.VISIBLE);
            imgPickPictureEdit.setVisibility(View.GONE);
        }
    }

    private boolean isProfilePicEdit() {
        return !TextUtils.isEmpty(profileImagePath);
    }

    private void removeProfilePic() {
        // The local cropped file is deleted before the path is cleared, while profileImagePath
        // still points to it.
        if (!TextUtils.isEmpty(profileImagePath)) {
            /* Delete the local image file.*/
            deleteProfilePic();
        }
        manageProfileEditStatus();
        // Clearing the path shows the placeholder and switches back to the add icon.
        setProfileImagePath("");
    }

    private void deleteProfilePic() {
        // profileImagePath is the local path of the cropped file.
        File file = new File(profileImagePath);
        boolean deleteSuccessful = file.delete();
        if (deleteSuccessful) {
        } else {
        }
    }

    /**
     * This method is used to hit sign up Api Web service.
     *
     * @param isUploadProfileImage true if the profile image upload already shows a progress dialog.
     */
    private void signUp(boolean isUploadProfileImage) {
        try {
            // mobile is taken from phoneNumber, and both it and the country code pass through
            // getNumberInEnglish before being sent.
            mobile = phoneNumber;
            countryCode = ApplicationController.getNumberInEnglish(countryCode);
            mobile = ApplicationController.getNumberInEnglish(mobile);
            UserModel userModel = new UserModel();
            userModel.setFirstName(firstName);
            userModel.setLastName(lastName);
            userModel.setEmail(email);
            userModel.setPhoneNo(mobile);
            userModel.setPhoneNoCode(countryCode);
            userModel.setPassword(password);
            // profileImageUrl stays null when no photo was uploaded.
            userModel.setPhotoUrl(profileImageUrl);
            // A blank referral code is sent as an empty string.
            if (etReferralCode.getText() != null && etReferralCode.getText().toString().trim().length() > 0) {
                userModel.setReferralCode(etReferralCode.getText().toString().trim());
            } else {
                userModel.setReferralCode("");
            }
            userModel.setPhoneNo(mobile);
            userModel.setPhoneNoCode(countryCode);
            // The card-available flag comes from stored preferences, not from whether a card was
            // added on this screen.
            if (appPreferenceManager.getIsCardAvailable()) {
                userModel.setCardAvailable(true);
            } else {
                userModel.setCardAvailable(false);
            }
            // Either the empty model from onCreate or the card returned from
            // AddStripeCardActivity.
            userModel.setCreditCardDetails(cardDetailsModel);
            apiCallAsyncTask = AsyncTaskForRequest.getSignUpApiTask(userModel, activity, new SignUpApiCallResult());
            // After an upload, that upload's progress dialog is still showing, so no second one is
            // shown; SignUpApiCallResult dismisses it on success.
            if (!isUploadProfileImage) {
                apiCallAsyncTask.setProgressBarMessage(activity.getResources().getString(R.string.register_wait));
                apiCallAsyncTask.setProgressBarCancellable(false);
                apiCallAsyncTask.setProgressBarVisible(true);
            } else {
                apiCallAsyncTask.setProgressBarVisible(false);
            }
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }catch (Exception e){

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The activity can be destroyed while the camera app is open. Without this, cameraImageUri
        // would be null on return and no crop would start.
        if (cameraImageUri != null) {
            outState.putString("cameraImageUri", cameraImageUri.toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target saved above, before onActivityResult reads it.
        if (savedInstanceState.containsKey("cameraImageUri")) {
            cameraImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
        }
    }

    public class UploadProfileImageOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The picker's type argument "profile" is not read by showImagePickerDialog.
            showImagePickerDialog(REQUEST_PROFILE_PIC_CAMERA, REQUEST_PROFILE_PIC_GALLERY, "profile", activity);
        }
    }

    private class ProfileImageUploadResult implements FileUploadApiDelegate {

        @Override
        public void preExecute() {

        }

        @Override
        public void publishProgress(Integer[] values) {
        }

        @Override
        public void postExecute(String result) {
            // A response containing the HTML page header counts as a failed upload: a toast is
            // shown and the dialog is dismissed. Any other text is parsed for the image URL.
            if (result != null) {
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                    if (fileUploadAsyncTaskLoader != null) {
                        fileUploadAsyncTaskLoader.dismissProgressDailog();
                    }
                } else {
                    if (fileUploadAsyncTaskLoader != null) {
                        fileUploadAsyncTaskLoader.dismissProgressDailog();
                    }
                    profileImageUrl = responseParser.getUserImageUploadResponseModel(result);
                    // Sign-up continues only when an image URL was parsed.
                    if (!TextUtils.isEmpty(profileImageUrl)) {
                        signUp(true);
                    }
                }
            }
        }

        @Override
        public void onError(String error) {
            // Closes the upload progress dialog after a failed upload.
            fileUploadAsyncTaskLoader.dismissProgressDailog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        /* An interrupted permission request delivers empty results.*/
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA: {
                // Granted: the pick resumes with the request code stored when the option was
                // tapped.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeProfilePictureFromCamera(cameraCode, activity);
                } else {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            // A true rationale means the user denied without choosing "don't ask
                            // again", so permission is asked again. Otherwise the dialog offering
                            // app settings is shown.
                            if (shouldShowRequestPermissionRationale(permissions[0])) {
                                permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_CAMERA), PERMISSION_REQUEST_CAMERA);
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) if (!shouldShowRequestPermissionRationale(permissions[0])) {
                                    showPermissionDialog(activity.getResources().getString(R.string.camera_permission));
                                }
                            }
                        }
                    }
                }
                break;
            }
            case PERMISSION_REQUEST_STORAGE: {
                // Same handling as the camera case, for storage and the gallery pick.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePictureFromGallery(galleryCode, activity);
                } else {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(permissions[0])) {
                                permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(PERMISSION_REQUEST_STORAGE), PERMISSION_REQUEST_STORAGE);
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) if (!shouldShowRequestPermissionRationale(permissions[0])) {
                                    showPermissionDialog(activity.getResources().getString(R.string.storage_permission));
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * This method will show dialog box.
     */
    private void showPermissionDialog(String permissionMessage) {
        // Allow opens this app's settings page, and Cancel closes the activity stack.
        permissionDialog = new PermissionDialog(activity, permissionMessage, new AllowClickListener(), new CancelClickListener());
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                // finishAffinity() closes this activity and any below it in the task with the same
                // affinity.
                finishAffinity();
            }
        }
    }

    private class AllowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
                // Sends the user to app settings, where the permission can be granted by hand.
                goToSettings();
            }
        }
    }

    private void goToSettings() {
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" URI points the settings screen at this app. The flags keep it in its own
        // task, out of history and out of recents.
        settingsIntent.setData(Uri.parse("package:" + activity.getPackageName()));
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(settingsIntent);
    }


    @Override
    protected void onResume() {
        // Because the touch listener removes itself on use, it is installed again on every resume,
        // including the return from the keypad screen.
        super.onResume();
        // touching the mobile field opens the in-app keypad (the listener removes itself on use)
        etMobile.setOnTouchListener(new MobileFieldTouchListener());
    }

    public class DialogDelegate implements CommunicationInterface {

        /**
         * Dialog responses are ignored, so the info dialogs only inform.
         */
        @Override
        public void setCommunication(String response) {

        }
    }

    private class SignUpOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Checks the network before validating. With a photo set, sign-up waits for the
            // upload; otherwise it runs at once with its own progress dialog.
            if (NetworkUtils.getInstance().isNetworkAvailable(activity)) {
                if (validationsForSigningUp()) {
                    if (!TextUtils.isEmpty(profileImagePath)) {
                        uploadProfileImage();
                    } else {
                        signUp(false);
                    }
                }
            } else {
                Toast.makeText(activity, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class AddOrChangeCardDetailsListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The card screen reports back under ADD_CARD_RESULT with a "cardDetailsJson" extra,
            // handled in onActivityResult.
            Intent intent = new Intent(activity, AddStripeCardActivity.class);
            // sign-up has no fare estimate to give the key, so the booking screens' placeholder key is passed
            intent.putExtra("STRIPE_PUBLISHABLE_KEY", "pk_test_YOUR_PUBLISHABLE_KEY");
            startActivityForResult(intent, ADD_CARD_RESULT);
        }
    }


    /**
     * One class serves both links; the flag picks which SCREEN_NAME is sent to
     * TermsOfServiceActivity.
     */
    private class TermsAndPrivacyClickableSpan extends ClickableSpan {
        private boolean isPrivacyPolicy;

        public TermsAndPrivacyClickableSpan(boolean isPrivacyPolicy) {
            this.isPrivacyPolicy = isPrivacyPolicy;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // linkColor is set before super.updateDrawState, which uses it for the link text.
            ds.linkColor = getResources().getColor(R.color.app_color);
            super.updateDrawState(ds);
        }

        @Override
        public void onClick(View widget) {
            Bundle bundle = new Bundle();
            if (isPrivacyPolicy) {
                bundle.putString("SCREEN_NAME", "PRIVACY_POLICY");
            } else {
                bundle.putString("SCREEN_NAME", "TERMS_AND_CONDITION");
            }
            goToActivity(activity, TermsOfServiceActivity.class, bundle);
        }
    }

    /**
     * This callback is used to get sign-up api response.
     */
    private class SignUpApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String response) {
            // If the response does not parse to a user, nothing further happens.
            userModel = responseParser.getUserModel(response);
            if (userModel != null) {
                // Closes the dialog left up by a photo upload, if one is still showing.
                if (fileUploadAsyncTaskLoader != null && fileUploadAsyncTaskLoader.isProgressDialogVisible()) {
                    fileUploadAsyncTaskLoader.dismissProgressDailog();
                }
                appPreferenceManager.setUserData(response);
                Logger.debug("Login Response received");
                sessionKey = userModel.getApiSessionKey();
                // The role is the fixed literal "5", not taken from the response. The IS_PASSENGER
                // check below compares with the same literal, so that flag is always true.
                userRole = "5";
                userId = userModel.getUserId();
                firstName = userModel.getFirstName();
                lastName = userModel.getLastName();
                email = userModel.getEmail();
                mobile = userModel.getPhoneNo();
                profileImageUrl = userModel.getPhotoUrl();
                notificationSent = userModel.getNotificationStatus();
                tipValue = userModel.getTip();
                CardDetailsModel cardDetailsModel = userModel.getCreditCardDetails();
                if (cardDetailsModel != null) {
                    creditCardNo = cardDetailsModel.getCardNumber();
                }
                userModel.setPhoneNo(mobile);
                // The card number is stored only when the response carries one; otherwise an empty
                // string is stored.
                if (cardDetailsModel != null && cardDetailsModel.getCardNumber() != null) {
                    userModel.setCreditCardDetails(cardDetailsModel);
                    appPreferenceManager.setCreditCardNo(cardDetailsModel.getCardNumber());
                } else {
                    appPreferenceManager.setCreditCardNo("");
                }
                appPreferenceManager.setUserData(response);
                appPreferenceManager.setSessionKey(sessionKey);
                appPreferenceManager.setUserRole(userRole);
                appPreferenceManager.setUserId(userId);
                appPreferenceManager.setFirstName(firstName);
                appPreferenceManager.setLastName(lastName);
                appPreferenceManager.setEmail(email);
                appPreferenceManager.setMobile(mobile);
                appPreferenceManager.setNotificationSent(notificationSent);
                appPreferenceManager.setTipValue(tipValue);
                // Phone verification opens only when isVerified() is explicitly false; a null
                // value goes to the passenger menu.
                if (userModel != null && userModel.isVerified() != null && !userModel.isVerified()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_PASSENGER", (userRole.equalsIgnoreCase("5")) ? true : false);
                    switchToActivity(activity, PhoneVerificationActivity.class, bundle);
                } else {
                    switchToActivity(activity, PassengerMenuActivity.class, null);
                }

            }
        }
    }

    private class MobileNumberTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Setting the text fires this watcher again, so each leading zero is stripped in turn;
            // for example, "007" becomes "07" and then "7".
            if (etMobile.getText().toString().startsWith("0")) {
                etMobile.setText(etMobile.getText().delete(0, 1));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class ConfirmPasswordTextChangeListener implements TextWatcher {
        /**
         * Remembers whether the confirmation field was already switched to password input, so the
         * switch happens once per non-empty stretch and not on every keystroke.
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

            // Only in RTL layouts on KitKat and newer. The first character switches the field to
            // password input and moves the cursor to the end. Clearing it restores plain text and
            // resets the flag.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                if (isRTL(getApplicationContext())) {
                    if (s.length() > 0) {
                        if(!inputTypeChanged) {
                            etConfirmPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            etConfirmPassword.setSelection(s.length());
                            inputTypeChanged = true;
                        }

                    } else {
                        etConfirmPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
                        inputTypeChanged = false;
                    }
                }
            }
        }
    }

    private class MobileFieldTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Removes itself first, so a single gesture opens the keypad once. Returning false
            // lets the EditText still receive the touch. The current number goes to the keypad,
            // and the result comes back as CUSTOM_KEYBOARD_NUMBER_INPUT.
            etMobile.setOnTouchListener(null);
            Intent intent = new Intent(activity, CustomNumericKeyboardActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("PHONE_NUMBER", etMobile.getText().toString());
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, CUSTOM_KEYBOARD_NUMBER_INPUT);
            return false;
        }
    }

    private class PasswordTextChangeListener implements TextWatcher {
        /**
         * Same one-time switch flag as the confirmation watcher, for the password field.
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
            // Mirrors the confirmation watcher for etPassword: password input and cursor at the
            // end on the first character, plain text again when the field is emptied.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                if (isRTL(getApplicationContext())) {
                    if (s.length() > 0) {
                        if(!inputTypeChanged) {
                            etPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            etPassword.setSelection(s.length());
                            inputTypeChanged = true;
                        }
                    } else {
                        etPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
                        inputTypeChanged = false;
                    }
                }
            }
        }
    }

    private class PasswordTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Registered on both password fields. When both are non-empty, the check icon shows on
            // the confirmation field if they match exactly and is cleared if not. While either
            // field is empty, the icon is left as it was.
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                String newPassword = etPassword.getText().toString();
                String confirmNewPassword = etConfirmPassword.getText().toString();
                if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmNewPassword)) {
                    if (newPassword.equals(confirmNewPassword)) {
                        etConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.done_material, 0);
                    } else {
                        etConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            }
        }
    }
}
