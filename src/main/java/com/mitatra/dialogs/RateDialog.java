/*
 * Lets a passenger rate a finished tour with stars and an optional comment, then submits both
 * through a rating API task. The caller supplies the texts, a model holding the tour id, photo
 * path and first name, and a CommunicationInterface. The dialog passes actionMessage back through
 * that interface when the passenger cancels or after a successful submit. A second
 * CommonInfoDialog shows validation errors and the server's success message, and its callback
 * through DialogDelegate decides whether this dialog closes.
 */
package com.mitatra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mitatra.R;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.fragment.driver.CurrentJobsFragment;
import com.mitatra.model.MessageModel;
import com.mitatra.model.RateDailogModel;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.networking.ResponseParser;
import com.mitatra.utils.ImageUtils;
import com.mitatra.utils.Logger;

public class RateDialog extends Dialog {

    /**
     * Read from the RatingBar on submit; it is boxed so the request can take its string form via
     * toString.
     */
    private Float rating;
    private String comment;
    private String tourId;
    /**
     * Must be non-null before onCreate, since setDetails reads its photo URL, first name and tour
     * id.
     */
    RateDailogModel rateDailogModel;
    CurrentJobsFragment.DialogCommunicationDelegate dialogCommunicationDelegate;
    private TextView txtNotificationMsg, txtUserName, txtCharCount;
    private EditText etComment;
    private Button btnCancel, btnOkay;
    private SimpleDraweeView profilePic;
    private Activity activity;
    private RatingBar ratingBar;
    private String message, okayMsg, cancelMsg, actionMessage;
    private Typeface typeFaceMyriad, typefaceSemiBold;
    private ResponseParser responseParser;
    /**
     * These command strings are handed to the info dialog and matched in DialogDelegate to tell a
     * validation error from a successful submit.
     */
    private String RATE_ERROR = "rateError";
    private String RATE_SUCESS = "rateSucess";
    CommunicationInterface communicationInterface;


    /**
     * The parameters map to roles as follows: messageNo labels the cancel button, okyBtnMessage
     * labels the okay button, notificationMesage is the message text, and sendCommand is the
     * command later returned through the interface.
     */
    public RateDialog(Activity activity, String messageNo, String okyBtnMessage,
                      String notificationMesage, String sendCommand, CommunicationInterface dialogCommunicationDelegate,
                      RateDailogModel rateDailogModel) {
        super(activity);
        this.activity = activity;
        this.message = notificationMesage;
        this.okayMsg = okyBtnMessage;
        this.cancelMsg = messageNo;
        this.actionMessage = sendCommand;
        this.rateDailogModel = rateDailogModel;
        // Both fonts are loaded once here from the app assets, so they exist before iniUI applies
        // them.
        typeFaceMyriad = Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf");
        typefaceSemiBold = Typeface.createFromAsset(activity.getAssets(), "Roboto-Medium.ttf");
        this.communicationInterface = dialogCommunicationDelegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The calls run in this order because setListeners and setDetails use views that iniUI
        // binds.
        iniUI();
        setListeners();
        setDetails();
    }


    private void iniUI() {
        txtNotificationMsg = (TextView) findViewById(R.id.txt_common_msg);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnOkay = (Button) findViewById(R.id.btn_okay);
        profilePic = (SimpleDraweeView) findViewById(R.id.img_profile_pic);
        txtUserName = (TextView) findViewById(R.id.txt_user_name);
        etComment = (EditText) findViewById(R.id.et_write_comment);
        txtCharCount = (TextView) findViewById(R.id.txt_character_count);
        ratingBar = (RatingBar) findViewById(R.id.rb_driver);
        // The bar starts at zero stars, which together with an empty comment is the one case the
        // submit check rejects.
        ratingBar.setRating(0);
        responseParser = new ResponseParser(activity);
        btnOkay.setTypeface(typefaceSemiBold);
        btnCancel.setTypeface(typefaceSemiBold);
        txtNotificationMsg.setTypeface(typeFaceMyriad);
        // The okay button submits the rating; the cancel button closes the dialog without calling
        // the API.
        btnOkay.setOnClickListener(new SubmitOnClickListener());
        btnCancel.setOnClickListener(new CancelButtonOnClickListener());
        txtNotificationMsg.setText(message);
        btnOkay.setText(okayMsg);
        btnCancel.setText(cancelMsg);
    }

