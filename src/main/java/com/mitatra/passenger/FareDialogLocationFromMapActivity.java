/*
 * Lets a passenger choose a pickup or destination point, either by panning the map under a fixed
 * pin, by picking a Places autocomplete suggestion or by taking a favourite location chosen in
 * another activity. It returns the address and coordinates to the caller with RESULT_OK. onCreate
 * reads the intent extras and builds a Places client. The map setup then configures the header,
 * pin and first camera position, and installs the listeners and autocomplete adapter once;
 * isMapSetUp guards this whether it runs in onMapReady or after permission is granted. Camera
 * moves, place selections and geocode callbacks all write the shared fields
 * currentLatitude/currentLongitude, latitude/longitude and selectedPlace, which the select button
 * validates through a server call before sendResult returns them.
 */
package com.mitatra.passenger;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.mitatra.adapter.AddressAutoCompleteAdapter;
import com.mitatra.application.ApplicationController;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.googleplacemodels.GeoCodeModel;
import com.mitatra.googleplacemodels.PredictionModel;
import com.mitatra.model.FavouriteLocationModel;
import com.mitatra.model.LocationInputModel;
import com.mitatra.model.LocationServiceModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.permissions.PermissionDialog;
import com.mitatra.permissions.PermissionUtil;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.GPSTracker;
import com.mitatra.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the permission callback so that the fine-location request made from this activity
 * reports back to onRequestPermissionsResult.
 */
