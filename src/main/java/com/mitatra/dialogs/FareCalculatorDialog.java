/*
 * Holds the two ends of a fare estimate and asks the server to price the route once both are set.
 * Tapping an address field starts the picker through the host activity, so a chosen place reaches
 * the dialog only when the host calls setLatLngDataToFareDialog with it. Each accepted place
 * clears the shown estimate. The estimate call runs asynchronously, and its delegate fills the
 * fare and surge views when the reply arrives. The fields can be set before onCreate runs, and
 * onCreate then shows them.
 */
package com.mitatra.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatra.R;
import com.mitatra.model.EstimateFareRequestModel;
import com.mitatra.model.EstimateFareResponseModel;
import com.mitatra.model.LocationServiceModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.networking.ResponseParser;
import com.mitatra.passenger.SelectDestinationActivity;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.Logger;
import com.mitatra.utils.NetworkUtils;

/**
 * Fare estimate over the booking map for one car type: the user picks a pickup and a destination
 * (SelectDestinationActivity, request 1234, whose answer the host passes to
 * setLatLngDataToFareDialog) and the dialog shows the server's estimate for that route.
 */
public class FareCalculatorDialog extends Dialog {
    /**
     * The host receives the picker's answer in onActivityResult under this code.
     */
    private static final int REQUEST_SELECT_LOCATION = 1234;

    private Activity activity;
    private String carId;
    private ResponseParser responseParser;
    private TextView txtSourceAddress, txtDestinationAddress, txtEstimatedCharges, txtSurgePrice;
    /**
     * These start empty rather than null, so the case-insensitive comparison and setText both work
     * before any place is chosen.
     */
    private String pickUpLocation = "";
    private String destination = "";
    /**
     * These are boxed so that null marks an end not chosen yet; pickUpLat gates the destination
     * picker, and the two latitudes together gate the estimate call.
     */
    private Double pickUpLat, pickUpLng, destinationLat, destinationLng;

    public FareCalculatorDialog(Activity activity, String carId) {
        super(activity);
        this.activity = activity;
        this.carId = carId;
        responseParser = new ResponseParser(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fare_calculator);
        txtSourceAddress = (TextView) findViewById(R.id.txt_source_address);
        txtDestinationAddress = (TextView) findViewById(R.id.txt_destination_address);
        txtEstimatedCharges = (TextView) findViewById(R.id.txt_estimated_charges);
        txtSurgePrice = (TextView) findViewById(R.id.txt_surge_price);
        Button btnOkay = (Button) findViewById(R.id.btn_okay);
        txtSourceAddress.setOnClickListener(new PickUpOnClickListener());
        txtDestinationAddress.setOnClickListener(new DestinationOnClickListener());
        btnOkay.setOnClickListener(new CloseOnClickListener());
        // Shows any ends set before the views existed, since setLatLngDataToFareDialog skips the
        // views while they are still null.
        txtSourceAddress.setText(pickUpLocation);
        txtDestinationAddress.setText(destination);
    }

    /**
     * Takes a chosen pickup or destination. The same address at both ends is refused; once both
     * ends are known the estimate is asked for.
     */
    public void setLatLngDataToFareDialog(Double latitude, Double longitude, String address, boolean isDestination) {
        // A null address is turned into an empty one so the comparison below cannot throw.
        if (address == null) {
            address = "";
        }
        // The comparison ignores case: with pickup "Airport", a destination of "airport" is
        // refused and nothing changes.
        if (address.equalsIgnoreCase(isDestination ? pickUpLocation : destination)) {
            Toast.makeText(activity, activity.getString(R.string.same_source_destination), Toast.LENGTH_SHORT).show();
            return;
        }
        if (isDestination) {
            destination = address;
            destinationLat = latitude;
            destinationLng = longitude;
        } else {
            pickUpLocation = address;
            pickUpLat = latitude;
            pickUpLng = longitude;
        }
        // The views exist only after onCreate; before that, only the fields change.
        if (txtSourceAddress != null) {
            txtSourceAddress.setText(pickUpLocation);
            txtDestinationAddress.setText(destination);
            // An estimate for the old route is never left showing.
            txtEstimatedCharges.setText("");
            txtSurgePrice.setVisibility(View.GONE);
        }
        // Only the latitudes are checked, because each end's latitude and longitude are always set
        // together above.
        if (pickUpLat != null && destinationLat != null) {
            callEstimateFareApi();
        }
    }