    private void setDetails() {
        // The model's photo path is relative; loadProfileImage prefixes the server address to it.
        loadProfileImage(rateDailogModel.getdPhotoUrl());
        txtUserName.setText(rateDailogModel.getFirstName());
        tourId = rateDailogModel.getTourId();
    }

    private void setListeners() {
        etComment.addTextChangedListener(new CommentTextWatcher());
    }

    private void loadProfileImage(String imageUrl) {
        String photoUrl = AbstractApiModel.SERVER_BASE_IP
                + AbstractApiModel.SERVER_BASE_PROJECT_NAME
                + imageUrl;
        // TextUtils.isEmpty is true for both null and "", so either case shows the bundled
        // img_profile_pic drawable. Otherwise Fresco shows a placeholder while the full URL
        // (server IP, then project name, then path) loads.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageUtils.setPlaceHolderFresco(profilePic);
            profilePic.setImageURI(ImageUtils.setImageUriNetworkUrl(photoUrl));

        } else {
            profilePic.setImageResource(R.drawable.img_profile_pic);
        }
    }

    public void sendMessage() {
        // Passes the constructor's sendCommand string to the caller; communicationInterface must
        // be non-null or this throws.
        communicationInterface.setCommunication(actionMessage);

    }

    private class OkayButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
            sendMessage();
        }
    }

    private class CancelButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closing without rating still notifies the caller with the same command as a
            // successful submit.
            dismiss();
            sendMessage();
        }
    }

    private class CommentTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int before, int count) {
            // Calculate the space left and display it
            int charEnteredLength = s.length();
            // Shows the count remaining out of 200. For example, 15 typed characters display
            // "(185)" and 210 characters display "(-10)".
            txtCharCount.setText("("+(200 - charEnteredLength) + ")");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class PassengerRatingApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            // A null model, or a type other than SUCCESS (compared ignoring case), shows nothing
            // and leaves the rating dialog open. On success the info dialog is made
            // non-cancelable.
            if (messageModel != null) {
                if (messageModel.getType().equalsIgnoreCase("SUCCESS"))
                    showDialog(responseParser.getMessage(messageModel), RATE_SUCESS, false);
            }
        }
    }

    private class SubmitOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Trimmed so that a comment of only spaces counts as empty.
            comment = etComment.getText().toString().trim();
            rating = ratingBar.getRating();
            Logger.debug("comment = " + comment + " rating =" + String.valueOf(rating));

            // Rejects only when both inputs are missing. For example, 0 stars with "" shows the
            // error, while 0 stars with "late", or 1 star with "", goes ahead.
            if (rating < 0.3 && (comment.equalsIgnoreCase(""))) {

                // Cancelable, so the passenger can close the error with back or an outside touch
                // and keep editing.
                showDialog(activity.getResources().getString(R.string.rate_before_submit), RATE_ERROR, true);

            } else {
                // rating.toString gives the float's text, so 3.5f becomes "3.5". The server's
                // reply arrives in PassengerRatingApiResult.
                ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getRatingByPassengerApiTask(tourId, comment, rating.toString(), activity,
                        new PassengerRatingApiResult());
                // The task is passed to its own execute call as the single parameter.
                apiCallAsyncTask.execute(apiCallAsyncTask);
                // Hides the soft keyboard using the comment field's window token once the request
                // has started.
                hideKeyboard(etComment);
            }
        }
    }

    private void showDialog(String msg, String actionMsg, boolean cancelable) {
        CommonInfoDialog dialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), msg,
                actionMsg,
                new DialogDelegate());
        dialog.show();
        // Applied after show: errors pass true, and success passes false so that back or an
        // outside touch cannot close the info dialog.
        dialog.setCancelable(cancelable);

    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String command) {
            // RATE_ERROR leaves this dialog open for another attempt. RATE_SUCESS closes it and
            // reports actionMessage, the same outcome as the cancel button. Any other command is
            // ignored.
            if (command.equalsIgnoreCase(RATE_ERROR))
                return;
            else if (command.equalsIgnoreCase(RATE_SUCESS)) {
                dismiss();
                sendMessage();
            }
        }
    }


}