public class FareDialogLocationFromMapActivity extends AbstractFragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
	private GoogleMap pickLocationMap;
	private FareDialogLocationFromMapActivity activity;
	/**
	 * Address returned as ADDRESS; while it is empty or equals the unknown-location text, the
	 * select button shows a prompt instead of validating.
	 */
	private String selectedPlace = "";
	/**
	 * Place id sent by callGeoLocationApi; the shown code assigns it only here.
	 */
	private String place_id = "";
	/**
	 * Gates callReverseGeoLocationApi. It is set true in onCreate and on my-location clicks, and
	 * false after an autocomplete place is applied, so later reverse-geocode calls do nothing
	 * until the my-location button re-enables them.
	 */
	private boolean isAddressLoaded = false;
	/**
	 * Stays true until setMarkerAtLocation first runs; the camera listener uses it to choose
	 * between its one-off lookup on the second change and its distance-based lookup.
	 */
	private boolean firstTime = true;
	private boolean isDestination;
	/**
	 * Counts every camera change; only the value 2 matters, and only while firstTime is still
	 * true.
	 */
	private int cameraChangedCount = 0;
	private String locationJson = "";

	private AutoCompleteTextView txtAddLocation;
	private ImageButton ibtnClearTextField;
	private FavouriteLocationModel addLocationModel;
	private ImageView imgUserMapIcon, imgLocation, imgLocationIcon;
	private Button btnLocation;
	/**
	 * Pickup point from the extras, read as 0 when absent; 0 is treated as unset. In destination
	 * mode it is the source for validation and the autocomplete bias.
	 */
	private double pickUpLatitude;
	private double pickUpLongitude;
	private String pickUpPlace;
	/**
	 * currentLatitude/currentLongitude track the point under the pin. latitude/longitude hold the
	 * chosen point, which sendResult falls back from when null and which isLatestCenter compares
	 * against.
	 */
	private Double currentLatitude, currentLongitude,latitude,longitude;

	private GoogleApiClient mGoogleApiClient;
	private AddressAutoCompleteAdapter mAdapter;

	private ApiCallAsyncTask apiCallAsyncTaskPlaceSearch;
	private String placeToSearch;

	private ArrayList<PredictionModel> predictionList;

	private boolean isFromFareCalculator;

	private PermissionUtil permissionUtil;
	/**
	 * Request code for the fine-location request, matched in onRequestPermissionsResult;
	 * permissionUtil also maps it to the permission name.
	 */
	public static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 113;

	private PermissionDialog permissionDialog;

	/**
	 * Stops onResume from opening a second settings dialog while one is shown; it is reset when
	 * the user taps Allow.
	 */
	private boolean isDialogShowing=false;
	/**
	 * Set once the map has been configured, so setLocationPermission, which onResume calls on
	 * every resume, applies the setup only once.
	 */
	private boolean isMapSetUp = false;
	private String favLocationId="";
	/**
	 * Sent back as IS_FROM_FAVORITE with favLocationId; both are cleared when the camera moves the
	 * pin more than 200 metres away.
	 */
	boolean isFromFavorite = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_destination);
		activity = this;
		permissionUtil = new PermissionUtil();
		// A missing extra defaults to destination mode.
		isDestination = getIntent().getBooleanExtra("IS_DESTINATION", true);
		isFromFareCalculator = getIntent().getBooleanExtra("IS_FROM_FARE_CALCULATOR", false);
		// getDoubleExtra returns primitives, so these boxed fields are non-null after onCreate,
		// with 0.0 meaning no coordinate was passed.
		currentLatitude=getIntent().getDoubleExtra("latitude",0.0);
		currentLongitude=getIntent().getDoubleExtra("longitude",0.0);
		pickUpLatitude = getIntent().getDoubleExtra("pickup_latitude", 0);
		pickUpLongitude = getIntent().getDoubleExtra("pickup_longitude", 0);
		pickUpPlace = getIntent().getStringExtra("pickup_place");
		// Reverse geocoding is enabled from the start, so the first map positioning can fill in
		// the address.
		isAddressLoaded = true;

		// The client is only built here; onStart connects it, and the autocomplete adapter and
		// getPlaceById rely on that connection.
		mGoogleApiClient = new GoogleApiClient.Builder(activity).addApi(Places.GEO_DATA_API).build();
		initUI();
		setHeaderTypeface();
		setStatusBar();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Connects and disconnects in step with visibility, in onStart and onStop.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onStop() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		super.onStop();
	}

	@Override
	public void initUI() {
		super.initUI();

		// The favourite-location header button starts hidden, although setListeners still attaches
		// its click handler.
		ibtnLocation.setVisibility(View.GONE);
		btnLocation = (Button) findViewById(R.id.btn_booknow);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map_destination);

		// pickLocationMap stays null until GoogleMapSetup runs, so code that can run earlier
		// checks it for null first.
		mapFragment.getMapAsync(new GoogleMapSetup());

		txtAddLocation = (AutoCompleteTextView) findViewById(R.id.txt_add_destination);

		ibtnClearTextField = (ImageButton) findViewById(R.id.ibtn_clear_text_field);
		imgUserMapIcon = (ImageView) findViewById(R.id.img_user_map_icon);
		imgLocationIcon = (ImageView) findViewById(R.id.img_location_icon);

		txtNotificationCount.setVisibility(View.GONE);
		btnLocation.setTypeface(null, Typeface.BOLD);
	}

	/*
	 * This method gets the current location from the google map (or from the
	 * GPS tracker as a fallback), moves the map there and resolves its address
	 */
	private void setGoogleMapLocation() {
		/* Get the google location */

		boolean isGoogleLocationFound = false;
		// getMyLocation has no value until the map has a fix; any exception here is swallowed and
		// the GPSTracker fallback below is used instead.
		try {
			if (pickLocationMap != null && pickLocationMap.getMyLocation() != null) {
				Location location = pickLocationMap.getMyLocation();
				if (location != null) {
					isGoogleLocationFound = true;
					// The chained assignment makes the found point both the pin point and the
					// chosen point.
					currentLatitude = latitude = location.getLatitude();
					currentLongitude = longitude = location.getLongitude();
					setMarkerAtLocation(currentLatitude, currentLongitude);
					callReverseGeoLocationApi(currentLatitude, currentLongitude);
				}
			}
		} catch (Exception e) {
		}

		/* Get the location detail from custom location services */
		if (!isGoogleLocationFound) {
			// Fallback source when the map itself has no location; if both are null, only a toast
			// is shown.
			Location location = new GPSTracker(activity).getLocation();

			if (location != null) {
				double defaultLat = location.getLatitude();
				double defaultLng = location.getLongitude();
				try {
					currentLatitude = latitude = defaultLat;
					currentLongitude = longitude = defaultLng;
					setMarkerAtLocation(defaultLat, defaultLng);
					callReverseGeoLocationApi(defaultLat, defaultLng);
				}
				catch(Exception e){

				}
			} else {
				Toast.makeText(activity, activity.getResources().getString(R.string.location_unavailable),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Sets various listeners
	 */
	private void setListeners() {
		// Runs once per activity, either at the end of onMapReady when permission is already held,
		// or from setLocationPermission after it is granted; isMapSetUp blocks the second path.
		pickLocationMap.setOnMyLocationButtonClickListener(new GoogleMapMyLocationButtonClickListener());
		pickLocationMap.setOnCameraChangeListener(new CameraChangedListener());
		btnLocation.setOnClickListener(new BookACarOnClickListener());
		ibtnClearTextField.setOnClickListener(new ClearTextFieldOnClickListener());
		ibtnLeft.setOnClickListener(new BackButtonOnClickListener());

		ibtnLocation.setOnClickListener(new favLocationIconClick());
	}

	private void callGeoLocationApi() {
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getGeoCodeFromMapApi(activity, place_id,
				new GeoCodeApiCallResult());
		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/**
	 * Adds no marker. It clears map overlays, shows the pin image, marks firstTime false and
	 * animates the camera to the point at zoom 13. Callers assign currentLatitude/currentLongitude
	 * first, so when the camera settles, the camera listener measures the new centre against that
	 * same point.
	 */
	private void setMarkerAtLocation(Double latitude, Double longitude) {
		if (latitude != null && longitude != null) {
			LatLng destLatLng = new LatLng(latitude, longitude);

			if (pickLocationMap != null)
				pickLocationMap.clear();

			hideKeyboard(txtAddLocation);
			if (imgUserMapIcon != null) {
				firstTime = false;
				imgUserMapIcon.setVisibility(View.VISIBLE);
			}
			CameraPosition cameraPosition = new CameraPosition.Builder().target(destLatLng).zoom(13).bearing(0).build();
			pickLocationMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
	}

	/**
	 * Does nothing while isAddressLoaded is false. The progress bar is hidden because this call
	 * fires on camera moves as well as on explicit actions.
	 */
	private void callReverseGeoLocationApi(Double latitude, Double longitude) {
		if (isAddressLoaded) {
			ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getReverseGeoCodeFromMapApi(activity, latitude,
					longitude, new ReverseGeoCodeApiCallResult());

			apiCallAsyncTask.setProgressBarVisible(false);
			apiCallAsyncTask.execute(apiCallAsyncTask);

		}
	}

	private class GoogleMapSetup implements OnMapReadyCallback {

		@Override
		public void onMapReady(GoogleMap googleMap) {
			// The map is stored before the permission check, so setLocationPermission can finish
			// the setup later if this returns early.
			pickLocationMap = googleMap;
			// On API 23 and above, a missing permission triggers a request and returns. The rest
			// of the setup then waits for setLocationPermission, reached from
			// onRequestPermissionsResult or onResume.
			if (Build.VERSION.SDK_INT >= 23) {
				if (ContextCompat.checkSelfPermission(activity,
						permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
					permissionUtil.checkSelfPermission(activity,
							permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION),
							PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
					return;
				} else {
					pickLocationMap.setMyLocationEnabled(true);
				}
			} else {
				pickLocationMap.setMyLocationEnabled(true);
			}

			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map_destination);
			View mapView = mapFragment.getView();
			alignMyLocation(mapView);
			// Destination mode hides the pin and disables the my-location button.
			// setMarkerAtLocation shows the pin again when a pickup point was passed.
			if (isDestination) {
				txtHeader.setText(getResources().getString(R.string.your_destination));
				ibtnLocation.setVisibility(View.GONE);
				btnLocation.setText(getResources().getString(R.string.select_location));
				txtAddLocation.setHint(getResources().getString(R.string.enter_your_destination));
				imgUserMapIcon.setVisibility(View.GONE);
				imgUserMapIcon.setImageResource(R.drawable.destination_pin);
				imgLocationIcon.setImageResource(R.drawable.shape_bullet_destination);

				if (pickUpLatitude != 0 && pickUpLongitude != 0) {
					setMarkerAtLocation(pickUpLatitude, pickUpLongitude);
				}

				txtAddLocation.setText("");
				pickLocationMap.getUiSettings().setMyLocationButtonEnabled(false);
			} else {
				pickLocationMap.getUiSettings().setMyLocationButtonEnabled(true);
				txtHeader.setText(getResources().getString(R.string.your_pickup));
				btnLocation.setText(getResources().getString(R.string.select_location));
				txtAddLocation.setHint(getResources().getString(R.string.enter_your_pick_up_location));
				imgLocationIcon.setImageResource(R.drawable.shape_bullet_pickup);
				imgUserMapIcon.setImageResource(R.drawable.user_pin);
				// Pickup mode centres on the coordinates from the intent only when both are
				// non-zero.
				if (null != currentLatitude && null != currentLongitude && currentLatitude != 0 && currentLongitude != 0) {
					setMarkerAtLocation(currentLatitude, currentLongitude);
				}
			}
			// Without a pickup_latitude extra, the app-wide passenger position replaces the intent
			// coordinates as the start point.
			if (!getIntent().hasExtra("pickup_latitude")) {
				currentLatitude = ApplicationController.PASSENGER_CURRENT_LAT;
				currentLongitude = ApplicationController.PASSENGER_CURRENT_LNG;
				if (null != currentLatitude && null != currentLongitude && currentLatitude != 0 && currentLongitude != 0) {
					setMarkerAtLocation(currentLatitude, currentLongitude);
				}
			}

			setListeners();
			loadPlacesAutoCompleteData();
			isMapSetUp = true;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes without setResult, so the caller receives RESULT_CANCELED.
		finish();
		hideKeyboard(txtAddLocation);
	}

	/**
	 * Sends the result back
	 */
	private void sendResult() {
		// When nothing set latitude (no camera move, place or favourite), the pin point from the
		// intent or GPS is returned instead.
		if(latitude==null){
			latitude=currentLatitude;
			longitude=currentLongitude;
		}
		Intent i = new Intent();
		i.putExtra("IS_DESTINATION", isDestination);
		i.putExtra("ADDRESS", selectedPlace);
		i.putExtra("latitude", latitude);
		i.putExtra("longitude", longitude);
		i.putExtra("IS_FROM_FAVORITE", isFromFavorite);
		i.putExtra("FAVOURITE_LOCATION_ID",favLocationId);
		setResult(Activity.RESULT_OK, i);
		// The address and non-zero coordinates are also stored as strings in preferences; for
		// example, 12.97 is stored as "12.97".
		if (!TextUtils.isEmpty(selectedPlace)) {
			appPreferenceManager.setPickUpAddress(selectedPlace);
		}

		if (latitude != null && latitude != 0) {
			appPreferenceManager.setPickUpLatitudeFareCalculator(latitude + "");
		}
		if (longitude != null && longitude != 0) {
			appPreferenceManager.setPickUpLongitudeFareCalculator(longitude + "");
		}

		finish();
	}

	/** Show a message. */
	private void showDialog(String message, String action, boolean cancelable) {
		// DialogDelegate ignores its callback, so this dialog only informs the user; cancelable is
		// applied after show.
		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), message,
				action,new DialogDelegate());
		commonInfoDialog.show();
		commonInfoDialog.setCancelable(cancelable);
	}

	/**
	 * Fetches GeoCode address by passing the latitude and longitude
	 */
	private String getGeoAddress(double latitude, double longitude) {
		String addressString = activity.getResources().getString(R.string.unknown_location);
		if (activity != null) {
			// Runs on the background thread started by the camera listener, because Geocoder does
			// network I/O. At most one result is requested.
			Geocoder geocoder = new Geocoder(activity, Locale.US);
			try {

				List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
				if (addressList != null && addressList.size() > 0) {
					Address address = addressList.get(0);
					if (address != null) {
						StringBuilder sb = new StringBuilder();
						// Joins every address line with ", "; the lines "12 Main St" and
						// "Springfield" give "12 Main St, Springfield".
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							sb.append(address.getAddressLine(i));
							if (i < address.getMaxAddressLineIndex())
								sb.append(", ");
						}
						addressString = sb.toString();
					} else {
						addressString = activity.getResources().getString(R.string.unknown_location);
					}
				}
			} catch (IOException e) {
				// On I/O failure the unknown-location text is returned, which makes the camera
				// listener fall back to the server reverse geocode.
				Logger.debug(e.getMessage());
				addressString = activity.getResources().getString(R.string.unknown_location);

			}
		}
		return addressString;
	}

	/**
	 * auto complete information fetch from google api and it will filter as per
	 * user requirement
	 */
	private void loadPlacesAutoCompleteData() {
		// Null bounds mean suggestions are not biased to any area.
		LatLngBounds mBounds = null;
		txtAddLocation.setOnItemClickListener(new AutoCompleteTextCLickListener());
		txtAddLocation.setOnEditorActionListener(new AddressEditorActionListener());

		txtAddLocation.addTextChangedListener(new AddressTextWatcher());
		// Pickup mode biases suggestions to the GPS position, and destination mode to the pickup
		// point. A zero coordinate leaves the bounds null.
		if (!isDestination) {
			Location currentLocation = getCurrentLocation();
			if (currentLocation != null) {
				double currentLatitude = currentLocation.getLatitude();
				double currentLongitude = currentLocation.getLongitude();
				if (currentLatitude != 0 && currentLongitude != 0) {
					// Both corners are the same point, giving a zero-area box that only biases
					// results toward that point.
					mBounds = new LatLngBounds(new LatLng(currentLatitude, currentLongitude), new LatLng(
							currentLatitude, currentLongitude));
				}
			}
		} else {
			if (pickUpLatitude != 0 && pickUpLongitude != 0) {
				mBounds = new LatLngBounds(new LatLng(pickUpLatitude, pickUpLongitude), new LatLng(pickUpLatitude,
						pickUpLongitude));
			}
		}

		if (activity != null) {

			mAdapter = new AddressAutoCompleteAdapter(activity, mGoogleApiClient, mBounds, null);
			txtAddLocation.setAdapter(mAdapter);
			// AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions start
			// after one character.
			txtAddLocation.setThreshold(0);
		}
	}

	private class AddressEditorActionListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Only the Done action is consumed; other actions return false and keep their default
			// handling.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				txtAddLocation.clearFocus();
				hideKeyboard(txtAddLocation);
				handled = true;
			}
			return handled;
		}
	}

	/**
	 * set's the address text on UI as per user selection
	 */
	private void setAutoTextAndClearFocus(String text) {
		// Updates are skipped while the view is inserting a chosen suggestion itself, so a
		// programmatic setText does not collide with that insertion.
		if (!txtAddLocation.isPerformingCompletion()) {
			txtAddLocation.setText(text);
			txtAddLocation.clearFocus();
			txtAddLocation.setCursorVisible(false);
		}
	}

	/** Validates that the destination differs from the pickup point. */
	private boolean validatePickUp() {
		boolean isValid = true;
		// Rejects the destination when its coordinates exactly equal the pickup or its address
		// equals pickup_place. For example, pickup 12.9,77.6 with pin 12.9,77.6 shows the dialog,
		// while points a metre apart pass.
		if ((currentLatitude != null && currentLongitude != null
				&& pickUpLatitude == currentLatitude && pickUpLongitude == currentLongitude)
				|| (pickUpPlace != null && pickUpPlace.equals(selectedPlace))) {
			showDialog(activity.getResources().getString(R.string.same_source_destination), "", true);
			isValid = false;
		}
		return isValid;
	}

	private void callValidatePickupLocationApi(LocationInputModel locationInputModel) {
		// The response goes to ValidatePickupLocationApiCallResult, which returns the result only
		// when the server sends no message.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.validatePickupApiTask(activity, locationInputModel,
				new ValidatePickupLocationApiCallResult());

		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/**
	 * Validates the selected destination by sending the pickup and destination
	 * coordinates to the server
	 */
	private void callValidateDestinationLocationApi(LocationInputModel locationInputModel) {
		// The source is the pickup point and the destination is the current pin point, both set by
		// BookACarOnClickListener.
		ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.validateDestinationApiTask(activity,
				locationInputModel, new ValidateDestinationLocationApiCallResult());

		apiCallAsyncTask.execute(apiCallAsyncTask);
	}

	/**
	 * Like setMarkerAtLocation but leaves the pin image and firstTime unchanged.
	 */
	private void focusToCurrentLocation(Double latitude, Double longitude) {
		LatLng destLatLng = new LatLng(latitude, longitude);

		if (latitude != null && longitude != null) {
			if (pickLocationMap != null) {
				pickLocationMap.clear();
			}
			hideKeyboard(txtAddLocation);
			CameraPosition cameraPosition = new CameraPosition.Builder().target(destLatLng).zoom(13).bearing(0).build();
			pickLocationMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
	}

	/**
	 * Aligns my location button on google map
	 *
	 * @param mapView google map view
	 */
	private void alignMyLocation(View mapView) {
		// Finds the my-location button among the map view's children and, when it exists, anchors
		// it to the top of the map.
		if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
			// Get the button view
			View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent())
					.findViewById(Integer.parseInt("2"));

			RelativeLayout.LayoutParams layoutParams  = (RelativeLayout.LayoutParams) locationButton
					.getLayoutParams();
			// position at the top, below the address field
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			// The top margin clears the address field; a 100 px field gives a top margin of 220
			// px, with 30 px on the right and bottom.
			layoutParams.setMargins(0, CommonUtils.getTextViewHeight(txtAddLocation) + 120, 30, 30);
		}
	}

	// Activity call method by startActivityForResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		hideKeyboard(txtAddLocation);
		if (resultCode == Activity.RESULT_OK) {
			// Only successful results from the favourite list are handled; any other request code
			// or a cancel only hides the keyboard.
			if (requestCode == AppConstants.FAV_LOCATION_REQUEST_CODE) {
				favLocationProcessing(data);
			}
		}
	}

	private void favLocationProcessing(Intent data) {
		if (activity != null) {
			// The favourite arrives as Gson JSON. Both coordinate pairs are set to it before the
			// camera moves, so the camera listener measures against the favourite and keeps
			// isFromFavorite set.
			if (data.hasExtra("LocationJson")) {
				isFromFavorite = true;
				locationJson = data.getStringExtra("LocationJson");
				Gson gson = new Gson();
				addLocationModel = gson.fromJson(locationJson, FavouriteLocationModel.class);
				txtAddLocation.setText(addLocationModel.getFavouriteAddress());
				selectedPlace=addLocationModel.getFavouriteAddress();
				currentLatitude=latitude=addLocationModel.getFavouriteLatitude();
				currentLongitude=longitude=addLocationModel.getFavouriteLongitude();
				favLocationId=addLocationModel.getFavouriteLocationsId();

				setMarkerAtLocation(addLocationModel.getFavouriteLatitude(), addLocationModel.getFavouriteLongitude());

			}
		}
	}

	/**
	 * Click listener of my location marker on map
	 */
	private class GoogleMapMyLocationButtonClickListener implements GoogleMap.OnMyLocationButtonClickListener {
		@Override
		public boolean onMyLocationButtonClick() {
			// Returning false lets the map do its default centring after the point is resolved.
			// Returning true, when permission is missing, consumes the click after requesting
			// permission.
			if (Build.VERSION.SDK_INT >= 23) {
				if (ContextCompat.checkSelfPermission(activity,
						permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
					permissionUtil.checkSelfPermission(activity,
							permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION),
							PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
				} else {
					// Re-enables reverse geocoding, which an earlier autocomplete selection may
					// have switched off.
					isAddressLoaded = true;
					setGoogleMapLocation();
					return false;
				}
			} else {
				isAddressLoaded = true;
				setGoogleMapLocation();
				return false;
			}
			return true;
		}
	}
	// Handles the result of the location permission request

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_ACCESS_FINE_LOCATION:
				// An empty result array, as from a cancelled request, is ignored.
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						setLocationPermission();
					} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
						// A true rationale means the user denied without choosing "don't ask
						// again", so the request is repeated. Otherwise the dialog leading to app
						// settings is shown.
						if (Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(permissions[0])) {
							permissionUtil.checkSelfPermission(activity,
									permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION),
									PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
						} else if (Build.VERSION.SDK_INT >= 23 && !shouldShowRequestPermissionRationale(permissions[0])) {
							// Display Dialog after denying twice with checkbox
							// checked for not showing
							showPermissionDialog(activity.getResources().getString(R.string.location_permission));
						}
					}
				}
				break;
		}
	}
	private class CancelClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Cancelling closes this activity and the activities below it in the task through
			// finishAffinity, after clearing the fare-calculator permission flag.
			if (permissionDialog != null && permissionDialog.isShowing()) {
				permissionDialog.dismiss();
				appPreferenceManager.setIsFromFareCalculatorPermission(false);
				finishAffinity();
			}
		}
	}

	private class AllowClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (permissionDialog != null && permissionDialog.isShowing()) {
				permissionDialog.dismiss();
				// Records whether this picker was opened from the fare calculator before the user
				// leaves for settings.
				if(isFromFareCalculator){
					appPreferenceManager.setIsFromFareCalculatorPermission(true);
				}else{
					appPreferenceManager.setIsFromFareCalculatorPermission(false);
				}
				// Reset so that, if permission is still missing on return from settings, onResume
				// may show the dialog again.
				isDialogShowing=false;
				goToSettings();
			}
		}
	}

	private void showPermissionDialog(String permissionMessage) {
		permissionDialog = new PermissionDialog(activity, permissionMessage, new AllowClickListener(), new CancelClickListener());
		if(permissionDialog!=null&&!permissionDialog.isShowing()){
			permissionDialog.show();
			isDialogShowing=true;
		}
	}
	/**
	 * Methods for intent to settings when permission is denied with don't ask again checked
	 **/

	private void goToSettings() {
		Intent i = new Intent();
		// Opens this app's system details screen through a package: URI, in a new task that is
		// kept out of history and recents.
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setData(Uri.parse("package:" + activity.getPackageName()));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(i);
	}
	@Override
	protected void onResume() {
       if(Build.VERSION.SDK_INT>=23){
           // Without permission, the settings dialog is shown only when the system will not show a
           // rationale and no dialog is already open. With permission, setLocationPermission runs,
           // and it applies its setup only once.
           if(ContextCompat.checkSelfPermission(activity,permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION))!=PackageManager.PERMISSION_GRANTED){
               if(Build.VERSION.SDK_INT>=23&&!shouldShowRequestPermissionRationale(permissionUtil.getPermissionName(PERMISSION_REQUEST_ACCESS_FINE_LOCATION))&&!isDialogShowing){
                   showPermissionDialog(activity.getResources().getString(R.string.location_permission));
               }
           }else{
               setLocationPermission();
           }
       }
       else{
           setLocationPermission();
       }
        super.onResume();
	}
