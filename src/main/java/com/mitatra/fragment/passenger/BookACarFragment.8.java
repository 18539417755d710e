package com.mitatra.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.mitatra.R;
import com.mitatra.adapter.RentalCarTypeListAdapter;
import com.mitatra.adapter.RentalFareListAdapter;
import com.mitatra.dialogs.AddUpdateLocationDialog;
import com.mitatra.dialogs.RentalPackageInfoDialog;
import com.mitatra.dialogs.TwoButtonActionDialog;
import com.mitatra.model.AddLocationModel;
import com.mitatra.model.AddLocationResponseModel;
import com.mitatra.model.MessageModel;
import com.mitatra.model.RentalFareDetailsModel;
import com.mitatra.model.RentalFareModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.networking.ResponseParser;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.permissions.PermissionUtil;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.GPSTracker;
import com.mitatra.utils.Logger;
import java.util.ArrayList;
import java.util.List;

/**
 * InflateParams and ClickableViewAccessibility are suppressed for the whole class, which includes
 * the map touch listener below.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class BookACarFragment extends AbstractFragment implements AppConstants, OnMapReadyCallback {

    private PassengerMenuActivity activity;
    private Button btnRentalRideNow, btnRentalRideLater;

    private String carId;
    public String tourId;
    private Double destinationLatitude, destinationLongitude;
    private String destinationPlace;

    private AddLocationModel addLocationModel;
    private String favouriteDestId;
    private ImageView ibtnAddFavoriteDest;
    private ImageView ibtnFavHighlighted;

    private TwoButtonActionDialog twoButtonActionDialog;
    private PermissionUtil permissionUtil;

    // Rental
    private SupportMapFragment mapFragment;
    private GoogleMap mapBookCar;
    private RecyclerView recyclerViewRentalFare;
    private RecyclerView recyclerViewCarType;
    private ArrayList<RentalFareModel> rentalFareList;
    private RentalFareListAdapter rentalFareListAdapter;
    private LinearLayoutManager linearLayoutManagerRentalFare;
    private String selectedRentalFareId;
    private ArrayList<RentalFareDetailsModel> rentalFareDetailsList;
    private RentalCarTypeListAdapter rentalFareDetailsListAdapter;
    private RentalFareDetailsModel rentalFareDetailModel;
    private RadioButton rbCarType1, rbCarType2, rbCarType3, rbCarType4, rbCarType5;

    private ScaleGestureDetector gestureDetector;
    private boolean canContinueSearching = false;
    private boolean isAddressLoaded = false;
    private float zoomLevel = 16;
    private int startPosition = 0;
    private boolean loadMore = true;
    private int listPosition = 0;
    private int fingers = 0;
    // -1 is the marker for "no span recorded yet" used by the scale detector.
    private float lastSpan = -1;
    private long lastZoomTime = 0;
    private Handler handler = new Handler();

    private HorizontalScrollView scrollViewLayoutTaxiTypes;
    private RelativeLayout rltLayoutCarLayoutOutstation;
    private ImageButton ibtnVehicle7;
    public ImageButton ibtnVehicle1;

    private class RentalFarePackageDetailsApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String apiResult) {

            Logger.debug(apiResult);
            // An HTML page instead of JSON means the server failed
            if (apiResult.contains("<!DOCTYPE html><html><head>")) {
                displayToastMessage(activity.getResources().getString(
                        R.string.something_went_wrong));
            } else {
                responseParser = new ResponseParser(getActivity());
                RentalFareDetailsModel rentalFarePackageDetailModel;

                rentalFarePackageDetailModel = responseParser
                        .getRentalPackageDetailResponseModel(apiResult);
                if (rentalFarePackageDetailModel != null) {
                    showRentalPackageInfoDialog(rentalFarePackageDetailModel);
                }
            }
        }
    }

    private class deleteLocationsApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String apiResult) {
            MessageModel messageModel = responseParser
                    .getSuccessModel(apiResult);
            if (messageModel != null) {
                // Shows only the first message, so the response is expected to carry at least one.
                displayToastMessage(messageModel.getMessages()[0]);
                setFavouriteLocation(null);
            }
        }
    }

    private class RentalCarTypeRadioClick implements RentalCarTypeListAdapter.CarTypeRadioClickListener {

        @Override
        public void onCarTypeRadioSelection(RentalFareDetailsModel rentalFareDetailModel, boolean isInfoClick) {

            if (rentalFareDetailModel != null) {
                // The model is stored for info taps as well, but the booking buttons are refreshed
                // only on a real selection.
                BookACarFragment.this.rentalFareDetailModel = rentalFareDetailModel;
                if (isInfoClick) {

                    showRentalPackageInfoDialog(rentalFareDetailModel);
                } else {
                    manageBookingButtonsForRental();
                }
            }
        }
    }

    private class PackageRadioClick implements RentalFareListAdapter.PackageRadioClickListener {

        @Override
        public void onPackageRadioSelection(RentalFareModel rentalFareModel) {

            if (rentalFareModel != null) {
                selectedRentalFareId = rentalFareModel.getRentalFareId();
                selectedRentalHours = rentalFareModel.getRentalHours();
                selectedRentalKm = rentalFareModel.getRentalKilometer();
            }
        }
    }

    /*
     * Listener class for the current location button.
     */
    private class CurrentLocationButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View button) {
            // Runtime permission checks exist only from Android M. Older versions go straight to
            // locating the user.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(113)) != PackageManager.PERMISSION_GRANTED) {
                    permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(113), 113);
                } else {

                    // Resets the zoom to 16 and sets the search flags before the map is moved to
                    // the current location.
                    zoomLevel = 16;
                    isAddressLoaded = true;
                    canContinueSearching = true;
                    setGoogleMapLocation();

                }
            } else {

                zoomLevel = 16;
                isAddressLoaded = true;
                canContinueSearching = true;
                setGoogleMapLocation();

            }
        }
    }

    private class VehicleTypeSevenButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View button) {
            Logger.debug("Vehicle type 7 Button on Click");
            manageVehicleSelections("7");
            ibtnVehicle7.setSelected(true);
            carId = "7";
            setVehicleCarText();
            // Only vehicle type 7 opens the outstation car layout.
            rltLayoutCarLayoutOutstation.setVisibility(View.VISIBLE);
        }
    }

    private class CloseCartypeOutstationClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            rltLayoutCarLayoutOutstation.setVisibility(View.GONE);
            // Scrolls the vehicle strip back to its left edge, keeping the vertical offset.
            scrollViewLayoutTaxiTypes.scrollTo(0, scrollViewLayoutTaxiTypes.getScrollY());
            // Closing the outstation panel falls back to vehicle type 1 through its own click
            // handler.
            ibtnVehicle1.performClick();
        }
    }

    // Null clears the favourite: the id becomes an empty string and both heart icons go back to
    // the unselected image. The id and the two icons are always updated together.
    private void setFavouriteLocation(AddLocationResponseModel addLocationResponseModel) {
        if (addLocationResponseModel != null) {
            favouriteDestId = addLocationResponseModel.getFavouriteLocationsId();
            ibtnAddFavoriteDest.setImageResource(R.drawable.icon_heart_shape_selected);
            ibtnFavHighlighted.setImageResource(R.drawable.icon_heart_shape_selected);
        } else {
            favouriteDestId = "";
            ibtnAddFavoriteDest.setImageResource(R.drawable.icon_heart_shape);
            ibtnFavHighlighted.setImageResource(R.drawable.icon_heart_shape);
        }
    }

    /**
     * <b>dismissDialog</b> method is used to dismiss the two button action
     * dialog if it is showing.
     */
    private void dismissDialog() {
        if (twoButtonActionDialog != null && twoButtonActionDialog.isShowing()) {
            twoButtonActionDialog.dismiss();
        }
    }

    private void showActionDialog(String text, boolean isCancelable, String positiveBtnText, String negitveBtnText, View.OnClickListener okActionListener, View.OnClickListener cancelActionListener) {
        twoButtonActionDialog = new TwoButtonActionDialog(activity, positiveBtnText, negitveBtnText, text, okActionListener,
                cancelActionListener);
        twoButtonActionDialog.show();
        // Whether the dialog can be cancelled is set only after it is shown.
        twoButtonActionDialog.setCancelable(isCancelable);
    }

    private void showFavouriteLocationDialog() {
        addLocationModel = new AddLocationModel();
        addLocationModel.setFavouriteAddress(destinationPlace);
        addLocationModel.setFavouriteLatitude(destinationLatitude);
        addLocationModel.setFavouriteLongitude(destinationLongitude);
        addLocationModel.setFavouritePlaceId("");
        addLocationModel.setSource(false);

        AddUpdateLocationDialog addUpdateLocationDialog = new AddUpdateLocationDialog(activity, "ADD", addLocationModel);
        addUpdateLocationDialog.show();
    }

    private void deleteLocationsApiCall(String favouriteLocationsId) {
        ApiCallAsyncTask deleteLocationsApiAsyncTask = AsyncTaskForRequest.removeLocationsApiTask(
                activity, favouriteLocationsId,
                new deleteLocationsApiResult());
        deleteLocationsApiAsyncTask.execute(deleteLocationsApiAsyncTask);
    }

    /**
     * This method is used to call Reverse Geo code API to get Address.
     *
     * @param latitude
     * @param longitude
     */
    private void callDestinationReverseGeoLocationApi(Double latitude, Double longitude) {

        // Null or exactly 0 coordinates are treated as unset, so a point lying exactly on the
        // equator or the prime meridian is never looked up.
        if (latitude != null && latitude != 0 && longitude != null && longitude != 0) {
            ApiCallAsyncTask googleMapApicallAsyncTask = AsyncTaskForRequest
                    .getReverseGeoCodeFromMapApi(activity,
                            latitude, longitude,
                            new DestinationReverseGeoCodeApiCallResult());
            // Runs in the background with no progress bar.
            googleMapApicallAsyncTask.setProgressBarVisible(false);
            googleMapApicallAsyncTask.execute(googleMapApicallAsyncTask);
        }
    }

    private Location getCurrentLocation() {
        Location currentLocation = new GPSTracker(activity).getLocation();
        if (activity != null) {
            currentLocation = new GPSTracker(activity).getLocation();
        }
        return currentLocation;

    }

    /**
     * Rental - Get display name.
     *
     * @param addressList
     * @return the display name.
     */
    private String getDisplayName(List<Address> addressList) {
        String displayName = "";

        // Expects a non-empty list; an empty one throws IndexOutOfBoundsException.
        Address address = addressList.get(0);
        if (address != null) {
            // Uses the first non-empty of feature name, premises and locality. If all are empty it
            // returns an empty string.
            if (!TextUtils.isEmpty(address.getFeatureName())) {
                displayName = address.getFeatureName();
            } else if (!TextUtils.isEmpty(address.getPremises())) {
                displayName = address.getPremises();
            } else if (!TextUtils.isEmpty(address.getLocality())) {
                displayName = address.getLocality();
            }
        }
        return displayName;
    }

    /**
     * resetRentalFareList() - Rental -reset RentalFareList.
     */
    private void resetRentalFareList() {
        // Starts paging over from offset 0 with an empty list and paging enabled.
        startPosition = 0;
        loadMore = true;
        listPosition = 0;
        rentalFareList = new ArrayList<RentalFareModel>();
    }

    /**
     * Calls the rental fare list API from the current start position.
     *
     * @param isProgressBarVisible
     */
    public void getRentalFareListApi(boolean isProgressBarVisible) {

        ApiCallAsyncTask rentalFareApiFareListApiTask = AsyncTaskForRequest
                .getRentalFareListApiTask(activity, startPosition,
                        new RentalFareListApiResult());
        rentalFareApiFareListApiTask.setProgressBarVisible(isProgressBarVisible);
        rentalFareApiFareListApiTask.execute(rentalFareApiFareListApiTask);
    }

    /**
     * Rental fare List.
     */
    private class RentalFareListOnScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = linearLayoutManagerRentalFare
                    .getChildCount();
            int totalItemCount = linearLayoutManagerRentalFare
                    .getItemCount();
            // One-based index of the first visible row. First index 5 gives 6; with 5 rows visible
            // and 10 in total, 6 + 5 > 10, so the end of the list has been reached.
            int pastVisibleItems = linearLayoutManagerRentalFare
                    .findFirstVisibleItemPosition()
                    + 1;

            if (pastVisibleItems + visibleItemCount > totalItemCount
                    && loadMore) {
                // Requests another page only when at least 10 items came in since the last offset.
                // At size 20 and start 10, 10 > 9, so the next call starts at 20. A shorter page
                // means there is nothing more to fetch.
                if ((rentalFareList.size() - startPosition) > 9) {
                    startPosition = rentalFareList.size();
                    // Remembered so setRentalFareListAdapter can scroll back here after it
                    // rebuilds the adapter.
                    listPosition = pastVisibleItems;
                    getRentalFareListApi(false);

                    // Blocks further scroll events from requesting the same page until loadMore is
                    // set back to true.
                    loadMore = false;
                }
            }

        }

    }

    /**
     * showRentalPackageInfoDialog.
     *
     * @param rentalFarePackageDetailModel
     */
    private void showRentalPackageInfoDialog(RentalFareDetailsModel rentalFarePackageDetailModel) {

        RentalPackageInfoDialog rentalFareDetailsDialog = new RentalPackageInfoDialog(
                activity, rentalFarePackageDetailModel);
        rentalFareDetailsDialog.show();
        // The package info dialog is shown as not cancellable.
        rentalFareDetailsDialog.setCancelable(false);
    }

    /**
     * Calls the rental fare details list API for the selected package.
     */
    private void getRentalFareDetailsListApiCall() {
        ApiCallAsyncTask rentalFareDetailsListApiFareListApiTask = AsyncTaskForRequest
                .getRentalFareDetailsListApiTask(activity, selectedRentalFareId,
                        new RentalFareDetailsListApiResult());
        rentalFareDetailsListApiFareListApiTask.execute(rentalFareDetailsListApiFareListApiTask);
    }

    /**
     * setRentalFareListAdapter().
     */
    private void setRentalFareListAdapter() {
        if (rentalFareList != null) {
            rentalFareListAdapter = new RentalFareListAdapter(activity,
                    rentalFareList);
            rentalFareListAdapter
                    .setOnPackageRadioClickListener(new PackageRadioClick());
            recyclerViewRentalFare.setAdapter(rentalFareListAdapter);
            // A new adapter would otherwise show the list from the top, so it is scrolled back to
            // the saved position.
            recyclerViewRentalFare.scrollToPosition(listPosition);
        }
    }

    /**
     * setRentalFareDetailsListAdapter().
     */
    private void setRentalFareDetailsListAdapter() {
        if (rentalFareDetailsList != null) {
            rentalFareDetailsListAdapter = new RentalCarTypeListAdapter(activity,
                    rentalFareDetailsList);
            rentalFareDetailsListAdapter
                    .setOnCarTypeRadioClickListener(new RentalCarTypeRadioClick());
            recyclerViewCarType.setAdapter(rentalFareDetailsListAdapter);
        }
    }

    /**
     * manageBookingButtonsForRental().
     */
    private void manageBookingButtonsForRental() {

        // Until a car type is chosen, both ride buttons stay disabled and dimmed to 30% alpha.
        // Both enabled and clickable are set so neither button can be tapped.
        if (rentalFareDetailModel == null) {
            btnRentalRideNow.setEnabled(false);
            btnRentalRideNow.setClickable(false);
            btnRentalRideNow.setAlpha(0.3f);
            btnRentalRideNow.setBackgroundColor(activity.getResources().getColor(R.color.common_positive_action_button_color_press));

            btnRentalRideLater.setEnabled(false);
            btnRentalRideLater.setClickable(false);
            btnRentalRideLater.setAlpha(0.3f);
            btnRentalRideLater.setBackgroundColor(activity.getResources().getColor(R.color.common_positive_action_button_color_press));

        } else {

            btnRentalRideNow.setEnabled(true);
            btnRentalRideNow.setClickable(true);
            btnRentalRideNow.setAlpha(1f);
            btnRentalRideNow.setBackgroundResource(R.drawable.selector_common_flat);


            btnRentalRideLater.setEnabled(true);
            btnRentalRideLater.setClickable(true);
            btnRentalRideLater.setAlpha(1f);
            btnRentalRideLater.setBackgroundResource(R.drawable.selector_common_flat);

        }
    }

    /**
     * getRentalFarePackageDetailsApiCall().
     */
    private void getRentalFarePackageDetailsApiCall() {
        // TextUtils.isEmpty is also true for null, so no request is made without a tour id.
        if (!TextUtils
                .isEmpty(tourId)) {
            ApiCallAsyncTask rentalFareFavPackageDetailsApiFareListApiTask = AsyncTaskForRequest
                    .getRentalFarePackageDetailsApiTask(
                            activity, tourId,
                            new RentalFarePackageDetailsApiResult());
            rentalFareFavPackageDetailsApiFareListApiTask.execute(rentalFareFavPackageDetailsApiFareListApiTask);
        }
    }

    // Besides returning the result, this sets carId from the first checked radio button, checked
    // in order 1 to 5. If none is checked, carId is left unchanged and false is returned.
    private boolean isOutStationCarTypeSelected() {
        boolean isOutStation = false;
        if (rbCarType1.isChecked()) {
            isOutStation = true;
            carId = "1";
        } else if (rbCarType2.isChecked()) {
            isOutStation = true;
            carId = "2";
        } else if (rbCarType3.isChecked()) {
            isOutStation = true;
            carId = "3";
        } else if (rbCarType4.isChecked()) {
            isOutStation = true;
            carId = "4";
        } else if (rbCarType5.isChecked()) {
            isOutStation = true;
            carId = "5";
        }
        return isOutStation;
    }

    /**
     * Counts the fingers on the map: with more than one finger the touch goes
     * to the scale gesture detector, otherwise it is passed to the map view.
     */
    public class ViewTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            // Masking drops the pointer index bits, so the case labels match for any finger.
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    fingers = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    fingers++;
                    break;
                case MotionEvent.ACTION_UP:
                    fingers = 0;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    fingers--;
                    break;
            }

            boolean returnResult;
            // With two or more fingers the map's own gestures are switched off and the pinch goes
            // only to the scale detector. With one finger the event is passed on to the map view
            // unchanged.
            if (fingers > 1) {
                disableScrolling();
                returnResult = gestureDetector.onTouchEvent(motionEvent);
            } else {
                enableScrolling();
                returnResult = mapFragment.getView().dispatchTouchEvent(
                        motionEvent);
            }

            return returnResult;
        }
    }

    private float getZoomValue(float currentSpan, float lastSpan) {
        // Converts the pinch span ratio into zoom levels on a log base 1.55 scale. Spans 200 to
        // 400 give ln 2 / ln 1.55, about 1.58 levels in; 400 to 200 gives about -1.58. Equal spans
        // give 0.
        double value = (Math.log(currentSpan / lastSpan) / Math.log(1.55d));
        return (float) value;
    }

    private void enableScrolling() {
        if (mapBookCar != null && !mapBookCar.getUiSettings().isScrollGesturesEnabled()) {
            // Gestures are turned back on after 50 ms rather than at once. A finger that lifts and
            // lands again inside that window does not briefly hand the pinch back to the map.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mapBookCar.getUiSettings().setAllGesturesEnabled(true);
                }
            }, 50);
        }
    }

    private void disableScrolling() {
        // Drops any pending re-enable first, so a queued runnable cannot switch map gestures on in
        // the middle of a pinch.
        handler.removeCallbacksAndMessages(null);
        if (mapBookCar != null && mapBookCar.getUiSettings().isScrollGesturesEnabled()) {
            mapBookCar.getUiSettings().setAllGesturesEnabled(false);
        }
    }

    /**
     * Zooms the map camera according to the pinch gesture span.
     */
    private class MapScaleGestureDetector implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A lastSpan of -1 means a new pinch, so the first callback only records the span and
            // does not zoom.
            if (lastSpan == -1) {
                lastSpan = detector.getCurrentSpan();
            } else if (detector.getEventTime() - lastZoomTime >= 50) { // how frequently to zoom
                lastZoomTime = detector.getEventTime();
                mapBookCar.animateCamera(CameraUpdateFactory.zoomBy(getZoomValue(
                        detector.getCurrentSpan(), lastSpan)), 50, null);
                lastSpan = detector.getCurrentSpan();
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            lastSpan = -1;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            lastSpan = -1;
        }

    }

}
