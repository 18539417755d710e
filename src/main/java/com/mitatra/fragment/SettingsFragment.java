/*
 * Lets the signed-in passenger or driver edit their account from one screen. onCreateView takes
 * the role from the host activity, initView wires every control, and showUserData fills them from
 * the stored user JSON and preferences. Each change goes to the server through an
 * AsyncTaskForRequest task. Its delegate updates preferences only when the parser returns a
 * success or user model, and redraws views only while the fragment is added. A new photo goes from
 * camera or gallery to the cropper, then to an upload, and the returned path is saved by the same
 * edit-profile call as the text fields.
 */
package com.mitatra.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.mitatra.ContactSupportActivity;
import com.mitatra.HelpActivity;
import com.mitatra.LoginChooserActivity;
import com.mitatra.R;
import com.mitatra.TermsOfServiceActivity;
import com.mitatra.adapter.LanguageSelectionAdapter;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.ChangePasswordDialog;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.dialogs.CommonMessageDialog;
import com.mitatra.driver.DriverMenuActivity;
import com.mitatra.fileupload.FileUploadApiDelegate;
import com.mitatra.fileupload.ProfileImageUploadAsyncTask;
import com.mitatra.fragment.passenger.PassengerMenuListFragment;
import com.mitatra.model.LanguageSelectedModel;
import com.mitatra.model.MessageModel;
import com.mitatra.model.UserModel;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.ImageUtils;
import com.mitatra.utils.Logger;
import com.mitatra.utils.ValidationRule;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Settings of the passenger and driver menus: the profile (name, e-mail, photo), push
 * notifications, the default tip (passengers), the language, the password, help, support, the
 * legal pages and logging out.
 */
public class SettingsFragment extends AbstractFragment {

    /**
     * Request codes that onActivityResult tells apart; the crop code is the one passed with the
     * cropper intent, so all three must stay distinct.
     */
    private static final int REQUEST_PROFILE_PIC_CAMERA = 1001;
    private static final int REQUEST_PROFILE_PIC_GALLERY = 1002;
    private static final int REQUEST_PROFILE_PIC_CROP = 203;
    /**
     * Permission answers arrive through onRequestPermissionsResult, a callback separate from
     * activity results.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 102;
    /**
     * Tag given to the logout confirmation dialog; LogoutDialogDelegate starts the logout call
     * only when the dialog reports this same string back.
     */
    private static final String LOGOUT = "LOGOUT";