// Method to procced if permission is allowed
	private void setLocationPermission() {
		// Does nothing until the map is ready. onResume calls this on every resume while the
		// permission is granted, but the map setup, listeners and autocomplete adapter are
		// applied only once.
		if (pickLocationMap  != null && !isMapSetUp) {
			pickLocationMap.setMyLocationEnabled(true);
			SupportMapFragment mapFragment =
					(SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_destination);
			View mapView = mapFragment.getView();
			alignMyLocation(mapView);
			if (isDestination) {
				txtHeader.setText(getResources().getString(R.string.your_destination));
				btnLocation.setText(getResources().getString(R.string.select_location));
				txtAddLocation.setHint(getResources().getString(R.string.enter_your_destination));
				imgUserMapIcon.setVisibility(View.GONE);
				imgUserMapIcon.setImageResource(R.drawable.destination_pin);
				imgLocationIcon.setImageResource(R.drawable.shape_bullet_destination);
				// Destination mode prefers the non-zero current point and otherwise centres on the
				// pickup coordinates.
				if(currentLatitude!=null&&currentLongitude!=null&&currentLatitude!=0&&currentLongitude!=0){
					setMarkerAtLocation(currentLatitude,currentLongitude);
				}else {
					setMarkerAtLocation(pickUpLatitude, pickUpLongitude);
				}
			} else {
				txtHeader.setText(getResources().getString(R.string.your_pickup));
				btnLocation.setText(getResources().getString(R.string.select_location));
				txtAddLocation.setHint(getResources().getString(R.string.enter_your_pick_up_location));
				imgLocationIcon.setImageResource(R.drawable.shape_bullet_pickup);
				imgUserMapIcon.setImageResource(R.drawable.user_pin);
				// The GPS fallback is used only when both coordinates are null.
				if (currentLatitude == null && currentLongitude == null) {
					Location location = new GPSTracker(activity).getLocation();
					if (location != null) {
						currentLatitude = location.getLatitude();
						currentLongitude = location.getLongitude();
					}
				}
				setMarkerAtLocation(currentLatitude, currentLongitude);
				// Pickup mode resolves the address of the start point at once.
				callReverseGeoLocationApi(currentLatitude, currentLongitude);
			}
			// A favourite chosen before the map setup overrides the start camera position.
			if(isFromFavorite){
				setMarkerAtLocation(addLocationModel.getFavouriteLatitude(), addLocationModel.getFavouriteLongitude());
			}
			else if (!getIntent().hasExtra("pickup_latitude")) {
				currentLatitude = ApplicationController.PASSENGER_CURRENT_LAT;
				currentLongitude = ApplicationController.PASSENGER_CURRENT_LNG;
				if (currentLatitude == null && currentLongitude == null) {
					Location location = new GPSTracker(activity).getLocation();
					if (location != null) {
						currentLatitude = location.getLatitude();
						currentLongitude = location.getLongitude();
					}
				}
				setMarkerAtLocation(currentLatitude, currentLongitude);
			}
			setListeners();
			loadPlacesAutoCompleteData();
			isMapSetUp = true;
		}
	}

	// return gps location
	private Location getCurrentLocation() {
		// Returns GPSTracker's location, which may be null; the caller then leaves the
		// autocomplete unbiased.
		Location location = new GPSTracker(activity).getLocation();
		if (activity != null) {
			location = new GPSTracker(activity).getLocation();
		}
		return location;
	}

	/**
	 * Registered on the address field but takes no action on edits.
	 */
	private class AddressTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	private class BookACarOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// An empty or unknown-location address (trimmed, case-insensitive) shows a prompt that
			// matches the mode instead of validating.
			if (selectedPlace.equalsIgnoreCase("")||selectedPlace.trim().equalsIgnoreCase(getString(R.string.unknown_location))) {
				if (isDestination) {
					showDialog(activity.getResources().getString(R.string.please_select_destination_location), "", false);
				} else {
					showDialog(activity.getResources().getString(R.string.please_select_pickup_location), "", false);
				}
			} else {
				// Only destination mode runs validatePickUp; pickup mode goes straight to server
				// validation.
				if (!isDestination || validatePickUp()) {
					LocationInputModel locationInputModel = new LocationInputModel();
					if (isDestination) {
						locationInputModel.setsLatitude(pickUpLatitude);
						locationInputModel.setsLongitude(pickUpLongitude);
						locationInputModel.setdLatitude(currentLatitude);
						locationInputModel.setdLongitude(currentLongitude);
						callValidateDestinationLocationApi(locationInputModel);
					} else {
						// Pickup validation sends only source coordinates, using GPS when both are
						// null.
						if (currentLatitude == null && currentLongitude == null) {
							Location location = new GPSTracker(activity).getLocation();
							if (location != null) {
								currentLatitude = location.getLatitude();
								currentLongitude = location.getLongitude();
							}
						}
						locationInputModel.setsLatitude(currentLatitude);
						locationInputModel.setsLongitude(currentLongitude);
						callValidatePickupLocationApi(locationInputModel);
					}
				}
			}
		}
	}

	private class ClearTextFieldOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clears the text and reopens editing; selectedPlace is not cleared, so the select
			// button still uses the last address.
			txtAddLocation.setText("");
			txtAddLocation.requestFocus();
			txtAddLocation.setCursorVisible(true);
			txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));
		}
	}

	private class AutoCompleteTextCLickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Takes the prediction at the tapped position; getPrimaryText(null) returns text
			// without style spans.
			final AutocompletePrediction item = mAdapter.getItem(position);
			final String placeId = item.getPlaceId();
			final CharSequence primaryText = item.getPrimaryText(null);
			Logger.info("Autocomplete item selected: " + primaryText);

			// Fetches place details asynchronously; UpdatedPlaceDetailsCallBack receives the
			// buffer.
			final PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
			placeResult.setResultCallback(new UpdatedPlaceDetailsCallBack());
			Logger.info("Called getPlaceById to get Place details for " + placeId);

			txtAddLocation.clearFocus();
			hideKeyboard(txtAddLocation);
		}
	}

	private class UpdatedPlaceDetailsCallBack implements ResultCallback<PlaceBuffer> {
		@Override
		public void onResult(PlaceBuffer places) {

			// The buffer is released on both the failure path and the success path.
			if (!places.getStatus().isSuccess()) {
				// Request did not complete successfully
				Logger.error("Place query did not complete. Error: " + places.getStatus().toString());
				places.release();
				return;
			}
			final Place place = places.get(0);
			Logger.info("Place details received: " + place.getAddress().toString());
			LatLng mLatLng = place.getLatLng();

			// Both coordinate pairs are set before the camera moves, so the camera listener sees
			// no distance and does not re-geocode over the suggestion's address.
			currentLatitude=latitude=mLatLng.latitude;
			currentLongitude=longitude=mLatLng.longitude;
			setMarkerAtLocation(latitude,longitude);
			setAutoTextAndClearFocus(place.getAddress().toString());
			txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));
			selectedPlace = (String) place.getAddress();
			// Stops the server reverse geocode from replacing the address taken from the
			// suggestion.
			isAddressLoaded = false;
			places.release();
		}
	}

	private class CameraChangedListener implements GoogleMap.OnCameraChangeListener {

		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
			cameraChangedCount++;

			// If the second camera change comes before anything positioned the pin, the map centre
			// is geocoded once; setMarkerAtLocation then sets firstTime false, so this branch does
			// not repeat.
			if (cameraChangedCount == 2 && firstTime) {
				LatLng center = pickLocationMap.getCameraPosition().target;
				setMarkerAtLocation(center.latitude,center.longitude);
				callReverseGeoLocationApi(center.latitude, center.longitude);
			}

			// After that, each change compares the centre with the last adopted point rather than
			// the previous frame. Three 80 m pans in one direction therefore add up to 240 m, and
			// the third one triggers an update.
			if (currentLatitude != null && currentLongitude != null && !firstTime) {
				LatLng center = pickLocationMap.getCameraPosition().target;

				Location current_location = new Location("locationA");
				current_location.setLatitude(currentLatitude);
				current_location.setLongitude(currentLongitude);

				Location new_location = new Location("locationB");
				new_location.setLatitude(center.latitude);
				new_location.setLongitude(center.longitude);

				if (current_location.distanceTo(new_location) > 200) {

					// The moved centre becomes both the pin point and the chosen point, and any
					// favourite link is dropped.
					currentLatitude = latitude = center.latitude;
					currentLongitude = longitude = center.longitude;
					isFromFavorite=false;
					favLocationId="";
					try {
						// Geocoder.getFromLocation blocks on network I/O, so it runs off the UI
						// thread and the result is applied back with runOnUiThread.
						final double geoLatitude = center.latitude;
						final double geoLongitude = center.longitude;
						Thread thread = new Thread(new Runnable() {
							public void run() {
								final String address = getGeoAddress(geoLatitude, geoLongitude);
								// An empty or unknown Geocoder address falls back, on the UI
								// thread, to the server reverse geocode, which isAddressLoaded
								// still gates.
								if(TextUtils.isEmpty(address)||
										address.trim().equalsIgnoreCase(activity.getString(R.string.unknown_location))){
									if(activity!=null){
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Results for a centre that a later move has replaced
											// are dropped.
											if (isLatestCenter(geoLatitude, geoLongitude)) {
												selectedPlace = address;
												callReverseGeoLocationApi(geoLatitude, geoLongitude);
											}
										}
									});
									}
								}
								else {
									Log.i("qwert", "passed to geo address"+geoLatitude+" "+geoLongitude);
									if (activity != null) {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (isLatestCenter(geoLatitude, geoLongitude)) {
													selectedPlace = address;
													if (txtAddLocation != null) {
														setAutoTextAndClearFocus(selectedPlace);
													}
												}
											}
										});
									}
								}
							}
						});
						thread.start();
					} catch (Exception e) {

					}
				}
			}
		}
	}

	/**
	 * Exact equality holds because latitude/longitude were assigned from the same centre values
	 * captured for the thread; any later adoption of a point makes it false.
	 */
	private boolean isLatestCenter(double lat, double lng) {
		return latitude != null && longitude != null && latitude == lat && longitude == lng;
	}

	private class BackButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Same as the back key: finishes without a result.
			finish();
			hideKeyboard(txtAddLocation);
		}
	}

	private class GeoCodeApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			// Uses the first geocode result as the chosen point and moves the camera there;
			// currentLatitude is left unchanged.
			GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(result);
			if (geoCodeModel != null) {
				latitude = geoCodeModel.getResultGeoCodeList().get(0).getGeoMetryModel().getLocationModel().getLat();
				longitude = geoCodeModel.getResultGeoCodeList().get(0).getGeoMetryModel().getLocationModel().getLng();
				setMarkerAtLocation(latitude, longitude);
			}
		}
	}

	private class ValidatePickupLocationApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			// An HTML page in the response is treated as a server error and shown as a generic
			// toast.
			if(result.contains("<!DOCTYPE html><html><head>")){
				displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
			}
			else {
				LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(result);
				responseParser.setToShowErrorDialog(true);
				// A non-empty message means the server rejected the point and is shown as a toast.
				// A null or empty message means acceptance, which returns the result.
				if (locationServiceModel != null && locationServiceModel.getMessage() != null
						&& !locationServiceModel.getMessage().equalsIgnoreCase("")) {
					displayToastMessage(locationServiceModel.getMessage());
				} else {
					sendResult();
					hideKeyboard(txtAddLocation);
				}
			}
		}
	}

	private class ValidateDestinationLocationApiCallResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {

			// A null response is ignored; otherwise this matches the pickup handler.
			if (result != null) {

				if(result.contains("<!DOCTYPE html><html><head>")){
					displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
				}
				else {
					LocationServiceModel locationServiceModel = responseParser.getLocationServiceResponseModel(result);
					responseParser.setToShowErrorDialog(true);
					if(locationServiceModel!=null&&locationServiceModel.getMessage()!=null&&!locationServiceModel.getMessage().equalsIgnoreCase("")){
						displayToastMessage(locationServiceModel.getMessage());
					}else {
						sendResult();
						hideKeyboard(txtAddLocation);
					}
				}
			}
		}
	}

	private class ReverseGeoCodeApiCallResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(result);
			// A failed parse shows the unknown-location text but leaves selectedPlace as it was.
			if (geoCodeModel == null) {
				setAutoTextAndClearFocus(activity.getResources().getString(R.string.unknown_location));
			} else {
				// selectedPlace first takes the field text, then the first formatted address when
				// one exists. With an empty list, the field shows the unknown-location text while
				// selectedPlace keeps the earlier field text.
				selectedPlace = txtAddLocation.getText().toString();
				if (geoCodeModel.getResultGeoCodeList() != null && geoCodeModel.getResultGeoCodeList().size() > 0) {
					selectedPlace = geoCodeModel.getResultGeoCodeList().get(0).getFormattedAddress();
					setAutoTextAndClearFocus(selectedPlace);
					txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));
				} else {
					setAutoTextAndClearFocus(activity.getResources().getString(R.string.unknown_location));
					txtAddLocation.setTextColor(activity.getResources().getColor(R.color.black));
				}
			}
		}
	}
	/**
	 * Receives CommonInfoDialog callbacks and does nothing with them.
	 */
	public class DialogDelegate implements CommunicationInterface {

		@Override
		public void setCommunication(String tag) {

		}

	}
	private class favLocationIconClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Opens the favourite list for a result; onActivityResult passes the chosen entry to
			// favLocationProcessing.
			Intent intent = new Intent(activity,LocationListActivity.class);
			activity.startActivityForResult(intent, AppConstants.FAV_LOCATION_REQUEST_CODE);
		}
	}
}
