package com.mitatra.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.mitatra.R;
import com.mitatra.delegate.CommunicationInterfaceBoth;
import com.mitatra.dialogs.EmergencyCallDialog;
import com.mitatra.model.AddLocationModel;
import com.mitatra.model.BookingStatusResponseModel;
import com.mitatra.model.ContactModel;
import com.mitatra.model.FavouriteLocationModel;
import com.mitatra.networking.AbstractApiModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.passenger.SelectLocationActivity;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Passenger screen for choosing pickup and destination on a map, picking a vehicle type, and
 * drawing trip routes from the Directions web service.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class BookACarFragment extends AbstractFragment implements
        AppConstants, OnMapReadyCallback {

    private BookingStatusResponseModel bookingStatusResponseModel;

    private CardView cvLayoutPickup;
    private CardView cvLayoutDestination;
    private Button btnRideNow;
    private ImageView imgPassengerIcon, imgDestPin;
    private ImageView ibtnAddFavoriteDest, ibtnFavHighlighted;

    private Double currentLatitude, currentLongitude;
    private Double newLatitude, newLongitude;
    private Double destinationLatitude, destinationLongitude;

    private Double pickupLatitude, pickupLongitude;

    private ImageView imgCurrentLocation;

    private Marker destinationMarker,pickupActiveTripMarker;
    private GoogleMap mapBookCar;

    private TextView txtPickupHighlight, txtDestinationHighlight, txtInfoWindow;
    private TextView txtVehicle1;
    private TextView txtVehicle2;
    private TextView txtVehicle3;
    private TextView txtVehicle4;
    private TextView txtVehicle5;
    private TextView txtVehicle6;
    private TextView txtVehicle7;

    private Polyline livePolyline;
    private Handler mSeacrhNearByCarsHandler;
    // These flags decide whether the next route request downloads again or redraws the stored
    // path.
    private boolean isTripAcceptedPathDrawn = false, isTripWaitingPathDrawn = false;
    private PassengerMenuActivity activity;

    private AutoCompleteTextView txtAddPickup, txtAddDestination;
    // Routes from the last parsed Directions response, each a list of point maps keyed "lat" and
    // "lng".
    private List<List<HashMap<String, String>>> polylineResult ;

    boolean isFromFavorite = false, isFromLocationSelection = false, isDestination = false;
    private String pickupPlace, destinationPlace, favouriteDestId, carId;

    // To know whether google place widget or favourites used
    private boolean isGooglePlaceWidget = false;

    //Variable to store complete location json string
    private AddLocationModel addLocationModel;
    private String locationJson = "";

    private String displayDestinationName = "";

    public class EmergencyDialogDelegate implements CommunicationInterfaceBoth {
        /**
         * The emergency dialog callbacks are ignored, so closing or choosing in the dialog changes
         * nothing in this fragment.
         */
        @Override
        public void setCommunication(String message, String actionType) {
            // No action is taken for emergency dialog callbacks
        }
    }

    public void setVehicleCarText() {
        // carId is trimmed and must be "1" to "7". Any other value leaves the current selection
        // unchanged, and a null carId throws.
        if (carId.trim().equalsIgnoreCase("1")) {
            txtVehicle1.setSelected(true);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(false);
            txtVehicle6.setSelected(false);
            txtVehicle7.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("2")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(true);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(false);
            txtVehicle6.setSelected(false);
            txtVehicle7.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("3")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(true);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(false);
            txtVehicle6.setSelected(false);
            txtVehicle7.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("4")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(true);
            txtVehicle5.setSelected(false);
            txtVehicle6.setSelected(false);
            txtVehicle7.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("5")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(true);
            txtVehicle6.setSelected(false);
            txtVehicle7.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("6")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(false);
            txtVehicle6.setSelected(true);
            txtVehicle7.setSelected(false);
        } else if (carId.trim().equalsIgnoreCase("7")) {
            txtVehicle1.setSelected(false);
            txtVehicle2.setSelected(false);
            txtVehicle3.setSelected(false);
            txtVehicle4.setSelected(false);
            txtVehicle5.setSelected(false);
            txtVehicle6.setSelected(false);
            txtVehicle7.setSelected(true);
        }
    }

    private void sendSMS(String contactId) {
        //Init API call and pass in contact id
        ApiCallAsyncTask sendSMSCall = AsyncTaskForRequest.sendSMSApiTask(activity, contactId, new SendSMSApiCallResult());
        // The task is passed to itself as its execute argument.
        sendSMSCall.execute(sendSMSCall);
    }

    /**
     * Used to show emergency contact list dialog
     *
     * @param contactNumberList : list of emergency contacts
     */
    private void showEmergencyContactDialog(ArrayList<ContactModel> contactNumberList) {
        EmergencyCallDialog emergencyCallDialog = new EmergencyCallDialog(activity, new EmergencyDialogDelegate(), contactNumberList);
        emergencyCallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emergencyCallDialog.show();
    }

    public void disableRideNow() {
        Logger.debug("Disabling ride buttons");
        // The button is both disabled and made non-clickable.
        btnRideNow.setEnabled(false);
        btnRideNow.setClickable(false);
    }

    private void startTripAcceptRouteDrawProcess(LatLng origin, LatLng dest) {
        if (!isTripAcceptedPathDrawn) {
            // The flag is set before the download starts, so calls that arrive while the route is
            // still being fetched redraw the stored path instead of starting another request. Only
            // resetLiveDrawPathFlags clears it.
            isTripAcceptedPathDrawn = true;
            if(livePolyline!=null) {
                livePolyline.remove();
            }
            // Builds a query such as origin=24.5,46.7&destination=24.6,46.8&sensor=false&key=... .
            // Coordinates are written with Double.toString.
            String url = getDirectionsUrl(origin, dest);
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(url);
        } else {
            // Each redraw adds a new polyline from the stored polylineResult without removing the
            // one drawn before.
            drawOngoingTripPath();
        }
    }

    private void startTripWaitingRouteDrawProcess(LatLng origin, LatLng dest) {
        if (!isTripWaitingPathDrawn) {
            isTripWaitingPathDrawn = true;
            // Unlike the accepted-trip route, the waiting route wipes every marker and polyline on
            // the map before fetching, so markers must be added again after this point.
            mapBookCar.clear();
            if(livePolyline!=null){
                livePolyline.remove();
            }
            String url = getDirectionsUrl(origin, dest);
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(url);
        } else {
            drawOngoingTripPath();
        }
    }

    /*
    * Direction URL
    * */

    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor enabled
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&key=" + AbstractApiModel.getPlaceApiKey();

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;

        return url;
    }

    // Downloads the Directions response off the UI thread. It always hands its result to
    // ParserTask, even an empty string after a failure.
    private class DownloadTask extends AsyncTask<String, Void, String> {

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Parsing starts only after the download has finished, from the UI thread.
            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }
    }

    /**
     * A method to download json data from url
     */
    private String downloadUrl(String strUrl) throws IOException {
        // Any failure while connecting or reading is swallowed, and whatever was read so far is
        // returned, possibly "". Only an IOException from closing in the finally block reaches the
        // caller.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            // The reader is closed only when reading completes; the finally block still closes the
            // stream and disconnects.
            br.close();

        } catch (Exception e) {
            // Failures return whatever data was read so far
        } finally {
            if (iStream != null) iStream.close();
            if (urlConnection != null) urlConnection.disconnect();
        }
        return data;
    }

    private void resetLiveDrawPathFlags() {
        isTripAcceptedPathDrawn = false;
        isTripWaitingPathDrawn = false;
    }

    /**
     * Used to draw ongoing trip path
     */
    private void drawOngoingTripPath() {
        // Nothing is drawn without a booking status. polylineResult holds one list per route, and
        // each point map needs both "lat" and "lng" keys, or parseDouble throws.
        if (bookingStatusResponseModel != null) {
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;

            // Traversing through all the routes
            if (polylineResult != null && !polylineResult.isEmpty()) {
                for (int i = 0; i < polylineResult.size(); i++) {
                    points = new ArrayList<LatLng>();
                    // A new PolylineOptions is made for every route, so only the last route's
                    // options reach addPolyline below.
                    lineOptions = new PolylineOptions();

                    // Fetching i-th route
                    List<HashMap<String, String>> path = polylineResult.get(i);

                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                        // The pickup marker is removed on every point, so any earlier pickup
                        // marker is gone before the end-of-route marker is placed.
                        if (pickupActiveTripMarker != null) {
                            pickupActiveTripMarker.remove();
                        }

                        // The last point of a route gets a marker. For "started" or "arrived &
                        // waiting" (case-insensitive), it gets a destination pin and a pickup pin
                        // placed at the booking's coordinates. For any other status, the user pin
                        // at the route end becomes pickupActiveTripMarker. getStatus must not be
                        // null here.
                        if (j == path.size() - 1) {
                            // Mark the end of the route
                            if(bookingStatusResponseModel.getStatus().equalsIgnoreCase("started") || bookingStatusResponseModel.getStatus().equalsIgnoreCase("arrived & waiting")) {
                                mapBookCar.addMarker(new MarkerOptions().position(position)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_pin)));
                                setPickupMarker();
                            }else{
                                pickupActiveTripMarker = mapBookCar.addMarker(new MarkerOptions().position(position)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)));
                            }
                        }
                    }
                    lineOptions.addAll(points);
                    lineOptions.width(10);
                    // The route colour is set only while the fragment is attached; otherwise the
                    // polyline keeps its default colour.
                    if (getActivity() != null) {
                        lineOptions.color(getActivity().getResources().getColor(R.color.color_google_route));
                    }
                }
            }

            // Drawing polyline in the Google Map for the i-th route
            if (lineOptions != null) {
                livePolyline = mapBookCar.addPolyline(lineOptions);
            }
        }
    }

    /**
     * Used to add pickup marker to map
     */
    private void setPickupMarker() {
        if (bookingStatusResponseModel != null) {
            LatLng pickUpLocation = new LatLng(bookingStatusResponseModel.getSlatitude(),
                    bookingStatusResponseModel.getSlongitude());
            pickupActiveTripMarker = mapBookCar.addMarker(new MarkerOptions().position(pickUpLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)));
        }
    }

    private void removeNearByCarsHandler() {
        if (mSeacrhNearByCarsHandler != null
                && searchNearByCarsRunnable != null) {
            // Stops pending runs of the nearby-car search; both the handler and the runnable must
            // exist.
            mSeacrhNearByCarsHandler.removeCallbacks(searchNearByCarsRunnable);
        }
    }

    private void alignMyLocation(View mapView) {
        // Does nothing unless the map view has a child with id 1. The button is then looked up as
        // id 2 under that child's parent. Margins are in pixels and grow with the destination
        // field height. For a height of 60, the top margin is 260 in the Arabic layout and 225
        // otherwise.
        if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent())
                    .findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // position at the top, below the destination field
            if (CommonUtils.isArabicLanguageSet()) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                // Passing 0 removes these rules, so only the top alignment and the left margin of
                // 350 place the button.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.setMargins(350, 200 + CommonUtils.getTextViewHeight(txtAddDestination), 0, 0);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.setMargins(0, 165 + CommonUtils.getTextViewHeight(txtAddDestination), 30, 30);
            }
        }
    }

    private void favLocationProcessing(Intent intent) {

        // Runs only when attached to an activity and the intent carries "LocationJson". The
        // favourite becomes the pickup point, and the nearby-car search keeps the current
        // destination and carId.
        if (activity != null && intent.hasExtra("LocationJson")) {
            isFromFavorite = true;
            locationJson = intent.getStringExtra("LocationJson");
            Gson gson = new Gson();
            FavouriteLocationModel addLocationModel = gson.fromJson(locationJson, FavouriteLocationModel.class);
            pickupPlace = addLocationModel.getFavouriteAddress();
            txtAddPickup.setText(pickupPlace);
            txtPickupHighlight.setText(pickupPlace);
            // The chained assignment sets the new, current and pickup coordinates to the same
            // favourite value at once.
            newLatitude = currentLatitude = pickupLatitude = addLocationModel.getFavouriteLatitude();
            newLongitude = currentLongitude = pickupLongitude = addLocationModel.getFavouriteLongitude();
            favouriteDestId = addLocationModel.getFavouriteLocationsId();
            setCurrentLocationMarker(addLocationModel.getFavouriteLatitude(), addLocationModel.getFavouriteLongitude());
            showNearbyCars(addLocationModel.getFavouriteLatitude(), addLocationModel.getFavouriteLongitude(), destinationLatitude, destinationLongitude, carId);
        }
    }

    private void showPickupDestinationView(boolean isDest) {
        if (isDest) {
            // isDestination records which card is shown; setPickupData reads it to decide the
            // location button icon.
            isDestination = true;
            cvLayoutDestination.setVisibility(View.VISIBLE);
            txtPickupHighlight.setVisibility(View.VISIBLE);
            cvLayoutDestination.bringToFront();
            cvLayoutPickup.setVisibility(View.GONE);
            txtDestinationHighlight.setVisibility(View.GONE);
            ibtnFavHighlighted.setVisibility(View.GONE);
            // The field is refilled only when a place is known. Selection 0 keeps the start of a
            // long address in view.
            if (!TextUtils.isEmpty(destinationPlace)) {
                txtAddDestination.setText(destinationPlace);
                txtDestinationHighlight.setText(destinationPlace);
                txtAddDestination.setSelection(0);
                txtAddDestination.clearFocus();
                txtAddDestination.setCursorVisible(false);
            }
            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
                imgCurrentLocation.setVisibility(View.INVISIBLE);
            }
        } else {
            isDestination = false;
            cvLayoutPickup.setVisibility(View.VISIBLE);
            txtDestinationHighlight.setVisibility(View.VISIBLE);
            ibtnFavHighlighted.setVisibility(View.GONE);
            cvLayoutPickup.bringToFront();
            cvLayoutDestination.setVisibility(View.GONE);
            txtPickupHighlight.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(pickupPlace)) {
                txtAddPickup.clearFocus();
                txtAddPickup.setCursorVisible(false);
                txtAddPickup.setText(pickupPlace);
                txtPickupHighlight.setText(pickupPlace);
                txtAddPickup.setSelection(0);
            }
            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
                imgCurrentLocation.setVisibility(View.VISIBLE);
            }
        }
    }

    private void navigateToSelectLocation(boolean isPickup) {
        // Request code 4420 marks a pickup selection and 4421 a destination selection, so results
        // must be routed back by these codes. A device location with a zero latitude or longitude
        // is treated as missing.
        Location location = getCurrentLocation();
        if (isPickup) {
            isFromLocationSelection = true;
            imgPassengerIcon.setVisibility(View.VISIBLE);
            imgDestPin.setVisibility(View.GONE);
            txtInfoWindow.setVisibility(View.VISIBLE);
            // Repeats the line above, so the destination pin stays hidden.
            imgDestPin.setVisibility(View.GONE);
            if (destinationMarker != null) {
                destinationMarker.remove();
            }
            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
                imgCurrentLocation.setVisibility(View.VISIBLE);
            }
            Intent intent = new Intent(activity, SelectLocationActivity.class);
            intent.putExtra("IS_DESTINATION", false);
            intent.putExtra("pickup_latitude", pickupLatitude);
            intent.putExtra("pickup_longitude", pickupLongitude);
            intent.putExtra("DESTINATION_LATITUDE", destinationLatitude);
            intent.putExtra("DESTINATION_LONGITUDE", destinationLongitude);
            // For pickup, no device location extras are sent when the fix is missing.
            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                intent.putExtra("latitude", location.getLatitude());
                intent.putExtra("longitude", location.getLongitude());
            }
            activity.startActivityForResult(intent, 4420);
        } else {
            isFromLocationSelection = true;
            imgPassengerIcon.setVisibility(View.GONE);
            imgDestPin.setVisibility(View.VISIBLE);
            txtInfoWindow.setVisibility(View.GONE);
            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
                imgCurrentLocation.setVisibility(View.INVISIBLE);
            }
            Intent intent = new Intent(activity, SelectLocationActivity.class);
            intent.putExtra("IS_DESTINATION", true);
            intent.putExtra("pickup_latitude", pickupLatitude);
            intent.putExtra("pickup_longitude", pickupLongitude);
            intent.putExtra("DESTINATION_LATITUDE", destinationLatitude);
            intent.putExtra("DESTINATION_LONGITUDE", destinationLongitude);
            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                intent.putExtra("latitude", location.getLatitude());
                intent.putExtra("longitude", location.getLongitude());
            } else {
                intent.putExtra("latitude", currentLatitude);
                intent.putExtra("longitude", currentLongitude);
            }
            activity.startActivityForResult(intent, 4421);
        }
    }

    private String displaySourceName = "";

    private void setPickupData(Intent data) {
        if (data != null) {
            // A missing coordinate comes back as 0.0. A result with a zero latitude or longitude
            // is then ignored below, like one with no address.
            double latitude = data.getDoubleExtra("latitude", 0.0);
            double longitude = data.getDoubleExtra("longitude", 0.0);
            String pickupPlace = data.getStringExtra("ADDRESS");

            // getStringExtra returns null when the extra is absent, so displaySourceName can
            // become null here.
            displaySourceName = data.getStringExtra("DISPLAY_NAME");

            // The location button itself stays disabled; only the custom location icon follows the
            // card that is currently shown.
            if (isDestination) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
                imgCurrentLocation.setVisibility(View.INVISIBLE);
            } else {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
                imgCurrentLocation.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(pickupPlace) && latitude != 0 && longitude != 0) {
                isGooglePlaceWidget = true;
                // true selects the pickup side of setLocationDetails.
                setLocationDetails(true, latitude, longitude, pickupPlace);
            }
        }
    }

    private void setDestinationData(Intent data) {
        if (data != null) {

            double latitude = data.getDoubleExtra("latitude", 0.0);
            double longitude = data.getDoubleExtra("longitude", 0.0);
            String frvouriteId = data.getStringExtra("FAVOURITE_LOCATION_ID");
            String destinationAddress = data.getStringExtra("ADDRESS");

            displayDestinationName = data.getStringExtra("DISPLAY_NAME");

            // Defaults to false when the extra is absent, which clears favouriteDestId below so an
            // earlier favourite id does not stay attached to a new destination.
            isFromFavorite = data.getBooleanExtra("IS_FROM_FAVORITE", false);

            // An empty id keeps the previous one, unless the non-favourite branch clears it.
            if (!TextUtils.isEmpty(frvouriteId)) {
                favouriteDestId = frvouriteId;
            }

            if (mapBookCar != null) {
                mapBookCar.getUiSettings().setMyLocationButtonEnabled(false);
                imgCurrentLocation.setVisibility(View.INVISIBLE);
            }

            if (isFromFavorite) {
                ibtnAddFavoriteDest.setImageDrawable(getResources()
                        .getDrawable(R.drawable.icon_heart_shape_selected));
                ibtnFavHighlighted.setImageDrawable(getResources()
                        .getDrawable(R.drawable.icon_heart_shape_selected));
            } else {
                favouriteDestId = "";
                ibtnAddFavoriteDest.setImageDrawable(getResources()
                        .getDrawable(R.drawable.icon_heart_shape));
                ibtnFavHighlighted.setImageDrawable(getResources()
                        .getDrawable(R.drawable.icon_heart_shape));
            }

            if (!TextUtils.isEmpty(destinationAddress) && latitude != 0 && longitude != 0) {
                isGooglePlaceWidget = true;
                // false selects the destination side of setLocationDetails.
                setLocationDetails(false, latitude, longitude,destinationAddress);
            }
        }

    }

}
