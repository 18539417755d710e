/*
 * Lets the user pick a trip destination or pickup point and returns it to the calling screen as an
 * activity result with IS_DESTINATION, ADDRESS, latitude and longitude. On creation it reads the
 * IS_DESTINATION extra, fetches the user's previous destinations or sources from the backend, and
 * lists them. Typing filters that history by case-insensitive prefix; when nothing matches or no
 * history exists, it runs a Google place search and lists those predictions instead, with
 * isGoogleAdpater recording which kind of list is showing. Tapping a history row returns its
 * stored coordinates at once, while tapping a Google prediction looks up coordinates through the
 * Places Geo Data API, which needs the GoogleApiClient connected between onStart and onStop. A map
 * button opens another picker whose result is passed straight back.
 */
package com.mitatra.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.mitatra.adapter.AddressAutoCompleteAdapter;
import com.mitatra.adapter.DestinationListAdapter;
import com.mitatra.adapter.GooglePlaceListAdapter;
import com.mitatra.model.GooglePlaceModel;
import com.mitatra.model.GooglePredictionModel;
import com.mitatra.model.PreviousDestinationList;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.Logger;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SelectDestinationActivity extends AbstractFragmentActivity implements AppConstants {

    private AddressAutoCompleteAdapter mAdapter;
    private Activity activity;
    private AutoCompleteTextView txtDestination;
    private ListView lvLocations;
    private ImageButton ibtnClear;
    private Button btnMap;
    /**
     * Full history from the last non-empty previous-locations response; typing builds filtered
     * copies of it, but the list itself is replaced only by a new API result.
     */
    private ArrayList<PreviousDestinationList> previousDestinationLists;
    /**
     * Rows currently shown by the history adapter; list-click positions index into this list, so
     * it must change together with the adapter, as setAdapter does.
     */
    private ArrayList<PreviousDestinationList> shownDestinationLists;
    /**
     * Predictions behind the Google adapter; list clicks read it by position while isGoogleAdpater
     * is true.
     */
    private ArrayList<GooglePlaceModel> googlePlaceModels;
    /**
     * True while the list shows Google predictions and false while it shows history rows; decides
     * how onListItemClick reads the tapped position.
     */
    private boolean isGoogleAdpater = false;
    /**
     * Chooses whether the filter and list clicks use the source or destination getters of each
     * history row, and is echoed back in every result intent.
     */
    private boolean isDestination;
    /**
     * Coordinates of the last place resolved by UpdatedPlaceDetailsCallBack, copied into its
     * result intent.
     */
    private double currentLatitude;
    private double currentLongitude;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_destination);
        activity = this;
        // GoogleApiClient for the Places GEO_DATA_API; connected in onStart() and disconnected in onStop().
        mGoogleApiClient = new GoogleApiClient
                .Builder(activity)
                .addApi(com.google.android.gms.location.places.Places.GEO_DATA_API)
                .build();
        // initUi must run first: loadPlacesAutoCompleteData and getIntentData both use
        // txtDestination, which initUi looks up.
        initUi();
        setStatusBar();
        loadPlacesAutoCompleteData();
        getIntentData();
    }

    private void getIntentData() {
        // A missing extra means destination mode; either branch starts a backend call whose rows
        // arrive later in PreviousLocationsApiResult.
        isDestination = getIntent().getBooleanExtra("IS_DESTINATION", true);
        if (isDestination) {
            txtHeader.setText(R.string.select_dest);
            txtDestination.setHint(activity.getString(R.string.select_dest_loc));
            previousDestinationApiCall();
        } else {
            txtHeader.setText(R.string.select_pickup_location);
            txtDestination.setHint(activity.getString(R.string.select_pickup_loc));
            previousSourceApiCall();
        }
    }

    private void initUi() {
        super.initUI();
        txtDestination = (AutoCompleteTextView) findViewById(R.id.txt_destination);
        lvLocations = (ListView) findViewById(R.id.lv_locations);
        ibtnClear = (ImageButton) findViewById(R.id.ibtn_clear_text_field);
        btnMap = (Button) findViewById(R.id.btn_map);
        btnMap.setTypeface(null, Typeface.BOLD);
        setListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting here is what lets getPlaceDetails run; until the client reports connected,
        // that method does nothing.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        super.onStop();
    }


    private void setListener() {
        txtDestination.setOnClickListener(new AutocompleteTextviewOnClicklistener());
        ibtnClear.setOnClickListener(new ClearTextFieldOnClickListener());
        btnMap.setOnClickListener(new onMapClick());
        lvLocations.setOnItemClickListener(new onListItemClick());
    }


    private void loadPlacesAutoCompleteData() {
        txtDestination.setOnItemClickListener(new AutoCompleteTextCLickListener());
        txtDestination.setOnEditorActionListener(new AddressEditorActionListener());
        txtDestination.addTextChangedListener(new AddressTextWatcher());
    }

    /**
     * Sets the autocomplete edittext field to the given address and clears the edittext focus as well
     *
     * @param result the address text to show
     */
    private void setAutoTextAndClearFocus(String result) {
        // While the view is itself replacing text from a dropdown pick, the text is left alone so
        // the completion is not overwritten.
        if (!txtDestination.isPerformingCompletion()) {
            txtDestination.setText(result);
            txtDestination.clearFocus();
            txtDestination.setCursorVisible(false);
        }
    }

    private void previousDestinationApiCall() {
        // Each call builds a new task because an AsyncTask instance can be executed only once.
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getPreviousDestinationApiTask(activity,
                new PreviousLocationsApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void previousSourceApiCall() {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getPreviousSourceApiTask(activity,
                new PreviousLocationsApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private void googleApiCall(String search) {
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getGooglePlaceApiTask(activity, search,
                new GoogleApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Does not set isGoogleAdpater or shownDestinationLists; GoogleApiResult sets the flag itself
     * before calling this.
     */
    private void setGoogleAdapter(ArrayList<GooglePlaceModel> tempModels) {
        GooglePlaceListAdapter destinationListAdapter = new GooglePlaceListAdapter(activity, tempModels);
        lvLocations.setAdapter(destinationListAdapter);
    }

    private void setAdapter(ArrayList<PreviousDestinationList> tempModels) {
        // Storing the list shown here keeps click positions aligned: if the filter leaves two
        // rows, position 1 is the second filtered row, not the second row of the full history.
        shownDestinationLists = tempModels;
        isGoogleAdpater = false;
        DestinationListAdapter destinationListAdapter = new DestinationListAdapter(activity, tempModels);
        lvLocations.setAdapter(destinationListAdapter);
        destinationListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the request code used by onMapClick is forwarded; the map
        // screen's address is copied as is, a missing coordinate becomes 0.0, and IS_DESTINATION
        // comes from this screen.
        if (resultCode == RESULT_OK && requestCode == RESULT_GET_DESTINATION) {
            Intent intent = new Intent();
            intent.putExtra("IS_DESTINATION", isDestination);
            intent.putExtra("ADDRESS", data.getStringExtra("ADDRESS"));
            intent.putExtra("latitude", data.getDoubleExtra("latitude", 0.0));
            intent.putExtra("longitude", data.getDoubleExtra("longitude", 0.0));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Turns a Google prediction's place_id into address and coordinates; if the client is not
     * connected or the lookup fails, nothing is returned and the screen stays open.
     */
    private void getPlaceDetails(String place_id) {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            com.google.android.gms.location.places.Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, place_id)
                    .setResultCallback(new ResultCallback<PlaceBuffer>() {
                        @Override
                        public void onResult(PlaceBuffer places) {
                            if (places.getStatus().isSuccess()) {
                                // Only the first place in the buffer is used.
                                final Place myPlace = places.get(0);
                                LatLng queriedLocation = myPlace.getLatLng();
                                Log.v("Latitude is", "" + queriedLocation.latitude);
                                Log.v("Longitude is", "" + queriedLocation.longitude);
                                Intent intent = new Intent();
                                intent.putExtra("IS_DESTINATION", isDestination);
                                intent.putExtra("ADDRESS", myPlace.getAddress());
                                intent.putExtra("latitude", queriedLocation.latitude);
                                intent.putExtra("longitude", queriedLocation.longitude);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            // The buffer is released on both success and failure.
                            places.release();
                        }
                    });
        }
    }

    /*
     **---------------------------------------------------------------------------------------------
     **-----------------------------------------Inner classes---------------------------------------
     **---------------------------------------------------------------------------------------------
     */
    private class AddressEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the Done action is consumed; any other action returns false so the system
            // handles it as usual.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                txtDestination.clearFocus();
                hideKeyboard(txtDestination);
                handled = true;
            }
            return handled;
        }

    }

    private class AutoCompleteTextCLickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            final AutocompletePrediction item = mAdapter.getItem(position);
            final String placeId = item.getPlaceId();
            final CharSequence primaryText = item.getPrimaryText(null);
            Logger.info("Autocomplete item selected: " + primaryText);
          /*  Issue a request to the Places Geo Data API to retrieve a Place object with additional
             details about the place.*/
            PendingResult<PlaceBuffer> placeResult = com.google.android.gms.location.places.Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            // Coordinates arrive later in UpdatedPlaceDetailsCallBack, which sets the result and
            // finishes the screen; this method only hides the keyboard.
            placeResult.setResultCallback(new UpdatedPlaceDetailsCallBack());
            Logger.info("Called getPlaceById to get Place details for " + placeId);
            txtDestination.clearFocus();
            hideKeyboard(txtDestination);
        }
    }

    private class UpdatedPlaceDetailsCallBack implements ResultCallback<PlaceBuffer> {

        @Override
        public void onResult(PlaceBuffer places) {
            // On failure the error is logged, the buffer released and the screen left open for
            // another choice.
            if (!places.getStatus().isSuccess()) {
           /*
             Request did not complete successfully*/
                Logger.error("Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
        /*  Get the Place object from the buffer.*/
            final Place place = places.get(0);
            Logger.info("Place details received: " + place.getAddress().toString());
            LatLng mLatLng = place.getLatLng();
            // The fields are set before the intent is built because the intent reads them back.
            currentLatitude = mLatLng.latitude;
            currentLongitude = mLatLng.longitude;
            setAutoTextAndClearFocus("" + place.getAddress().toString());
            Intent intent = new Intent();
            intent.putExtra("IS_DESTINATION", isDestination);
            intent.putExtra("ADDRESS", ""+place.getAddress().toString());
            intent.putExtra("latitude", currentLatitude);
            intent.putExtra("longitude", currentLongitude);
            setResult(RESULT_OK, intent);
            // Releasing the buffer comes after every read from place, since the place belongs to
            // the buffer.
            places.release();
            finish();
        }
    }

    private class ClearTextFieldOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Setting empty text runs AddressTextWatcher with a blank query, which restores the
            // full history or, with no history, clears the list and starts a Google search for an
            // empty string.
            txtDestination.setText("");
            txtDestination.clearFocus();
            txtDestination.requestFocus();
            txtDestination.setCursorVisible(true);
            hideKeyboard(txtDestination);
        }
    }

    private class AutocompleteTextviewOnClicklistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Selecting all on tap lets the next keystroke replace the whole address.
            if (txtDestination.getText().length() > 0)
                txtDestination.selectAll();
        }
    }

    private class onListItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            hideKeyboard(txtDestination);
            // The flag picks the data source: a Google row still needs a coordinate lookup, while
            // a history row already holds its coordinates and finishes at once.
            if (isGoogleAdpater) {
                getPlaceDetails(googlePlaceModels.get(i).getPlace_id());
            } else {
                Intent intent = new Intent();
                intent.putExtra("IS_DESTINATION", isDestination);
                // History rows hold both ends of a past trip, so the getters used depend on which
                // end this screen is picking.
                if (isDestination) {
                    intent.putExtra("ADDRESS", shownDestinationLists.get(i).getDestinationAddress());
                    intent.putExtra("latitude", shownDestinationLists.get(i).getDestinationLatitude());
                    intent.putExtra("longitude", shownDestinationLists.get(i).getDestinationLongitude());
                } else {
                    intent.putExtra("ADDRESS", shownDestinationLists.get(i).getSourceAddress());
                    intent.putExtra("latitude", shownDestinationLists.get(i).getSourceLatitude());
                    intent.putExtra("longitude", shownDestinationLists.get(i).getSourceLongitude());
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private class AddressTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The text is trimmed first, so "  Ma" is matched as "Ma" and a query of only spaces
            // counts as empty.
            String txt = charSequence.toString().trim();
            int txtlength = txt.length();
            if (previousDestinationLists != null && previousDestinationLists.size() > 0) {
                if (txtlength > 0) {
                    ArrayList<PreviousDestinationList> listClone = new ArrayList<>();
                    for (PreviousDestinationList previousDestinationList : previousDestinationLists) {
                        // Case-insensitive prefix match on the typed text, taken literally
                        if ((isDestination ? previousDestinationList.getDestinationAddress()
                                : previousDestinationList.getSourceAddress())
                                .matches("(?i)(" + Pattern.quote(txt) + ").*")) {
                            listClone.add(previousDestinationList);
                        }
                    }
                    // When no history row matches, a Google search replaces the list once its
                    // response arrives.
                    if (listClone.size() > 0){
                        setAdapter(listClone);
                    }
                    else
                    {
                        googleApiCall(txt);
                    }
                } else {
                    setAdapter(previousDestinationLists);
                }
            } else {
                // With no history loaded, the old list is cleared before the Google search so
                // stale rows are not shown while it runs.
                lvLocations.setAdapter(null);
                googleApiCall(txt);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class GoogleApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            // If parsing yields null, the flag and the list on screen stay as they were.
            GooglePredictionModel tempModels = responseParser.getGooglePredictionModel(result);
            if (tempModels != null) {
                // The flag is set before the adapter so that a tap on a new row reads
                // googlePlaceModels.
                isGoogleAdpater = true;
                googlePlaceModels = new ArrayList<>();
                googlePlaceModels.addAll(tempModels.getPredictions());
                setGoogleAdapter(googlePlaceModels);
            }
        }
    }

    private class PreviousLocationsApiResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            ArrayList<PreviousDestinationList> tempModels = responseParser.getDestinationList(result);
            // A null or empty response leaves previousDestinationLists as it was; if nothing was
            // loaded yet, typing keeps going to Google searches.
            if (tempModels != null && !tempModels.isEmpty()) {
                previousDestinationLists = new ArrayList<>();
                previousDestinationLists.addAll(tempModels);
                isGoogleAdpater = false;
                setAdapter(previousDestinationLists);
            }
        }
    }

    private class onMapClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, FareDialogLocationFromMapActivity.class);
            // The map picker's answer returns through onActivityResult under this request code.
            activity.startActivityForResult(intent, RESULT_GET_DESTINATION);
        }
    }
}
