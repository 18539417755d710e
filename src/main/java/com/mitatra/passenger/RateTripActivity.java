package com.mitatra.passenger;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.mitatra.R;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.model.MessageModel;
import com.mitatra.model.TripInvoiceModel;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.ImageUtils;
import com.mitatra.utils.Logger;

/**
 * Lets the passenger rate the driver of a finished trip from its invoice: stars and a comment of
 * up to 200 characters, sent as the passenger's rating of the tour. The invoice is passed as
 * userTourJson (driver name and photo) with tourId and userTourId. A rating the server accepts
 * closes the screen with RESULT_OK, so the invoice reloads; back closes it without a result.
 * RatePassengerActivity is the driver's side of it: another person shown, another rating call.
 */
public class RateTripActivity extends AbstractFragmentActivity {

    private static final String RATE_ERROR = "rateError";
    private static final String RATE_SUCCESS = "rateSuccess";

    private Activity activity;
    private TextView txtTripId, txtUserName, txtCharCount;
    private SimpleDraweeView imgProfilePic;
    private RatingBar rbRating;
    private EditText etComment;
    private Button btnSubmit;
    private String tourId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_trip);
        activity = this;
        initUI();
        setStatusBar();
        getIntentData();
        etComment.addTextChangedListener(new CommentTextWatcher());
        btnSubmit.setOnClickListener(new SubmitOnClickListener());
    }

    @Override
    public void initUI() {
        super.initUI();
        txtTripId = (TextView) findViewById(R.id.txt_trip_id);
        txtUserName = (TextView) findViewById(R.id.txt_user_name);
        txtCharCount = (TextView) findViewById(R.id.txt_character_count);
        imgProfilePic = (SimpleDraweeView) findViewById(R.id.img_profile_pic);
        rbRating = (RatingBar) findViewById(R.id.rb_rating);
        etComment = (EditText) findViewById(R.id.et_write_comment);
        btnSubmit = (Button) findViewById(R.id.btn_submit_rating);
        txtHeader.setText(getString(R.string.rate_your_trip));
        txtNotificationCount.setVisibility(View.GONE);
        btnSubmit.setTypeface(typefaceSemiBold);
        rbRating.setRating(0);
    }

    private void getIntentData() {
        tourId = getIntent().getStringExtra("tourId");
        String userTourId = getIntent().getStringExtra("userTourId");
        if (!TextUtils.isEmpty(userTourId)) {
            txtTripId.setText(String.format(getString(R.string.trip_id_msg_format), userTourId));
        }
        String userTourJson = getIntent().getStringExtra("userTourJson");
        if (!TextUtils.isEmpty(userTourJson)) {
            setRatedPerson(gson.fromJson(userTourJson, TripInvoiceModel.class));
        }
    }

    /**
     * Shows who is rated: here the trip's driver.
     */
    protected void setRatedPerson(TripInvoiceModel tripInvoiceModel) {
        showRatedPerson(tripInvoiceModel.getFirstName(), tripInvoiceModel.getdPhotoUrl());
    }

    /**
     * The photo path is relative to the server; without one the bundled picture is shown.
     */
    protected void showRatedPerson(String name, String imageUrl) {
        txtUserName.setText(name);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageUtils.setPlaceHolderFresco(imgProfilePic);
            imgProfilePic.setImageURI(ImageUtils.setImageUriNetworkUrl(AbstractApiModel.SERVER_BASE_IP
                    + AbstractApiModel.SERVER_BASE_PROJECT_NAME + imageUrl));
        } else {
            imgProfilePic.setImageResource(R.drawable.img_profile_pic);
        }
    }

    private void showDialog(String message, String action, boolean cancelable) {
        CommonInfoDialog dialog = new CommonInfoDialog(activity, getString(R.string.ok), message, action,
                new DialogDelegate());
        dialog.show();
        dialog.setCancelable(cancelable);
    }

    private class CommentTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the characters left of 200, e.g. "(155)" after 45.
            txtCharCount.setText("(" + (200 - s.length()) + ")");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * As in the rating dialog, stars or a comment are enough; with neither the user is asked to
     * rate first.
     */
    private class SubmitOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String comment = etComment.getText().toString().trim();
            Float rating = rbRating.getRating();
            Logger.debug("comment = " + comment + " rating = " + rating);
            if (rating < 0.3 && comment.equals("")) {
                showDialog(getString(R.string.rate_before_submit), RATE_ERROR, true);
            } else {
                hideKeyboard(etComment);
                ApiCallAsyncTask apiCallAsyncTask = getRatingApiTask(tourId, comment, rating.toString(),
                        new RatingApiResult());
                apiCallAsyncTask.execute(apiCallAsyncTask);
            }
        }
    }

    /**
     * Sends the passenger's rating of the tour; the rate is a string such as "4.0".
     */
    protected ApiCallAsyncTask getRatingApiTask(String tripId, String note, String rate,
                                                ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        return AsyncTaskForRequest.getRatingByPassengerApiTask(tripId, note, rate, activity, apiCallAsyncTaskDelegate);
    }

    /**
     * Only a SUCCESS answer shows its message; an error is shown by the parser and the screen stays
     * open for another try.
     */
    private class RatingApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            MessageModel messageModel = responseParser.getSuccessModel(result);
            if (messageModel != null && "SUCCESS".equalsIgnoreCase(messageModel.getType())) {
                showDialog(responseParser.getMessage(messageModel), RATE_SUCCESS, false);
            }
        }
    }

    /**
     * OK on the success message returns RESULT_OK to the invoice.
     */
    private class DialogDelegate implements CommunicationInterface {
        @Override
        public void setCommunication(String action) {
            if (RATE_SUCCESS.equals(action)) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