    private void callEstimateFareApi() {
        // Without a network the route stays set but no estimate is asked for; choosing an end
        // again makes another try.
        if (!NetworkUtils.getInstance().isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getString(R.string.internet_connection_slow), Toast.LENGTH_SHORT).show();
            return;
        }
        EstimateFareRequestModel estimateFareRequestModel = new EstimateFareRequestModel();
        estimateFareRequestModel.setCarTypeId(carId);
        estimateFareRequestModel.setsLatitude(String.valueOf(pickUpLat));
        estimateFareRequestModel.setsLongitude(String.valueOf(pickUpLng));
        estimateFareRequestModel.setdLatitude(String.valueOf(destinationLat));
        estimateFareRequestModel.setdLongitude(String.valueOf(destinationLng));
        // No promo code is sent, and the reply's fare without discount is the one shown.
        estimateFareRequestModel.setPromoCode("");
        ApiCallAsyncTask estimateFareApiTask = AsyncTaskForRequest.getEstimateFareApiTask(estimateFareRequestModel,
                activity, new EstimateFareApiCallResult(), true);
        // The reply is handed to EstimateFareApiCallResult.
        estimateFareApiTask.execute(estimateFareApiTask);
    }

    /**
     * Opens the location picker; its answer comes back to the host as request 1234.
     */
    private void selectLocation(boolean isDestination) {
        Intent intent = new Intent(activity, SelectDestinationActivity.class);
        // The extra carries which end this pick is for.
        intent.putExtra("IS_DESTINATION", isDestination);
        activity.startActivityForResult(intent, REQUEST_SELECT_LOCATION);
    }

    private class PickUpOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectLocation(false);
        }
    }

    private class DestinationOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A destination is picked only after the pickup.
            if (pickUpLat == null) {
                Toast.makeText(activity, activity.getString(R.string.please_select_pickup_location), Toast.LENGTH_SHORT).show();
            } else {
                selectLocation(true);
            }
        }
    }

    private class CloseOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    /**
     * Shows the estimate (currency and fare without discount) and any surge, or the server's
     * message when the route has no service.
     */
    private class EstimateFareApiCallResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            // A null reply, or views not built yet, leaves the display as it is.
            if (json == null || txtEstimatedCharges == null) {
                return;
            }
            // A reply that begins an HTML page is not parsed, and only a generic error is shown.
            if (json.contains("<!DOCTYPE html><html><head>")) {
                Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                return;
            }
            Logger.debug("Estimate fare response " + json);
            LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(json);
            // The reply is first read as a location-service answer; any non-empty message in it is
            // shown instead of a fare.
            if (locationServiceModel != null && locationServiceModel.getMessage() != null
                    && !locationServiceModel.getMessage().isEmpty()) {
                Toast.makeText(activity, locationServiceModel.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            EstimateFareResponseModel estimateFareResponseModel = responseParser.getEstimateFareResponseModel(json);
            if (estimateFareResponseModel != null) {
                // The currency is trimmed so stray spaces from the server do not widen the single
                // space before the figure.
                txtEstimatedCharges.setText(estimateFareResponseModel.getCurrency().trim() + " "
                        + CommonUtils.formatFigureToTwoPlaces(estimateFareResponseModel.getEstimateFareWithoutDiscount()));
                // Surge text needs both the flag and a rate above 1: a rate of 1.0 with the flag
                // on still shows nothing, and the view stays hidden from the earlier reset.
                if (estimateFareResponseModel.isSurgePriceApplied() && estimateFareResponseModel.getSurgeRate() != null
                        && estimateFareResponseModel.getSurgeRate() > 1) {
                    txtSurgePrice.setVisibility(View.VISIBLE);
                    // The rate goes into the placeholder of the localized surge template.
                    txtSurgePrice.setText(String.format(activity.getString(R.string.x_surge_applied),
                            estimateFareResponseModel.getSurgeRate()));
                }
            }
        }
    }
}
