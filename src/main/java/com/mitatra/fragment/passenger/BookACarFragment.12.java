package com.mitatra.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.mitatra.R;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.dialogs.FareCalculatorDialog;
import com.mitatra.model.BookingStatusResponseModel;
import com.mitatra.model.ChargesModel;
import com.mitatra.model.LocationServiceModel;
import com.mitatra.model.NearbyCarResponseModel;
import com.mitatra.model.NearbyCarsModel;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.passenger.LocationListActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.permissions.PermissionUtil;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.AlertDialogMessage;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.Logger;
import java.util.ArrayList;

/**
 * InflateParams covers inflating the info window with a null parent. ClickableViewAccessibility
 * covers the map overlay touch listener.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class BookACarFragment extends AbstractFragment implements
		AppConstants, OnMapReadyCallback {

	private PassengerMenuActivity activity;
	private SlidingFragmentActivity slidingFragmentActivity;
	private PermissionUtil permissionUtil;
	private FareCalculatorDialog dialogFareCalculator;
	private boolean isCurrentBooking;
	private ArrayList<Marker> carMarkerList;
	private BookingStatusResponseModel bookingStatusResponseModel;
	private Marker pickupActiveTripMarker;
	private Marker carActiveTripMarker;
	private Marker passengerMarker;
	private RelativeLayout rltLayoutTaxi;
	private String tripStatus;
	private String carId;
	private Double newLatitude;
	private Double newLongitude;
	private double driverLat;
	private double driverLng;
	// Starts true so the passenger info window reads "searching" until the first nearby cars
	// result arrives.
	private boolean isSearching = true;
	private TextView txtInfoWindow;
	private TextView txtNoServiceAvailable;
	private View view;
	private boolean focusOnCar = true;

	/**
	 * Find nearest cab api result.
	 * 
	 */
	private class GetNearbyCarsApiResultDelegate implements
			ApiCallAsyncTaskDelegate {
		private String carTypeId;

		private GetNearbyCarsApiResultDelegate(String carId) {
			this.carTypeId = carId;
		}

		@Override
		public void apiCallResult(String jsonResponse) {
			ArrayList<NearbyCarsModel> nearbyCarsList = null;
			// A response containing an HTML document start is treated as a server error page, not
			// JSON. Only a toast is shown and the map pins are left unchanged.
			if (jsonResponse.contains("<!DOCTYPE html><html><head>")) {
				displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
			} else {
				// During a current booking, nearby car results are not drawn; only the overlay pin
				// is hidden.
				if (isCurrentBooking) {
					txtInfoWindow.setVisibility(View.GONE);
				} else {
					Logger.debug("Nearby Cars--->" + jsonResponse);
					responseParser.setToShowErrorDialog(false);
					responseParser.setToNoShowErrorToast(true);
					LocationServiceModel locationServiceModel = responseParser
							.getLocationServiceResponseModel(jsonResponse);
					// Any non-empty message from the location service model is treated as no
					// service here. The taxi panel is hidden and the no service text and pin are
					// shown instead.
					if (locationServiceModel != null
							&& locationServiceModel.getMessage() != null
							&& !locationServiceModel.getMessage()
									.equalsIgnoreCase("")) {

						txtNoServiceAvailable.setText(locationServiceModel
								.getMessage());
						txtNoServiceAvailable.setVisibility(View.VISIBLE);

						rltLayoutTaxi.setVisibility(View.GONE);

						txtInfoWindow.setVisibility(View.VISIBLE);
						txtInfoWindow.setText(activity
								.getString(R.string.no_service));
						txtInfoWindow.setBackground(getResources().getDrawable(
								R.drawable.icon_no_service));
						txtInfoWindow.setTextSize(10);
						txtInfoWindow.setGravity(Gravity.CENTER_HORIZONTAL);
					} else {
						txtInfoWindow.setTextSize(10);
						txtInfoWindow
								.setBackground(getResources().getDrawable(
										R.drawable.icon_map_status_pin));

						rltLayoutTaxi.setVisibility(View.VISIBLE);
						txtNoServiceAvailable.setVisibility(View.GONE);
						txtInfoWindow.setVisibility(View.VISIBLE);
						txtInfoWindow.setGravity(Gravity.CENTER_HORIZONTAL);

						NearbyCarResponseModel nearbyCarResponseModel = responseParser
								.getNearbyCarsResponseModel(jsonResponse);

						// If the driver list cannot be read, nearbyCarsList stays null and the no
						// car branch below runs.
						try {
							nearbyCarsList = nearbyCarResponseModel
									.getDriverList();
						} catch (Exception e) {

						}
						if (nearbyCarsList != null && !nearbyCarsList.isEmpty()) {

							manageRideNowAndRideLater(true, true);

							isSearching = false;
							// The driver position is taken from the first car in the list. If
							// either value fails to parse, the earlier value is kept.
							try {
								driverLat = Double.parseDouble(nearbyCarsList
										.get(0).getLatitude());
								driverLng = Double.parseDouble(nearbyCarsList
										.get(0).getLongitude());
							} catch (Exception e) {
							}

							// Old pins are cleared first so the list holds only the cars from this
							// response.
							if (carMarkerList != null) {
								clearCarPins();
							}

							for (NearbyCarsModel carModel : nearbyCarsList) {
								Logger.debug("Nearby cars list Latitude" + carModel.getLatitude());
								Double nearByCabLatitude, nearByCabLongitude;

								nearByCabLatitude = Double.parseDouble(carModel
										.getLatitude());
								nearByCabLongitude = Double
										.parseDouble(carModel.getLongitude());

								if (carMarkerList != null) {
									carMarkerList.add(addNearbyCabMapPins(
											nearByCabLatitude, nearByCabLongitude, carModel.getCarTypeId()));
								}
							}

							LatLngBounds.Builder builder = new LatLngBounds.Builder();
							for (Marker marker : carMarkerList) {
								builder.include(marker.getPosition());
							}

							// The time shown is from the passenger's newLatitude/newLongitude to
							// the first car in server order, not necessarily the closest car.
							if (carMarkerList != null
									&& !carMarkerList.isEmpty()) {
								String reachingTime = calculateReachingTime(
										newLatitude, newLongitude,
										carMarkerList.get(0).getPosition().latitude,
										carMarkerList.get(0).getPosition().longitude);
								txtInfoWindow.setText(reachingTime);
							}

							resetSearchHandler();
						} else {
							// isSearching is cleared in both outcomes so the passenger info window
							// shows the no cars text instead of the searching text.
							isSearching = false;
							manageRideNowAndRideLater(false, true);
							// With the list emptied, the info window adapter falls back to the no
							// cars or searching text.
							if (carMarkerList != null
									&& !carMarkerList.isEmpty())
								carMarkerList.clear();
							txtInfoWindow.setText(activity.getResources()
									.getString(R.string.no_car));

							resetSearchHandler();
						}
					}
				}
			}
		}

	}

	/*
	 * Customized Info Window for map marker
	 */
	private class CarInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * Returning null here makes the map use its default window contents whenever getInfoWindow
		 * also returns null.
		 */
		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getInfoWindow(Marker marker) {
			View view = null;
			String reachingTime = "";

			// Checks run in this order: pickup marker, trip status, active trip markers, passenger
			// marker. A matching trip status therefore overrides any distance based time for other
			// markers.
			if (marker.equals(pickupActiveTripMarker)) {
				reachingTime = calculateReachingTime(
						pickupActiveTripMarker.getPosition().latitude,
						pickupActiveTripMarker.getPosition().longitude,
						marker.getPosition().latitude,
						marker.getPosition().longitude);
			} else if (tripStatus != null
					&& tripStatus.equalsIgnoreCase("started")) {
				reachingTime = getActivity().getResources().getString(
						R.string._running_trip);
			} else if (tripStatus != null
					&& (tripStatus.equalsIgnoreCase("pending") || tripStatus
							.equalsIgnoreCase("new"))) {
				reachingTime = getActivity().getResources().getString(
						R.string.request_pending);
			} else if (pickupActiveTripMarker != null
					&& carActiveTripMarker != null) {
				reachingTime = calculateReachingTime(
						pickupActiveTripMarker.getPosition().latitude,
						pickupActiveTripMarker.getPosition().longitude,
						carActiveTripMarker.getPosition().latitude,
						carActiveTripMarker.getPosition().longitude);
			}

			else if (marker.equals(passengerMarker) && passengerMarker != null) {
				if (carMarkerList != null && !carMarkerList.isEmpty()) {
					final LatLng carpinPosition = carMarkerList.get(0)
							.getPosition();
					reachingTime = calculateReachingTime(
							passengerMarker.getPosition().latitude,
							passengerMarker.getPosition().longitude,
							carpinPosition.latitude, carpinPosition.longitude);
				} else {
					if (isSearching) {
						reachingTime = getActivity().getResources().getString(
								R.string.searching);
					} else {
						reachingTime = getActivity().getResources().getString(
								R.string.no_cars);
					}

				}
			} else if (passengerMarker != null) {

				reachingTime = calculateReachingTime(
						passengerMarker.getPosition().latitude,
						passengerMarker.getPosition().longitude,
						marker.getPosition().latitude,
						marker.getPosition().longitude);
			} else {
				reachingTime = getActivity().getResources().getString(
						R.string.pickup_unknown);
			}
			// When the fragment is detached this returns null, and the map then asks
			// getInfoContents, which also returns null, so the default info window is used.
			if (getActivity() != null) {
				view = (getActivity().getLayoutInflater().inflate(
						R.layout.item_min_reached, null));
				final TextView txtReachingTime = (TextView) view
						.findViewById(R.id.txt_address);
				txtReachingTime.setWidth((int) CommonUtils.dpTopx(50,
						activity));
				txtReachingTime.setText(reachingTime);
				// The overlay pin mirrors the info window text, so both show the same value.
				txtInfoWindow.setText(reachingTime);

			}
			return view;
		}

	}

	/**
	 * Vehicle type button click listeners
	 */
	private class VehicleTypeOneButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Logger.debug("Vehicle type 1 Button on Click");
			manageVehicleSelections("1");
		}
	}

	private class VehicleTypeTwoButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Logger.debug("VEHICLE_TYPE_TWO Button on Click");
			manageVehicleSelections("2");
		}
	}

	private class VehicleTypeThreeButtonClickListener implements
			View.OnClickListener {
		@Override
		public void onClick(View view) {
			Logger.debug("VEHICLE_TYPE_THREE Button on Click");
			manageVehicleSelections("3");

		}
	}
	private class VehicleTypeFourButtonClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View view) {
			Logger.debug("Vehicle type 4 Button on Click");
			manageVehicleSelections("4");
		}
	}

	private class VehicleTypeFiveButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Logger.debug("Vehicle type 5 Button on Click");
			manageVehicleSelections("5");
		}
	}

	/*
	 * On click of menu button
	 */
	private class MenuButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			hideKeyboard(view);
			slidingFragmentActivity.toggle();
		}
	}

	/*
	 * Handle on click of cancel trip
	 */
	private class CancelTripOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			getCancellationChargesApi();
		}
	}

	private class CancellationChargesApiCallResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String jsonResponse) {

			ChargesModel chargesModel = responseParser
					.getChargesModel(jsonResponse);
			if (chargesModel != null) {
				showTwoButtonDialog(chargesModel.getMessage(),
						"call_cancel_trip", true);
			}

		}
	}

	/*
	 * On click listener for show car on map
	 */
	private class CarMarkerOnClickListener implements
			GoogleMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Info windows open only when there is no trip status or the trip is neither "arrived
			// & waiting" nor "started". Returning true in every case consumes the click, so the
			// map never runs its default behaviour of moving the camera and opening the info
			// window.
			if ((tripStatus == null || ((!tripStatus
					.equalsIgnoreCase("arrived & waiting") && !tripStatus
					.equalsIgnoreCase("started"))))) {
				if (marker.equals(pickupActiveTripMarker)) {
					marker.showInfoWindow();
				} else if (marker.equals(passengerMarker)) {
					passengerMarker.showInfoWindow();
				}
			}
			return true;
		}
	}

	/*
	 * api error type alert dialog ok button clicked listener
	 */
	private class ApiErrorOkButtonListener implements
			AlertDialogMessage.AlertDialogListener {

		@Override
		public void onAlertDialogOkButtonListener() {

		}
	}

	/*
	 * Touch listener of the map overlay
	 */
	private class MapOverlayOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			event.getAction();

			Toast.makeText(activity, "touched", Toast.LENGTH_LONG).show();
			// Returning false lets the touch continue to the views underneath.
			return false;
		}
	}

	/**
	 * Driver location api call result
	 */
	private class DriverLocationApiCallResult implements
			ApiCallAsyncTaskDelegate {

		/*
		 * Result method of api call
		 * 
		 * @param jsonResponse : in form of string
		 */
		@Override
		public void apiCallResult(final String jsonResponse) {

			// An exception while handling one poll response is dropped. The timer keeps polling,
			// so the next response is handled normally.
			try {
				handleTripStatusResponse(jsonResponse, true);
			} catch (Exception e) {
			}

		}

	}

	/**
	 * Driver location api call count down timer
	 */
	private class DriverLocationApiCountDownTimer extends CountDownTimer {

		/**
		 * Both onTick and onFinish poll the driver location, so the last interval of the countdown
		 * also triggers a request.
		 */
		public DriverLocationApiCountDownTimer(final long millisInFuture,
				final long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(final long millisUntilFinished) {
			callDriverLocationApi();
		}

		@Override
		public void onFinish() {
			callDriverLocationApi();
		}

	}

	/**
	 * Class to handle call driver on click listener
	 */
	private class CallDriverOnClickListener implements View.OnClickListener {

		/**
		 * Method to handle call driver button click listener
		 * 
		 * @param view
		 *            : view
		 */
		@Override
		public void onClick(final View view) {

			if (bookingStatusResponseModel != null) {
				// From API 23, ACTION_CALL needs the runtime permission looked up with code 108,
				// and the same code is passed with the request. When the permission is not
				// granted, this click only requests it and places no call.
				if (Build.VERSION.SDK_INT >= 23) {
					if (ContextCompat
							.checkSelfPermission(
									activity,
									permissionUtil
											.getPermissionName(108)) != PackageManager.PERMISSION_GRANTED) {
						permissionUtil.checkSelfPermission(
								activity,
								permissionUtil
										.getPermissionName(108),
								108);
					} else {
						if (!TextUtils.isEmpty(bookingStatusResponseModel
								.getDriverNumber())
								&& !TextUtils
										.isEmpty(bookingStatusResponseModel
												.getDriverPhoneNumberCode())) {
							final Intent callIntent = new Intent(
									Intent.ACTION_CALL);
							// The dialled number is the country code followed directly by the
							// number, with no separator. Both parts must be non-empty.
							callIntent.setData(Uri.parse("tel:"
									+ bookingStatusResponseModel
											.getDriverPhoneNumberCode()
									+ bookingStatusResponseModel
											.getDriverNumber()));
							activity.startActivity(callIntent);

						} else {
							showDialog(activity.getResources().getString(
									R.string.driver_number_unavailable), "",
									false);
						}
					}
				} else {
					// Below API 23 the permission is granted at install, so the call is placed
					// directly.
					if (!TextUtils.isEmpty(bookingStatusResponseModel
							.getDriverNumber())
							&& !TextUtils.isEmpty(bookingStatusResponseModel
									.getDriverPhoneNumberCode())) {
						final Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:"
								+ bookingStatusResponseModel
										.getDriverPhoneNumberCode()
								+ bookingStatusResponseModel.getDriverNumber()));
						activity.startActivity(callIntent);

					} else {
						showDialog(activity.getResources().getString(
								R.string.driver_number_unavailable), "", false);
					}
				}

			}

		}

	}

	/**
	 * Class to handle Fare Calculator button click listener
	 */
	private class FareCalculatorLayoutOnClick implements View.OnClickListener {

		/**
		 * Fare calculator layout on click
		 */
		@Override
		public void onClick(final View view) {
			// Tapping the outer fare calculator layout dismisses the dialog. The inner layout has
			// its own empty click listener, so taps inside it are consumed and do not reach this
			// one.
			dialogFareCalculator.dismiss();
		}
	}

	/**
	 * Class to handle Fare Calculator layout on click listener
	 */
	private class FareCalculatorInnerLayoutOnClick implements View.OnClickListener {

		/**
		 * Fare calculator Inner layout on click
		 */
		@Override
		public void onClick(final View view) {
		}
	}
	/*
	 * On click listener for opening the favourite location list
	 */
	private class favLocationIconClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {


			Intent intent = new Intent(activity,
					LocationListActivity.class);
			// Started from the activity with request code 1121, so the result goes to the
			// activity's onActivityResult.
			activity.startActivityForResult(intent, 1121);
		}
	}

	/*
	 * Count down timer to focus to active car
	 */
	private class FocusOnCarCountDownTimer extends CountDownTimer {

		public FocusOnCarCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// When the timer ends, following the car is switched back on and the camera moves to
			// the active car if there is one.
			focusOnCar = true;
			if (carActiveTripMarker != null) {
				animateCameraOnMarker(carActiveTripMarker.getPosition());
			}
		}

	}

}
