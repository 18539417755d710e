package com.mitatra.driver;

import android.text.TextUtils;

import com.mitatra.R;
import com.mitatra.model.TripInvoiceModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.passenger.RateTripActivity;

/**
 * The driver's rating of the passenger after a trip, opened from the job invoice with tourId,
 * userTourId and the invoice as userTourJson (the passenger's names set by the invoice). It is the
 * trip rating screen with the passenger shown and the driver's rating call; a rating the server
 * accepts returns RESULT_OK so the invoice reloads.
 */
public class RatePassengerActivity extends RateTripActivity {

    @Override
    public void initUI() {
        super.initUI();
        txtHeader.setText(getString(R.string.rate_passenger));
    }

    @Override
    protected void setRatedPerson(TripInvoiceModel tripInvoiceModel) {
        String name = TextUtils.isEmpty(tripInvoiceModel.getpFirstName()) ? "" : tripInvoiceModel.getpFirstName();
        if (!TextUtils.isEmpty(tripInvoiceModel.getpLastName())) {
            name = (name + " " + tripInvoiceModel.getpLastName()).trim();
        }
        showRatedPerson(name, tripInvoiceModel.getpPhotoUrl());
    }

    @Override
    protected ApiCallAsyncTask getRatingApiTask(String tripId, String note, String rate,
                                                ApiCallAsyncTaskDelegate apiCallAsyncTaskDelegate) {
        return AsyncTaskForRequest.getRatingByDriverApiTask(tripId, note, rate, this, apiCallAsyncTaskDelegate);
    }
}
