package com.mitatra.fragment.passenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.model.BookingStatusResponseModel;
import com.mitatra.model.CreditModel;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.ImageUtils;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class BookACarFragment extends AbstractFragment implements AppConstants, OnMapReadyCallback {

  private GoogleMap mapBookCar;
  private TextView txtSurgePrice;
  private ImageView imgDestPin, imgPassengerIcon;
  private TextView txtDriverName, txtCarDetails, txtETA, txtETAHead, txtPickupHighlight, txtInfoWindow, txtDestinationHighlight;
  private SimpleDraweeView imgDriver;
  private Marker destinationMarker;
  private Button btnCallDriver, btnCancelTrip;
  private RelativeLayout rltLayoutCarDetails, rltLayoutRentalBooking, rltLayoutOutstationBooking;
  private BookingStatusResponseModel bookingStatusResponseModel;
  private String userRole;
  private Handler ETAHandler, mSeacrhNearByCarsHandler;
  private PassengerMenuActivity activity;
  private boolean canContinueSearching = false;
  private Boolean isOutstation;
  private PointF start;

  public ImageButton ibtnVehicle1, ibtnVehicle2, ibtnVehicle3, ibtnVehicle4, ibtnVehicle5;
  private AutoCompleteTextView txtAddDestination, txtAddPickup;

  private Double pickupLatitude;
  private Double pickupLongitude;
  private Double currentLatitude;
  private Double currentLongitude;
  private double driverLat, driverLng;
  private Double currentLatForDestScreen;
  private Double currentLngForDestScreen;
  private String pickupPlace;
  private String carId;
  private Double newLatitude, newLongitude;
  private Double destinationLatitude;
  private Double destinationLongitude;
  private String destinationPlace;
  private String favouriteDestId;
  boolean isFromFavorite = false;
  boolean isDestination = false;
  private boolean isCurrentBooking;
  private boolean firstTime = true;
  private String locationJson = "";
  private String displaySourceName = "";
  private String displayDestinationName = "";

  private class PassengerCreditApiResult implements ApiCallAsyncTaskDelegate {
    @Override
    public void apiCallResult(String response) {
      // Gson returns null for an empty body, and the stored credit values are then left unchanged.
      // The raw response is stored as is, and the balance is kept formatted to two places.
      CreditModel creditModel = new Gson().fromJson(response, CreditModel.class);
      if (creditModel != null) {
        appPreferenceManager.setCreditDetailsData(response);
        appPreferenceManager.setCreditBalance("" + CommonUtils.formatFigureToTwoPlaces(creditModel.getCredit()));
        if (activity instanceof PassengerMenuActivity) {
          activity.updateCredit();
        }
      }
    }
  }

  private void setCarDetailLayout() {
    try {
      String carDetails = appPreferenceManager.getCarDetailsData();
      if (carDetails != null && carDetails.length() > 0) {
        bookingStatusResponseModel = new Gson().fromJson(carDetails, BookingStatusResponseModel.class);
      }
      // The car panel is shown only for a parsed booking whose colour is not "-1" and whose status
      // is past "pending" and "assigned". Any exception here, such as a null status, ends the
      // update at that point through the catch below, so some views may already have changed.
      if (bookingStatusResponseModel != null && !bookingStatusResponseModel.getCarColor().equalsIgnoreCase("-1")
        && !bookingStatusResponseModel.getStatus().equalsIgnoreCase("pending")
        && !bookingStatusResponseModel.getStatus().equalsIgnoreCase("assigned")) {
        rltLayoutCarDetails.setVisibility(View.VISIBLE);
        txtDriverName.setText(bookingStatusResponseModel.getFirstName());
        if (bookingStatusResponseModel.getModelName() != null) {
          txtCarDetails.setText(bookingStatusResponseModel.getModelName() + ", " + bookingStatusResponseModel.getCarColor() + ", "
            + bookingStatusResponseModel.getCarPlateNo());
        }

        if (bookingStatusResponseModel.isSurgePriceApplied() && bookingStatusResponseModel.getSurgeRate() != null) {
          txtSurgePrice.setVisibility(View.VISIBLE);
          txtSurgePrice.setText(String.format(activity.getString(R.string.msg_surge_applied), bookingStatusResponseModel.getSurgeRate() + ""));
        } else {
          txtSurgePrice.setVisibility(View.GONE);
        }

        loadDriverImage(bookingStatusResponseModel.getdPhotoUrl());

        if (bookingStatusResponseModel.isRental()) {
          rltLayoutRentalBooking.setVisibility(View.VISIBLE);
        } else {
          rltLayoutRentalBooking.setVisibility(View.GONE);
        }
        if (bookingStatusResponseModel.isOutstation()) {
          rltLayoutOutstationBooking.setVisibility(View.VISIBLE);
        } else {
          rltLayoutOutstationBooking.setVisibility(View.GONE);
        }

        // This only hides the call and cancel buttons. Nothing in this method makes them visible
        // again, even for "accepted" or "arrived & waiting".
        if (!bookingStatusResponseModel.getStatus().equalsIgnoreCase("accepted") && !bookingStatusResponseModel.getStatus()
          .equalsIgnoreCase("arrived & waiting")) {
          btnCallDriver.setVisibility(View.GONE);
          btnCancelTrip.setVisibility(View.GONE);
        }
        // Pending ETA callbacks are dropped before the status switch. No branch here reposts the
        // runnable, so the accepted case relies on the route result alone.
        ETAHandler.removeCallbacks(DriverETARunnable);
        if (bookingStatusResponseModel.getStatus().equalsIgnoreCase("accepted")) {
          // A coordinate of 0 counts as unknown. The route is requested only when the pickup and
          // driver positions are all non-zero.
          if (bookingStatusResponseModel.getSlatitude() != 0 && bookingStatusResponseModel.getSlongitude() != 0 && driverLng != 0 && driverLat != 0) {
            calculateRoute(bookingStatusResponseModel.getSlatitude(), bookingStatusResponseModel.getSlongitude(), driverLat, driverLng);
          }
        } else if (bookingStatusResponseModel.getStatus().equalsIgnoreCase("arrived & waiting")) {
          txtETA.setText(getString(R.string.car_arrived_waiting));
          txtETAHead.setVisibility(View.GONE);
        } else if (bookingStatusResponseModel.getStatus().equalsIgnoreCase("started")) {
          txtETA.setText(getString(R.string.msg_trip_started));
          txtETAHead.setVisibility(View.GONE);
        } else {
          txtETA.setVisibility(View.GONE);
          txtETAHead.setVisibility(View.GONE);
          ETAHandler.removeCallbacks(DriverETARunnable);
        }
      } else {
        txtETA.setText("");
        txtETAHead.setVisibility(View.VISIBLE);
        txtETA.setVisibility(View.VISIBLE);
        rltLayoutCarDetails.setVisibility(View.GONE);
      }
    } catch (Exception e) {

    }
  }

  private void calculateRoute(Double calcRouteSrcLat, Double calcRouteSrcLng, Double calcRouteDestLat, Double calcRouteDestLng) {
    ApiCallAsyncTask apiCallAsyncTaskCalculateRoute = AsyncTaskForRequest.getDistanceAsyncTask(calcRouteSrcLat, calcRouteSrcLng, calcRouteDestLat,
      calcRouteDestLng, activity, new RouteCalculateApiCallResult());
    // The route lookup runs without a progress bar so it does not block the booking screen.
    apiCallAsyncTaskCalculateRoute.setProgressBarVisible(false);
    apiCallAsyncTaskCalculateRoute.execute(apiCallAsyncTaskCalculateRoute);
  }

  private void loadDriverImage(String downloadUrl) {
    // The full URL is the base IP, the project name and the relative photo path joined in that
    // order. An empty path uses the bundled driver image instead.
    String downloadPictureUrl = AbstractApiModel.SERVER_BASE_IP + AbstractApiModel.SERVER_BASE_PROJECT_NAME + downloadUrl;
    if (!TextUtils.isEmpty(downloadUrl)) {
      ImageUtils.setPlaceHolderFresco(imgDriver);
      imgDriver.setImageURI(ImageUtils.setImageUriNetworkUrl(downloadPictureUrl));
    } else {
      imgDriver.setImageResource(R.drawable.icon_driver_profile_pic);
    }
  }

  private void TripExpireApi(String tripId) {
    ApiCallAsyncTask expireTripApiCallAsyncTask = AsyncTaskForRequest.getExpireTripPassengerApiTask(tripId, getActivity(), new ExpireTripApiCallResult());
    expireTripApiCallAsyncTask.execute(expireTripApiCallAsyncTask);
  }

  private void resetSearchHandler() {
    // Removing the callback before reposting keeps at most one search queued. It then runs 30000
    // ms after the latest reset.
    if (mSeacrhNearByCarsHandler != null && searchNearByCarsRunnable != null) {
      mSeacrhNearByCarsHandler.removeCallbacks(searchNearByCarsRunnable);
      mSeacrhNearByCarsHandler.postDelayed(searchNearByCarsRunnable,
        30000L);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The keyboard is hidden for every result. Non-OK results are otherwise ignored.
    hideKeyboard(rltLayoutCarDetails);
    if (resultCode == Activity.RESULT_OK) {
      // These request codes must match the codes used when the matching activities were started.
      if (requestCode == 4328) {
        if (!TextUtils.isEmpty(userRole) && (userRole.equalsIgnoreCase("operator") || userRole.equalsIgnoreCase("business owner"))) {
          visibleBookingView();
        }
      } else if (requestCode == 1121) {
        favLocationProcessing(data);
      } else if (requestCode == 4420) {
        setPickupData(data);
      } else if (requestCode == 4421) {
        setDestinationData(data);
      }
    }
  }

  // This runs only once a current position exists. Moves of 100 m or less are ignored. Because the
  // current position is then moved to the new center, the next 100 m is measured from here.
  private void handlePickupCameraChange() {
    if (currentLatitude != null && currentLongitude != null) {
      LatLng centerLatLng = mapBookCar.getCameraPosition().target;
      Location current_location = new Location("locationA");
      current_location.setLatitude(currentLatitude);
      current_location.setLongitude(currentLongitude);

      Location new_location = new Location("locationB");
      new_location.setLatitude(centerLatLng.latitude);
      new_location.setLongitude(centerLatLng.longitude);

      // Only react once the map center has moved more than 100 meters
      if (current_location.distanceTo(new_location) > 100D) {
        canContinueSearching = true;
        newLatitude = centerLatLng.latitude;
        newLongitude = centerLatLng.longitude;
        currentLatitude = newLatitude;
        currentLongitude = newLongitude;
        showNearbyCars(currentLatitude,
          currentLongitude, destinationLatitude, destinationLongitude, carId);
        try {
          // Geocoder.getFromLocation blocks, so it runs on a worker thread. UI updates are posted
          // back with runOnUiThread.
          new Thread(
            new Runnable() {
              @Override
              public void run() {
                pickupPlace = getGeoAddress(newLatitude, newLongitude);
                Log.i("qwert", "passed to geo address" + newLatitude + " " + newLongitude);
                if (getActivity() != null) {
                  // An empty or "unknown location" result means the platform geocoder failed. The
                  // server reverse-geocode API is tried instead.
                  if (TextUtils.isEmpty(pickupPlace) || pickupPlace.trim().equalsIgnoreCase(activity.getString(R.string.unknown_location))) {
                    getActivity().runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        callReverseGeoLocationApi(newLatitude, newLongitude);
                      }
                    });
                  } else {
                    getActivity().runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        // The first successful lookup does not write pickup text, and firstTime is
                        // cleared afterwards. Later lookups fill the field.
                        if (!firstTime) {
                          if (txtAddPickup != null) {
                            setAutoTextAndClearFocus(pickupPlace);
                          }
                        }
                        firstTime = false;
                      }
                    });
                  }
                }
              }
            }
          ).start();
        } catch (Exception e) {
        }
      }
    }
  }

  private void handleDestinationCameraChange() {
    if (currentLatitude != null && currentLongitude != null) {
      LatLng centerLatLng = mapBookCar.getCameraPosition().target;
      Location previousDestinationlocation = new Location("locationA");
      // Distance is measured from the last destination. If the destination is still 0,0, it is
      // measured from the current position.
      if ((destinationLatitude != 0.0) && (destinationLongitude != 0.0)) {
        previousDestinationlocation.setLatitude(destinationLatitude);
        previousDestinationlocation.setLongitude(destinationLongitude);
      } else {
        previousDestinationlocation.setLatitude(currentLatitude);
        previousDestinationlocation.setLongitude(currentLongitude);
      }
      Location currentDestinationlocation = new Location("locationB");
      // The destination fields take the map center before the distance check. A move under 100 m
      // still changes the stored destination, but it is not geocoded and the text stays the same.
      destinationLatitude = centerLatLng.latitude;
      destinationLongitude = centerLatLng.longitude;
      currentDestinationlocation.setLatitude(destinationLatitude);
      currentDestinationlocation.setLongitude(destinationLongitude);
      if (previousDestinationlocation.distanceTo(currentDestinationlocation) > 100D) {
        try {
          new Thread(
            new Runnable() {
              @Override
              public void run() {
                destinationPlace = getGeoAddress(destinationLatitude, destinationLongitude);
                if (TextUtils.isEmpty(destinationPlace) || destinationPlace.trim().equalsIgnoreCase(activity.getString(R.string.unknown_location))) {
                  getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      callDestinationReverseGeoLocationApi(destinationLatitude, destinationLongitude);
                    }
                  });
                } else {
                  getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      // The favourite selection is cleared before geocoded text replaces the
                      // destination.
                      setFavouriteLocation(null);
                      setAutoTextAndClearFocus(destinationPlace);
                    }
                  });
                }
              }
            }
          ).start();
        } catch (Exception e) {
        }
      }
    }
  }

  // This returns the "unknown location" string when there is no context, no result, a null address
  // or an IOException. It also sets displayDestinationName or displaySourceName, depending on
  // isDestination.
  private String getGeoAddress(double latitude, double longitude) {
    String address = activity.getResources().getString(R.string.unknown_location);
    if (getContext() != null) {
      Geocoder geocoder = new Geocoder(getContext().getApplicationContext(), Locale.US);
      try {
        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
        if (addresses != null && addresses.size() > 0) {
          if (isDestination) {
            displayDestinationName = getDisplayName(addresses);
          } else {
            displaySourceName = getDisplayName(addresses);
          }
          Address addr = addresses.get(0);
          if (addr != null) {
            address = "";
            // Address lines are joined with ", ", so lines "A" and "B" give "A, B". If the max
            // index is -1, the loop does not run and "" is returned, which callers treat as a
            // failure.
            for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
              address += addr.getAddressLine(i);
              if (i < addr.getMaxAddressLineIndex()) {
                address += ", ";
              }
            }
          } else {
            address = activity.getResources().getString(R.string.unknown_location);
          }
        }
      } catch (IOException e) {
        address = activity.getResources().getString(R.string.unknown_location);
      }
    }
    return address;
  }

  private void creditApiCall() {
    // Error toasts are turned off for this credit call.
    responseParser.setToNoShowErrorToast(true);
    ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getCreditBalanceApiTask(activity, new PassengerCreditApiResult());
    apiCallAsyncTask.execute(apiCallAsyncTask);
  }

  private void setAutoTextAndClearFocus(String place) {
    // While a booking is current, geocoded text never reaches the fields.
    if (!isCurrentBooking) {
      if (!isFromFavorite) {
        if (isDestination) {
          txtAddDestination.setText(place);
          txtDestinationHighlight.setText(place);
          txtInfoWindow.setVisibility(View.GONE);
          imgPassengerIcon.setVisibility(View.GONE);
          imgDestPin.setVisibility(View.VISIBLE);
          txtAddDestination.clearFocus();
          txtAddDestination.setCursorVisible(false);
          setDestinationMarker(destinationLatitude, destinationLongitude);
        } else {
          // Pickup coordinates are committed only here, from the last camera-move center, once its
          // address has been resolved.
          pickupLatitude = newLatitude;
          pickupLongitude = newLongitude;
          txtAddPickup.setText(place);
          txtPickupHighlight.setText(place);
          txtInfoWindow.setVisibility(View.VISIBLE);
          imgPassengerIcon.setVisibility(View.VISIBLE);
          imgDestPin.setVisibility(View.GONE);
          if (destinationMarker != null) {
            destinationMarker.remove();
          }
        }
      } else {
        // isFromFavorite skips one update and is then reset. This stops a geocode that follows a
        // favourite pick from overwriting the favourite's text.
        isFromFavorite = false;
      }
      txtAddPickup.clearFocus();
      txtAddPickup.setCursorVisible(false);
    }
  }

  // This returns null after showing a toast when validation fails, and callers must check for
  // null. The checks run in order: pickup set, pickup not still "searching", destination set and
  // non-zero, then the outstation car type.
  private Bundle setBundleData() {
    Bundle b = null;
    if ((pickupLatitude != null) && (pickupLongitude != null) && !pickupPlace.equalsIgnoreCase("") &&
      !pickupPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
      if (pickupPlace.equalsIgnoreCase(getActivity().getResources().getString(R.string.searching))) {
        displayToastMessage(activity.getString(R.string.wait_fetching_location));
      } else {
        // The destination text is taken from the field, so a typed edit replaces the geocoded
        // place name.
        destinationPlace = txtAddDestination.getText().toString().trim();
        if ((destinationLatitude != null) && (destinationLongitude != null) && (destinationLatitude != 0.0)
          && (destinationLongitude != 0.0) && !destinationPlace.equalsIgnoreCase("") &&
          !destinationPlace.equalsIgnoreCase(getString(R.string.unknown_location))) {
          // If no vehicle button is selected, carId keeps its previous value.
          if (ibtnVehicle1.isSelected()) {
            carId = "1";
          } else if (ibtnVehicle2.isSelected()) {
            carId = "2";
          } else if (ibtnVehicle3.isSelected()) {
            carId = "3";
          } else if (ibtnVehicle4.isSelected()) {
            carId = "4";
          } else if (ibtnVehicle5.isSelected()) {
            carId = "5";
          }
          if (isOutstation && !isOutStationCarTypeSelected()) {
            displayToastMessage(getActivity().getString(R.string.please_select_car_type_for_outstation));
          } else {
            b = new Bundle();
            b.putString("pickUpPlace", pickupPlace);
            // Coordinates are passed as strings through string concatenation, so a null value
            // arrives as "null". The driver position is passed as raw doubles.
            b.putString("pickUpLatitude", pickupLatitude + "");
            b.putString("pickUpLongitude", pickupLongitude + "");

            b.putString("currentLatitude", currentLatForDestScreen + "");
            b.putString("currentLongitude", currentLngForDestScreen + "");

            b.putString("carId", carId);

            b.putDouble("driverLocationLat", driverLat);
            b.putDouble("driverLocationLng", driverLng);

            b.putString("destinationPlace", destinationPlace);
            b.putString("destinationLatitude", destinationLatitude + "");
            b.putString("destinationLongitude", destinationLongitude + "");
            // A missing favourite id is sent as the string "null".
            b.putString("destinationfav", favouriteDestId + "");
            b.putString("DISPLAY_SOURCE_NAME", "" + displaySourceName);
            b.putString("DISPLAY_DESTINATION_NAME", "" + displayDestinationName);
            b.putBoolean("IS_OUTSTATION", isOutstation);
            if (locationJson != null && locationJson.length() > 0) {
              b.putString("PickupLocationJson", locationJson);
            }
          }
        } else {
          displayToastMessage(getActivity().getString(R.string.please_select_destination_location));
        }
      }
    } else {
      displayToastMessage(getActivity().getString(R.string.please_select_pickup_location));
    }
    return b;
  }

}
