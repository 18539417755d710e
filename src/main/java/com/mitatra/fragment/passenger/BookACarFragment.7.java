package com.mitatra.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mitatra.R;
import com.mitatra.application.ApplicationController;
import com.mitatra.model.AddLocationModel;
import com.mitatra.model.AddLocationResponseModel;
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
import java.text.NumberFormat;

@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class BookACarFragment extends AbstractFragment implements
		AppConstants, OnMapReadyCallback {

	private MapView mapView;
	private GoogleMap mapBookCar;
	public ImageButton ibtnVehicle1, ibtnVehicle2, ibtnVehicle3, ibtnVehicle4,
			ibtnVehicle5, ibtnVehicle6;
	private ImageButton ibtnVehicle7;

	private Double pickupLatitude, pickupLongitude, destinationLatitude,
			destinationLongitude, currentLatitude, currentLongitude, newLatitude, newLongitude;
	private Button btnRideNow, btnRideLater, btnCallDriver;
	private CardView cvLayoutPickup;
	private TextView txtPickupHighlight, txtDestinationHighlight;
	private AutoCompleteTextView txtAddPickup, txtAddDestination;
	private String carId;
	private String pickupPlace, destinationPlace;
	private Marker destinationMarker;
	private ImageView imgDestPin, ibtnFavHighlighted;
	private boolean canContinueSearching = false;
	private ScaleGestureDetector gestureDetector;
	private boolean isAddressLoaded = false;
	boolean isFromFavorite = false;
	boolean isFromLocationSelection = false;
	boolean isDestination = false;
	private boolean isGooglePlaceWidget = false;
	private Boolean isOutstation;
	// Follows the camera zoom after every camera change.
	private float zoomLevel = 16f;

	private SupportMapFragment mapFragment;
	private PassengerMenuActivity activity;

	private Handler mLocationUpdateHandler;
	private boolean isCurrentBooking;
	// Set to null in onMapReady unless opened from a favourite or from location selection.
	private String locationJson = "";

	private ImageView imgCurrentLocation;
	private PermissionUtil permissionUtil;

	private NumberFormat formatter;
	private DriverLocationApiCountDownTimer driverLocationApiCountDownTimer;

	// updateLocation reschedules itself before doing anything else, so an exception caught here
	// does not stop the one-minute cycle.
	private Runnable locationUpdatesRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				updateLocation();
			} catch (Exception exception) {
			}
		}
	};

	private class CameraChangedListener implements GoogleMap.OnCameraChangeListener {

		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
			zoomLevel = cameraPosition.zoom;
			// Camera moves are ignored while isGooglePlaceWidget is set. It is set and cleared one
			// second later wherever the code changes the selection, so only later moves update
			// pickup or destination. Nothing is handled during a current booking.
			if (!isGooglePlaceWidget) {
				if (!isCurrentBooking) {
					if (isDestination) {
						handleDestinationCameraChange();
					} else {
						handlePickupCameraChange();
					}
				}
			}
		}

	}

	public class AddLocationApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			// Errors are shown as a dialog, not a toast. If no model is parsed, the favourite
			// state and message stay unchanged.
			responseParser.setToShowErrorDialog(true);
			responseParser.setToNoShowErrorToast(false);
			AddLocationResponseModel addLocationResponseModel = responseParser.getAddLocationResponseModel(result);
			if (addLocationResponseModel != null) {
				setFavouriteLocation(addLocationResponseModel);
				displayToastMessage(addLocationResponseModel.getMessage());
			}
		}
	}

	private class CarMarkerOnClickListener implements GoogleMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Info windows open only when there is no trip status, or when the status is neither
			// "arrived & waiting" nor "started", compared case-insensitively.
			if (tripStatus == null || !tripStatus.equalsIgnoreCase("arrived & waiting") && !tripStatus.equalsIgnoreCase("started")) {
				if (marker.equals(pickupActiveTripMarker)) {
					marker.showInfoWindow();
				} else if (marker.equals(passengerMarker)) {
					passengerMarker.showInfoWindow();
				}
			}
			// Returning true consumes the click, so the map neither moves the camera nor opens its
			// default info window.
			return true;
		}

	}

	private void setLocationDetails(boolean pickup, double latitude, double longitude, String address) {
		if (pickup) {
			// A chosen pickup also becomes the current and new position, so later nearby-car
			// searches start from it.
			newLatitude = currentLatitude = pickupLatitude = latitude;
			newLongitude = currentLongitude = pickupLongitude = longitude;
			pickupPlace = address;
			canContinueSearching = true;
			txtPickupHighlight.setText(pickupPlace);
			txtAddPickup.setText(pickupPlace);
			// Nearby cars are fetched only once a vehicle is chosen. A destination of 0.0, 0.0
			// means none.
			if (!TextUtils.isEmpty(carId))
				showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0, carId);
		} else {
			destinationLatitude = latitude;
			destinationLongitude = longitude;
			destinationPlace = address;
			txtAddDestination.setText(destinationPlace);
			txtDestinationHighlight.setText(destinationPlace);
			if (!TextUtils.isEmpty(carId))
				showNearbyCars(currentLatitude, currentLongitude, destinationLatitude, destinationLongitude, carId);

			setDestinationMarker(destinationLatitude, destinationLongitude);
		}
		// Camera changes are processed again one second after this call.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isGooglePlaceWidget = false;
			}
		}, 1000L);
	}

	// Keeps at most one destination marker. The marker is hidden and imgDestPin is drawn in its
	// place. The marker is kept so its position can centre the camera.
	private void setDestinationMarker(double latitude, double longitude) {
		imgDestPin.setVisibility(View.GONE);
		if (destinationMarker != null)
			destinationMarker.remove();
		destinationMarker = mapBookCar.addMarker(new MarkerOptions()
				.position(new LatLng(latitude, longitude))
				.icon((BitmapDescriptorFactory.fromResource(R.drawable.destination_pin)))
				.draggable(false));
		destinationMarker.setVisible(false);
		imgDestPin.setVisibility(View.VISIBLE);

		animateCameraOnMarker(destinationMarker.getPosition());
	}

	// Vehicles 1 to 5 allow only Ride Later, return to the pickup view and refresh nearby cars
	// from the pickup, or else from the current position. Vehicles 6 and 7 disable both buttons
	// and skip the refresh. Only 7 marks the trip as outstation. An unknown id changes nothing
	// after setCarButtons.
	private void manageVehicleSelections(String vehicleId) {
		setCarButtons();
		switch (vehicleId) {
			case "1":
				manageRideNowAndRideLater(false,true);	// Manage Ride Now & Ride Later Buttons

				ibtnVehicle1.setSelected(true);
				this.carId = vehicleId;
				canContinueSearching = true;
				this.isDestination = false;
				this.isOutstation = false;

                setVehicleCarText();

				showPickupDestinationView(false);

				// Keeps the camera moves caused by the nearby-car refresh from being handled as a
				// new pickup for one second.
				isGooglePlaceWidget = true;
				if (pickupLatitude != null && pickupLongitude != null ) {
					showNearbyCars(pickupLatitude, pickupLongitude, 0.0, 0.0, carId);
				} else {
					showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0, carId);
				}

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isGooglePlaceWidget = false;
					}
				}, 1000L);

				// canContinueSearching is only true during the refresh above and always ends false
				// here.
				canContinueSearching = false;
				break;
			case "2":
				manageRideNowAndRideLater(false,true);	// Manage Ride Now & Ride Later Buttons

				ibtnVehicle2.setSelected(true);
				this.carId = vehicleId;
				canContinueSearching = true;
				this.isDestination = false;
				isGooglePlaceWidget = true;

				this.isOutstation = false;

                setVehicleCarText();

				showPickupDestinationView(false);

				if (pickupLatitude != null && pickupLongitude != null ) {
					showNearbyCars(pickupLatitude, pickupLongitude, 0.0, 0.0, carId);
				} else {
					showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0, carId);
				}

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isGooglePlaceWidget = false;
					}
				}, 1000L);

				canContinueSearching = false;
				break;
			case "3":
				manageRideNowAndRideLater(false,true);	// Manage Ride Now & Ride Later Buttons

				ibtnVehicle3.setSelected(true);
				this.carId = vehicleId;
				canContinueSearching = true;
				this.isDestination = false;
				isGooglePlaceWidget = true;

				this.isOutstation = false;

                setVehicleCarText();

				showPickupDestinationView(false);

				if (pickupLatitude != null && pickupLongitude != null ) {
					showNearbyCars(pickupLatitude, pickupLongitude, 0.0, 0.0, carId);
				} else {
					showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0, carId);
				}

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isGooglePlaceWidget = false;
					}
				}, 1000L);

				canContinueSearching = false;
				break;
			case "4":
				manageRideNowAndRideLater(false,true);

				ibtnVehicle4.setSelected(true);
				this.carId = vehicleId;
				canContinueSearching = true;
				isGooglePlaceWidget = true;

				this.isOutstation = false;

				setVehicleCarText();

				showPickupDestinationView(false);

				if (pickupLatitude != null && pickupLongitude != null) {
					showNearbyCars(pickupLatitude, pickupLongitude, 0.0, 0.0, carId);
				} else {
					showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0, carId);
				}

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isGooglePlaceWidget = false;
					}
				}, 1000L);

				canContinueSearching = false;
				break;
			case "5":
				manageRideNowAndRideLater(false,true);

				ibtnVehicle5.setSelected(true);
				this.carId = vehicleId;
				canContinueSearching = true;
				isGooglePlaceWidget = true;

				this.isOutstation = false;

                setVehicleCarText();

				showPickupDestinationView(false);

				if (pickupLatitude != null && pickupLongitude != null ) {
					showNearbyCars(pickupLatitude, pickupLongitude, 0.0, 0.0, carId);
				} else {
					showNearbyCars(currentLatitude, currentLongitude, 0.0, 0.0, carId);
				}

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isGooglePlaceWidget = false;
					}
				}, 1000L);

				canContinueSearching = false;
				break;
			case "6":
				manageRideNowAndRideLater(false,false);	// Manage Ride Now & Ride Later Buttons

				ibtnVehicle6.setSelected(true);
				this.carId = vehicleId;

				this.isOutstation = false;
				setVehicleCarText();
				break;
			case "7":
				manageRideNowAndRideLater(false,false);	// Manage Ride Now & Ride Later Buttons

				ibtnVehicle7.setSelected(true);
				this.carId = vehicleId;

				this.isOutstation = true;
				setVehicleCarText();
				break;

			default:
				break;
		}
	}

	// Each flag enables its button at full opacity with the selector background. A disabled button
	// gets 0.3 opacity and the flat pressed colour. The four branches cover every combination.
	private void manageRideNowAndRideLater(boolean isRideNow, boolean isRideLater) {
		if(isRideNow && isRideLater) {
			btnRideNow.setEnabled(true);
			btnRideNow.setClickable(true);
			btnRideNow.setAlpha(1f);
			btnRideNow.setBackgroundResource(R.drawable.selector_common_flat);

			btnRideLater.setEnabled(true);
			btnRideLater.setClickable(true);
			btnRideLater.setAlpha(1f);
			btnRideLater.setBackgroundResource(R.drawable.selector_common_flat);
		}else if(isRideNow && !isRideLater) {
			btnRideNow.setEnabled(true);
			btnRideNow.setClickable(true);
			btnRideNow.setAlpha(1f);
			btnRideNow.setBackgroundResource(R.drawable.selector_common_flat);

			btnRideLater.setEnabled(false);
			btnRideLater.setClickable(false);
			btnRideLater.setAlpha(0.3f);
			btnRideLater.setBackgroundColor(activity.getResources().getColor(R.color.common_positive_action_button_color_press));

		}else if(!isRideNow && isRideLater) {
			btnRideNow.setEnabled(false);
			btnRideNow.setClickable(false);
			btnRideNow.setAlpha(0.3f);
			btnRideNow.setBackgroundColor(activity.getResources().getColor(R.color.common_positive_action_button_color_press));

			btnRideLater.setEnabled(true);
			btnRideLater.setClickable(true);
			btnRideLater.setAlpha(1f);
			btnRideLater.setBackgroundResource(R.drawable.selector_common_flat);

		}else if(!isRideNow && !isRideLater) {
			btnRideNow.setEnabled(false);
			btnRideNow.setClickable(false);
			btnRideNow.setAlpha(0.3f);
			btnRideNow.setBackgroundColor(activity.getResources().getColor(R.color.common_positive_action_button_color_press));

			btnRideLater.setEnabled(false);
			btnRideLater.setClickable(false);
			btnRideLater.setAlpha(0.3f);
			btnRideLater.setBackgroundColor(activity.getResources().getColor(R.color.common_positive_action_button_color_press));
		}
	}

	// Does nothing until the map exists. Without the location permission on API 23 and above it
	// only requests it, code 113, and leaves the location layer off.
	public void setLocationPermission() {
		if (mapBookCar != null) {

			SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView));
			View mapView = mapFragment.getView();
			alignMyLocation(mapView);

			mapBookCar.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mapBookCar.setOnMarkerClickListener(new CarMarkerOnClickListener());
			mapBookCar.setInfoWindowAdapter(new CarInfoWindowAdapter());

			if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(113)) != PackageManager.PERMISSION_GRANTED) {
				permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(113), 113);
			} else {
				// The built-in location button stays hidden; imgCurrentLocation is shown instead.
				mapBookCar.setMyLocationEnabled(true);
				mapBookCar.setTrafficEnabled(false);
				mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
				imgCurrentLocation.setVisibility(View.VISIBLE);

				// Zooms closer than the default of 16 once location is available.
				zoomLevel = 18f;
				mapBookCar.setOnCameraChangeListener(new CameraChangedListener());
				isAddressLoaded = true;
				callDriverLocationApi();
				maintainPickupDestinationSelectionStates();
			}
		}
	}

	private void maintainPickupDestinationSelectionStates() {
		if (!isCurrentBooking) {
			if (isDestination) {
				// A destination of 0.0, as left by resetAllViews, counts as unset, so the pin and
				// marker are cleared.
				if (!TextUtils.isEmpty(destinationPlace) && destinationLatitude != 0.0 && destinationLongitude != 0.0) {
					setDestinationMarker(destinationLatitude, destinationLongitude);
				} else {
					imgDestPin.setVisibility(View.GONE);
					if (destinationMarker != null)
						destinationMarker.remove();
				}
			}
			else {
				// No pickup marker is drawn while the pickup is null or at 0.0.
				if (pickupLatitude != null && pickupLongitude != null && pickupLatitude != 0.0 && pickupLongitude != 0.0) {
					setCurrentLocationMarker(pickupLatitude, pickupLongitude);
				}
			}
		}
	}

	// Runs whatever click listener btnCallDriver has. Nothing happens if it has none.
	public void callDriverNumber() {
		btnCallDriver.performClick();
	}

	// When the permission is missing this returns before any listener is attached.
	// setLocationPermission repeats the setup once the map exists.
	@Override
	public void onMapReady(GoogleMap googleMap) {

		mapBookCar = googleMap;
		if (mapBookCar != null) {
			if (Build.VERSION.SDK_INT >= 23) {
				if (ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(113)) != PackageManager.PERMISSION_GRANTED) {
					permissionUtil.checkSelfPermission(activity, permissionUtil.getPermissionName(113), 113);
					return;
				} else {
					mapBookCar.setMyLocationEnabled(true);
				}
			} else {
				mapBookCar.setMyLocationEnabled(true);
			}
			mapBookCar.setMyLocationEnabled(true);
			mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
			gestureDetector = new ScaleGestureDetector(activity, new MapScaleGestureDetector());

			SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView));
			View mapView = mapFragment.getView();
			alignMyLocation(mapView);

			mapBookCar.setOnMarkerClickListener(new CarMarkerOnClickListener());
			mapBookCar.setInfoWindowAdapter(new CarInfoWindowAdapter());
			mapBookCar.setTrafficEnabled(true);
			mapBookCar.setOnMyLocationButtonClickListener(new GoogleMapMyLocationButtonClickListener());
			mapBookCar.setOnCameraChangeListener(new CameraChangedListener());
			isAddressLoaded = true;

			// Coming from a favourite or from location selection keeps the current markers and
			// addresses. Otherwise the map, address text, parser and search state are reset.
			if (isFromFavorite || isFromLocationSelection) {

			} else {
				addDefaultMaker();
				resetAddressText();

				locationJson = null;
				responseParser = new ResponseParser(activity);

				callDriverLocationApi();

				resetLiveDrawPathFlags();

				formatter = ApplicationController.getNumberFormatter();

				resetSearchHandler();
			}

			// The built-in button is off in both cases. Only the custom button changes: INVISIBLE
			// keeps its layout space while a destination is picked.
			if(isDestination) {
				mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
				imgCurrentLocation.setVisibility(View.INVISIBLE);
			} else {
				mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
				imgCurrentLocation.setVisibility(View.VISIBLE);
			}

		}
	}

	private void sendLocationUpdatesToServer() {
		if(mLocationUpdateHandler != null && locationUpdatesRunnable != null) {

			mLocationUpdateHandler.removeCallbacks(locationUpdatesRunnable);
			// Removing the pending post first keeps at most one update queued; 1000 * 60 ms is one
			// minute between sends.
			mLocationUpdateHandler.postDelayed(locationUpdatesRunnable, 1000 * 60l);
		}
	}

	private void updateLocation() {
		sendLocationUpdatesToServer();
		if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(activity, permissionUtil.getPermissionName(113)) != PackageManager.PERMISSION_GRANTED){

		} else{
			GPSTracker gpsTracker = new GPSTracker(activity);
			Location location = gpsTracker.getLocation();
			double curLatitude = 0.0;
			double curLongitude = 0.0;
			if (location != null) {
				curLatitude = location.getLatitude();
				curLongitude = location.getLongitude();
			} else {
				if (ApplicationController.PASSENGER_CURRENT_LAT != null && ApplicationController.PASSENGER_CURRENT_LNG != null) {
					curLatitude = ApplicationController.PASSENGER_CURRENT_LAT;
					curLongitude = ApplicationController.PASSENGER_CURRENT_LNG;
				}
			}
			// 0.0 means no fix was found, so nothing is sent when both the GPS and the stored
			// application coordinates are missing.
			if (curLatitude != 0.0 && curLongitude != 0.0) {
				// Coordinates are sent as decimal strings, e.g. 12.97 becomes "12.97".
				ApiCallAsyncTask updateLocationAPICallTask = AsyncTaskForRequest.updateLocationAPIAsyncTask(activity, new UpdateLocationApiCallResult(), curLatitude + "", curLongitude + "");
				updateLocationAPICallTask.execute(updateLocationAPICallTask);
			}
		}
	}

	private class UpdateLocationApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			// A body containing an HTML doctype, in any letter case, is treated as a failed call
			// and shows the generic error. Any other body is only logged.
			if (result.toLowerCase().contains("<!doctype html>")) {
				displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
			} else {
				Logger.debug(result);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (driverLocationApiCountDownTimer != null)
			driverLocationApiCountDownTimer.cancel();
	}

	// Views may be unbound here, hence the null checks. The cleared destination is "" and 0.0,
	// which later counts as no destination.
	public void resetAllViews() {
		isDestination = false;
		showPickupDestinationView(false);
		if (txtAddPickup != null && pickupPlace != null) {
			txtAddPickup.setText(pickupPlace);
			txtPickupHighlight.setText(pickupPlace);
			cvLayoutPickup.bringToFront();
		}
		if (ibtnFavHighlighted != null)
			ibtnFavHighlighted.setImageResource(R.drawable.icon_heart_shape);

		// Removes previous destination.
		if (txtAddDestination != null && txtDestinationHighlight != null) {
			txtAddDestination.setText("");
			txtDestinationHighlight.setText("");
			destinationPlace = "";
			destinationLatitude = 0.0;
			destinationLongitude = 0.0;
		}
	}

	// This disabled state uses 0.8 opacity, unlike the 0.3 used by manageRideNowAndRideLater.
	private void disableRideNowButton() {
		btnRideNow.setEnabled(false);
		btnRideNow.setClickable(false);
		btnRideNow.setAlpha(0.8f);
		btnRideNow.setBackgroundColor(activity.getResources().getColor(R.color.common_positive_action_button_color_press));
	}

	// Shows a progress message while the call runs. The response is handled by
	// AddLocationApiCallResult.
	public void addLocationApiTask(AddLocationModel addLocationModel) {
		// AsyncTask For Add Location API Call.
		ApiCallAsyncTask addLocationApiCallTask = AsyncTaskForRequest
				.addLocationApiTask(activity, new AddLocationApiCallResult(),
						addLocationModel);
		addLocationApiCallTask.setProgressBarMessage(getString(R.string.please_wait));
		addLocationApiCallTask.execute(addLocationApiCallTask);
	}

}