    /**
     * Captured in onCreateView; all dialogs, tasks and intents use it, so no listener may run
     * before the view is created.
     */
    private Activity activity;
    /**
     * True only when hosted by DriverMenuActivity; it selects the driver edit-profile call, hides
     * the tip row and is passed to the help screen.
     */
    private boolean isDriver;
    /**
     * Working copy of the stored user, edited in place before edit-profile and photo calls and
     * reloaded from preferences by showUserData.
     */
    private UserModel userModel;
    private SimpleDraweeView imgProfilePic;
    private EditText etFirstName, etLastName, etEmail, etTip;
    private TextView txtPhone, txtLanguage;
    private Switch switchPushNotification;
    /**
     * One shared instance, so it can be detached and reattached around programmatic setChecked
     * calls.
     */
    private PushNotificationCheckedListener pushNotificationCheckedListener;
    /**
     * Held so that a successful password change can close the dialog that started it.
     */
    private ChangePasswordDialog changePasswordDialog;
    /**
     * Only shows and dismisses the upload progress dialog; the upload itself runs on a separate
     * instance.
     */
    private ProfileImageUploadAsyncTask fileUploadAsyncTaskLoader;
    /**
     * File URI the camera writes into; onActivityResult reads the photo from here instead of from
     * the result intent.
     */
    private Uri cameraImageUri;
    /**
     * Built in initView; an index into this list is the stored language position, so the order of
     * entries matters.
     */
    private List<LanguageSelectedModel> languages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, null);
        activity = getActivity();
        // The role comes from the host activity type, not from the stored user.
        isDriver = activity instanceof DriverMenuActivity;
        // initView must run first, because showUserData reads the views and the languages list
        // that it creates.
        initView(view);
        setHeaderTypeface();
        showUserData();
        return view;
    }

    private void initView(View view) {
        // Lets the base class bind shared views such as txtHeader before they are used below.
        super.initUI(view);
        txtHeader.setText(getString(R.string.menu_settings));
        imgProfilePic = (SimpleDraweeView) view.findViewById(R.id.img_profile_pic);
        etFirstName = (EditText) view.findViewById(R.id.et_first_name);
        etLastName = (EditText) view.findViewById(R.id.et_last_name);
        etEmail = (EditText) view.findViewById(R.id.et_email);
        etTip = (EditText) view.findViewById(R.id.et_tip);
        txtPhone = (TextView) view.findViewById(R.id.txt_phone);
        txtLanguage = (TextView) view.findViewById(R.id.txt_language);
        switchPushNotification = (Switch) view.findViewById(R.id.switch_push_notification);
        // Created before showUserData so the same listener can be reattached after the first
        // setChecked.
        pushNotificationCheckedListener = new PushNotificationCheckedListener();

        // The tip is what a passenger adds to a fare; drivers have none
        view.findViewById(R.id.ll_tip).setVisibility(isDriver ? View.GONE : View.VISIBLE);

        imgProfilePic.setOnClickListener(new ProfilePictureClickListener());
        view.findViewById(R.id.btn_update_profile).setOnClickListener(new UpdateProfileClickListener());
        view.findViewById(R.id.btn_set_tip).setOnClickListener(new SetTipClickListener());
        txtLanguage.setOnClickListener(new LanguageClickListener());
        view.findViewById(R.id.txt_change_password).setOnClickListener(new ChangePasswordClickListener());
        view.findViewById(R.id.txt_help).setOnClickListener(new HelpClickListener());
        view.findViewById(R.id.txt_contact_support).setOnClickListener(new ContactSupportClickListener());
        // Each legal row uses this listener class; the string given becomes the SCREEN_NAME extra
        // for TermsOfServiceActivity.
        view.findViewById(R.id.txt_terms).setOnClickListener(new LegalPageClickListener("TERMS_AND_CONDITION"));
        view.findViewById(R.id.txt_privacy_policy).setOnClickListener(new LegalPageClickListener("PRIVACY_POLICY"));
        view.findViewById(R.id.txt_about_us).setOnClickListener(new LegalPageClickListener("ABOUT_US"));
        view.findViewById(R.id.txt_refund_policy).setOnClickListener(new LegalPageClickListener("REFUND_POLICY"));
        ((Button) view.findViewById(R.id.btn_logout)).setOnClickListener(new LogoutClickListener());

        // The languages the server answers in (Config.SUPPORTED_LANGUAGE: en, sw)
        languages = new ArrayList<>();
        // The order fixes positions: English is 0, the fallback of getLanguagePosition, and
        // Swahili is 1.
        languages.add(new LanguageSelectedModel(getString(R.string.language_english), 0, "en"));
        languages.add(new LanguageSelectedModel(getString(R.string.language_swahili), 0, "sw"));
    }

    /**
     * Fills the screen from the stored user and preferences.
     */
    private void showUserData() {
        // If parsing yields null, an empty UserModel is used, so the reads below need no null
        // check on the model; its getters may still return null.
        userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
        if (userModel == null) {
            userModel = new UserModel();
        }
        etFirstName.setText(userModel.getFirstName());
        etLastName.setText(userModel.getLastName());
        etEmail.setText(userModel.getEmail());
        // A missing code or number becomes empty; for example, code 44 with number 5550 gives "44
        // 5550", and no code gives just "5550".
        String phoneCode = userModel.getPhoneNoCode() != null ? userModel.getPhoneNoCode() + " " : "";
        String phone = userModel.getPhoneNo() != null ? userModel.getPhoneNo() : "";
        txtPhone.setText(getString(R.string.label_mobile) + ": " + phoneCode + phone);
        showProfilePicture();

        // Detached so that showing the stored state does not fire a push-notification API call,
        // then reattached.
        switchPushNotification.setOnCheckedChangeListener(null);
        // Anything but a case-insensitive "true", null included, shows the switch off.
        switchPushNotification.setChecked("true".equalsIgnoreCase(appPreferenceManager.getNotificationSent()));
        switchPushNotification.setOnCheckedChangeListener(pushNotificationCheckedListener);

        etTip.setText(appPreferenceManager.getTipValue());
        // The label shows the resolved language even when none is stored; for example, with no
        // stored position on a Swahili device this gives position 1.
        int languagePosition = getLanguagePosition();
        txtLanguage.setText(getString(R.string.language_value, languages.get(languagePosition).getLanguageName()));
    }

    private void showProfilePicture() {
        // A null or empty path shows the bundled image; otherwise the stored relative path is
        // appended to the server base address and project name.
        if (!TextUtils.isEmpty(userModel.getPhotoUrl())) {
            ImageUtils.setPlaceHolderFresco(imgProfilePic);
            imgProfilePic.setImageURI(ImageUtils.setImageUriNetworkUrl(AbstractApiModel.SERVER_BASE_IP
                    + AbstractApiModel.SERVER_BASE_PROJECT_NAME + userModel.getPhotoUrl()));
        } else {
            imgProfilePic.setImageResource(R.drawable.img_profile_pic);
        }
    }

    /**
     * Refreshes the name and photo in the side menu.
     */
    private void refreshMenuProfile() {
        // Drivers keep the profile header in their activity. Passengers keep it in the fragment in
        // R.id.menu_frame, which is updated only if it is present and of that type.
        if (activity instanceof DriverMenuActivity) {
            ((DriverMenuActivity) activity).setProfileData();
        } else if (getFragmentManager() != null) {
            Fragment menuFragment = getFragmentManager().findFragmentById(R.id.menu_frame);
            if (menuFragment instanceof PassengerMenuListFragment) {
                ((PassengerMenuListFragment) menuFragment).setProfileData();
            }
        }
    }

    private void showInfoDialog(String message) {
        // The delegate does nothing, so the dialog only informs the user.
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, getString(R.string.ok), message, "",
                new EmptyDialogDelegate());
        commonInfoDialog.show();
        // Made cancelable after showing, so the back key can close it.
        commonInfoDialog.setCancelable(true);
    }

    /**
     * No-op callback for dialogs whose answer needs no action.
     */
    private class EmptyDialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String msg) {
        }
    }

    // ---- Profile ----

    private class UpdateProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Validation stops at the first failing field, each with its own message; for example,
            // an empty first name is reported even when the e-mail is also invalid.
            hideKeyboard(v);
            String firstName = etFirstName.getText().toString().trim();
            String lastName = etLastName.getText().toString().trim();
            String email = etEmail.getText().toString().trim();
            if (TextUtils.isEmpty(firstName)) {
                showInfoDialog(getString(R.string.msg_first_name));
            } else if (TextUtils.isEmpty(lastName)) {
                showInfoDialog(getString(R.string.msg_last_name));
            } else if (TextUtils.isEmpty(email)) {
                showInfoDialog(getString(R.string.msg_email));
            } else if (!new ValidationRule().isValidEmail(email)) {
                showInfoDialog(getString(R.string.invalid_email));
            } else {
                // The shared userModel changes only after every check passes, so a rejected form
                // leaves it untouched.
                userModel.setFirstName(firstName);
                userModel.setLastName(lastName);
                userModel.setEmail(email);
                callEditProfileApi();
            }
        }
    }

    /**
     * Sends userModel, as edited, with the builder of the user's role.
     */
    private void callEditProfileApi() {
        // Also called after a photo upload, so it sends the whole userModel, photo path included.
        ApiCallAsyncTask apiCallAsyncTask;
        if (isDriver) {
            apiCallAsyncTask = AsyncTaskForRequest.getDriverEditProfileApiTask(userModel, activity, new EditProfileApiResult());
        } else {
            apiCallAsyncTask = AsyncTaskForRequest.getEditProfileApiTask(userModel, activity, new EditProfileApiResult());
            // Only the passenger task gets the save-in-progress message.
            apiCallAsyncTask.setProgressBarMessage(activity.getString(R.string.save_wait));
        }
        // The task is passed to its own execute as the single parameter, as with every API task in
        // this fragment.
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * The answer is the updated user, stored like the menu's user details.
     */
    private class EditProfileApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // A null parse counts as failure. On success the raw JSON is stored whole, so
            // showUserData can read it back with Gson.
            UserModel updatedUser = responseParser.getUserModel(result);
            if (updatedUser != null) {
                appPreferenceManager.setUserData(result);
                // Name and e-mail are also stored as separate preferences, besides the JSON.
                appPreferenceManager.setFirstName(updatedUser.getFirstName());
                appPreferenceManager.setLastName(updatedUser.getLastName());
                appPreferenceManager.setEmail(updatedUser.getEmail());
                // Runs even when the fragment is gone, since the menu belongs to the activity; the
                // redraw and toast need the fragment attached.
                refreshMenuProfile();
                if (isAdded()) {
                    showUserData();
                    displayToastMessage(getString(R.string.profile_updated));
                }
            } else if (isAdded()) {
                // The edit was refused: show the stored profile again
                showUserData();
            }
        }
    }

    // ---- Profile photo ----

    private class ProfilePictureClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A stored photo adds a third "remove" item, so index 2 exists only in that case and
            // PictureSourceClickListener reads it as removal.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String[] items;
            if (!TextUtils.isEmpty(userModel.getPhotoUrl())) {
                builder.setTitle(getString(R.string.image_upload_edit_title));
                items = new String[]{getString(R.string.pick_from_camera), getString(R.string.pick_from_gallery),
                        getString(R.string.remove_profile_image)};
            } else {
                builder.setTitle(getString(R.string.image_upload_title));
                items = new String[]{getString(R.string.pick_from_camera), getString(R.string.pick_from_gallery)};
            }
            builder.setItems(items, new PictureSourceClickListener());
            builder.create().show();
        }
    }

    private class PictureSourceClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Index 0 is the camera, 1 the gallery and anything else removal, matching the item
            // order built above.
            if (which == 0) {
                // Below Android M the camera permission is granted at install, so only newer
                // versions ask at runtime; the answer comes back in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // The fragment's own requestPermissions routes the answer to this fragment's
                    // onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
                } else {
                    takePictureFromCamera();
                }
            } else if (which == 1) {
                // Any image type from any content provider; the returned URI is cropped before
                // use.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_from_gallery)),
                        REQUEST_PROFILE_PIC_GALLERY);
            } else {
                // Removal needs no picture; on success only the photo path is cleared locally.
                ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.removeProfileImageApiCallAsyncTask(activity,
                        new RemoveProfileImageApiResult());
                apiCallAsyncTask.execute(apiCallAsyncTask);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result from an interrupted request, does nothing.
        if (requestCode == PERMISSION_REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePictureFromCamera();
        }
    }

    // The camera app writes the photo into a file of the app's cache
    private void takePictureFromCamera() {
        // A fixed name, so each capture overwrites the one before; the request code only forms
        // part of the file name.
        File imageFile = new File(activity.getCacheDir(), REQUEST_PROFILE_PIC_CAMERA + "_jat_camera.jpeg");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            cameraImageUri = Uri.fromFile(imageFile);
        } else {
            cameraImageUri = ImageUtils.getFileUriForNougat(activity, imageFile);
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        // Lets the camera app write into the URI it is given.
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(cameraIntent, REQUEST_PROFILE_PIC_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result of any request is ignored and nothing changes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The camera's result intent is not read; the photo is taken from cameraImageUri, set in
        // takePictureFromCamera.
        if (requestCode == REQUEST_PROFILE_PIC_CAMERA) {
            sendToCropper(cameraImageUri);
        } else if (requestCode == REQUEST_PROFILE_PIC_GALLERY && data != null) {
            // A gallery result carries the picked URI in the intent data.
            sendToCropper(data.getData());
        } else if (requestCode == REQUEST_PROFILE_PIC_CROP) {
            // The cropper's own result parser gives the output URI; only its file path is passed
            // on for upload.
            Uri croppedUri = CropImage.getActivityResult(data).getUri();
            if (croppedUri != null && !TextUtils.isEmpty(croppedUri.getPath())) {
                uploadProfileImage(croppedUri.getPath());
            }
        }
    }

    /**
     * Crops the picture to a square JPEG written into the app's cache.
     */
    private void sendToCropper(Uri uri) {
        // A null source, such as a gallery result without a data URI, starts no crop.
        if (uri != null) {
            // Each crop overwrites the same cache file, which is uploaded right after.
            Uri outputUri = Uri.fromFile(new File(activity.getCacheDir(), "profile_image.jpeg"));
            // Square crop with guidelines, saved as JPEG at quality 50 of 100.
            Intent cropIntent = CropImage.activity(uri).setAspectRatio(1, 1).setFixAspectRatio(true)
                    .setGuidelines(CropImageView.Guidelines.ON).setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setOutputCompressQuality(50).setOutputUri(outputUri).getIntent(activity);
            startActivityForResult(cropIntent, REQUEST_PROFILE_PIC_CROP);
        }
    }

    /**
     * Uploads the photo as sign-up does; the returned path then goes into the profile.
     */
    private void uploadProfileImage(String profileImagePath) {
        // Two task objects: this one, built from the activity, only carries the progress dialog;
        // the one below, given the result delegate, does the upload.
        fileUploadAsyncTaskLoader = new ProfileImageUploadAsyncTask(activity);
        ProfileImageUploadAsyncTask fileUploadAsyncTask = new ProfileImageUploadAsyncTask(new ProfileImageUploadResult(), null);
        // The cropped file is sent in the multipart part named fileName.
        fileUploadAsyncTask.addFilePart("fileName", profileImagePath);
        fileUploadAsyncTask.setFileUploadUrl(AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.USER_IMAGE_UPLOAD);
        fileUploadAsyncTask.setActivity(activity);
        fileUploadAsyncTaskLoader.initProgressDialog(true);
        fileUploadAsyncTaskLoader.showDialog();
        // The dialog is shown before the upload starts, so the delegate must dismiss it on both
        // success and error.
        fileUploadAsyncTask.execute(fileUploadAsyncTask);
    }

    private class ProfileImageUploadResult implements FileUploadApiDelegate {

        @Override
        public void preExecute() {
        }

        @Override
        public void publishProgress(Integer[] values) {
        }

        /**
         * Dismisses the dialog, rejects a null reply or an HTML page, parses the new path, then
         * saves it with the edit-profile call.
         */
        @Override
        public void postExecute(String result) {
            fileUploadAsyncTaskLoader.dismissProgressDailog();
            // A reply containing an HTML doctype page is treated as a server error, not as the
            // JSON answer.
            if (result == null || result.contains("<!DOCTYPE html><html><head>")) {
                if (isAdded()) {
                    displayToastMessage(getString(R.string.something_went_wrong));
                }
                return;
            }
            String profileImageUrl = responseParser.getUserImageUploadResponseModel(result);
            Logger.debug("Uploaded profile image " + profileImageUrl);
            // An empty path ends here without any message; a non-empty one reaches the server
            // profile only through callEditProfileApi.
            if (!TextUtils.isEmpty(profileImageUrl)) {
                // userModel is changed first, so callEditProfileApi sends the new path together
                // with the current name and e-mail.
                userModel.setPhotoUrl(profileImageUrl);
                callEditProfileApi();
            }
        }

        @Override
        public void onError(String error) {
            // Dismissed here too, or the dialog shown in uploadProfileImage would stay up.
            fileUploadAsyncTaskLoader.dismissProgressDailog();
            if (isAdded()) {
                displayToastMessage(getString(R.string.something_went_wrong));
            }
        }
    }

    private class RemoveProfileImageApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // On success the stored user JSON is rewritten from the local copy with an empty path,
            // since no updated user is parsed from this reply.
            if (responseParser.getSuccessModel(result) != null) {
                userModel.setPhotoUrl("");
                appPreferenceManager.setUserData(new Gson().toJson(userModel));
                refreshMenuProfile();
                if (isAdded()) {
                    // Only the picture is redrawn, leaving any unsaved text in the name fields as
                    // typed.
                    showProfilePicture();
                }
            }
        }
    }

    // ---- Push notifications and tip ----

    private class PushNotificationCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Every user toggle sends a call; programmatic changes are not seen because the
            // listener is detached during them.
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.pushNotificationApiTask(isChecked, activity,
                    new PushNotificationApiResult(isChecked));
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    private class PushNotificationApiResult implements ApiCallAsyncTaskDelegate {
        /**
         * The state the toggle asked for, stored only when the server accepts it.
         */
        private boolean notify;

        PushNotificationApiResult(boolean notify) {
            this.notify = notify;
        }

        @Override
        public void apiCallResult(String result) {
            if (responseParser.getSuccessModel(result) != null) {
                // Stored as "true" or "false", which showUserData and the redraw below compare
                // case-insensitively.
                appPreferenceManager.setNotificationSent(String.valueOf(notify));
            }
            // The switch shows the stored state, which a refused change leaves as it was
            if (isAdded()) {
                // Detached again so that redrawing the switch does not start another call.
                switchPushNotification.setOnCheckedChangeListener(null);
                switchPushNotification.setChecked("true".equalsIgnoreCase(appPreferenceManager.getNotificationSent()));
                switchPushNotification.setOnCheckedChangeListener(pushNotificationCheckedListener);
            }
        }
    }

    private class SetTipClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only emptiness is checked here; any other text, such as "5", is sent as typed.
            hideKeyboard(v);
            String tip = etTip.getText().toString().trim();
            if (TextUtils.isEmpty(tip)) {
                displayToastMessage(getString(R.string.msg_enter_tip));
                return;
            }
            // The typed value goes with the delegate so it can be stored once accepted.
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getTipSetApiTask(tip, activity, new SetTipApiResult(tip));
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    private class SetTipApiResult implements ApiCallAsyncTaskDelegate {
        private String tip;

        SetTipApiResult(String tip) {
            this.tip = tip;
        }

        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null) {
                // Stored only on success, and the server's message, if there is one, is shown as a
                // toast.
                appPreferenceManager.setTipValue(tip);
                String message = responseParser.getMessage(messageModel);
                if (!TextUtils.isEmpty(message)) {
                    displayToastMessage(message);
                }
            } else if (isAdded()) {
                etTip.setText(appPreferenceManager.getTipValue());
            }
        }
    }

    // ---- Language ----

    // The stored choice, else the device language, else English
    private int getLanguagePosition() {
        // For example, a stored 1 gives Swahili; a value outside 0..1, such as -1, falls through
        // to matching the device language, and with no match English at 0.
        int position = appPreferenceManager.getLanguagePosition();
        if (position >= 0 && position < languages.size()) {
            return position;
        }
        for (int i = 0; i < languages.size(); i++) {
            // Locale.getDefault is also set by LanguageSelectedListener, so after a change the
            // match follows the chosen language.
            if (languages.get(i).getLanguageCode().equals(Locale.getDefault().getLanguage())) {
                return i;
            }
        }
        return 0;
    }

    private class LanguageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The adapter gets the shared languages list, so the dialog's row indexes equal the
            // list positions that LanguageSelectedListener uses.
            LanguageSelectionAdapter languageSelectionAdapter = new LanguageSelectionAdapter(activity, languages, getLanguagePosition());
            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.label_language))
                    .setAdapter(languageSelectionAdapter, new LanguageSelectedListener())
                    .create().show();
        }
    }

    /**
     * Stores the chosen language, makes it the app's locale (the x-language-code header of the
     * server calls follows it) and redraws the menu screen in it.
     */
    private class LanguageSelectedListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Choosing the current language closes the dialog with no change and no recreation.
            if (which == getLanguagePosition()) {
                return;
            }
            String languageCode = languages.get(which).getLanguageCode();
            Logger.debug("Language selected " + languageCode);
            // Code, position and the changed flag are all stored before recreation, so the
            // recreated screens find them.
            appPreferenceManager.setAppLanguage(languageCode);
            appPreferenceManager.setLanguagePosition(which);
            appPreferenceManager.setLanguageChangedStatus(true);
            Locale locale = new Locale(languageCode);
            // The JVM default locale is also set, so Locale.getDefault and getLanguagePosition
            // agree with the choice.
            Locale.setDefault(locale);
            // A copy of the current configuration, with only the locale replaced, is applied to
            // both activity and application resources, so both contexts resolve strings in the new
            // language.
            Configuration configuration = new Configuration(activity.getResources().getConfiguration());
            configuration.setLocale(locale);
            activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
            activity.getApplicationContext().getResources().updateConfiguration(configuration,
                    activity.getApplicationContext().getResources().getDisplayMetrics());
            // Recreating the activity rebuilds this fragment, whose onCreateView then reads every
            // label in the new locale.
            activity.recreate();
        }
    }

    // ---- Password, help, support, legal pages ----

    private class ChangePasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A new dialog on each click; it is held in the field so ChangePasswordApiResult can
            // close it.
            changePasswordDialog = new ChangePasswordDialog(activity, new ChangePasswordApiResult());
            changePasswordDialog.show();
        }
    }

    private class ChangePasswordApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null) {
                // Checked because the user may already have closed the dialog.
                if (changePasswordDialog != null && changePasswordDialog.isShowing()) {
                    changePasswordDialog.dismiss();
                }
                String message = responseParser.getMessage(messageModel);
                // The info dialog needs an attached fragment for its strings.
                if (!TextUtils.isEmpty(message) && isAdded()) {
                    showInfoDialog(message);
                }
            }
        }
    }

    private class HelpClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // Tells the help screen whether the user is a passenger or a driver.
            bundle.putBoolean("is_driver", isDriver);
            goToActivity(activity, HelpActivity.class, bundle);
        }
    }

    private class ContactSupportClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            goToActivity(activity, ContactSupportActivity.class, null);
        }
    }

    private class LegalPageClickListener implements View.OnClickListener {
        private String screenName;

        LegalPageClickListener(String screenName) {
            this.screenName = screenName;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // One activity serves all four legal pages; only this extra differs between them.
            bundle.putString("SCREEN_NAME", screenName);
            goToActivity(activity, TermsOfServiceActivity.class, bundle);
        }
    }

    // ---- Logout ----

    private class LogoutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Gives the no and yes labels, the sign-out question and the LOGOUT tag that the
            // dialog reports back.
            CommonMessageDialog commonMessageDialog = new CommonMessageDialog(activity, getString(R.string.no),
                    getString(R.string.yes), getString(R.string.signout_msg), LOGOUT, new LogoutDialogDelegate());
            commonMessageDialog.show();
        }
    }

    private class LogoutDialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String msg) {
            // Any other message does nothing.
            if (LOGOUT.equals(msg)) {
                ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getLogoutApiTask(activity, new LogoutApiResult());
                apiCallAsyncTask.execute(apiCallAsyncTask);
            }
        }
    }

    /**
     * As the pending payment screens sign out: the stored data is cleared (settings and language
     * stay), every screen is closed and the login screen opens.
     */
    private class LogoutApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // A failed logout call leaves the user signed in with all data intact.
            if (responseParser.getSuccessModel(result) != null) {
                appPreferenceManager.clearAllData();
                // The cast requires every host activity to extend AbstractFragmentActivity.
                AbstractFragmentActivity hostActivity = (AbstractFragmentActivity) activity;
                // The stack is cleared first, then the login chooser is opened from the same
                // activity.
                hostActivity.clearActivityStack();
                hostActivity.switchToActivity(activity, LoginChooserActivity.class, null);
            }
        }
    }
}
