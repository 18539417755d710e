/*
 * Lets the passenger pick a pickup or destination point and returns it to the calling screen as an
 * OK result carrying address, coordinates and display name. On creation it loads a paged list of
 * saved Home/Office places and previous locations from the server, fills missing Home/Office slots
 * with placeholder rows, and appends later pages when the list is scrolled to its end. Typing
 * three or more characters switches to a Google Places autocomplete list, queried on a background
 * thread and biased toward the current or pickup point; tapping a prediction geocodes its place id
 * before the place is returned. The favourite icons open a slide-up menu that saves a place as
 * Home, Office or Other and then reloads the list. Picks made on the map or favourites screens
 * come back through onActivityResult, and a choice equal to the other trip endpoint is refused
 * with a dialog.
 */
package com.mitatra.passenger;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.mitatra.adapter.FavAndPrevLocationsListMultiViewAdapter;
import com.mitatra.adapter.GoogleAutocompletePlacesAdapter;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.googleplacemodels.GeoCodeModel;
import com.mitatra.listeners.FavouriteIconOnClick;
import com.mitatra.listeners.FavouriteListOnClick;
import com.mitatra.model.AddFavouriteLocationRequestModel;
import com.mitatra.model.GooglePredictionModel;
import com.mitatra.model.LocationDetailModel;
import com.mitatra.model.LocationDetailResponseModel;
import com.mitatra.model.MessageModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.utils.AppConstants;
import com.mitatra.utils.GPSTracker;
import com.mitatra.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Extends AbstractFragmentActivity, whose initUI supplies the header views used here (txtHeader,
 * ibtnRight, ibtnLocation, txtNotificationCount) and which provides the responseParser and
 * displayToastMessage members used by the API result handlers.
 */
public class SelectLocationActivity extends AbstractFragmentActivity
{
    /**
     * Set to this in initUI and used as the Context for API tasks, dialogs and the Google API
     * client, so initUI has to run before any of them.
     */
    private Activity activity;

    private EditText etSearchLocation;
    private TextView txtSearchResult;
    private TextView txtHomeLocationAddress;
    private TextView txtOfficeLocationAddress;

    private ImageButton ibtnClearTextField;
    private LinearLayout llSelectFromMap;

    /**
     * Hold the most recently built Home, Office and Other models; each builder method replaces the
     * field and appends the new object to a list, so the lists, not these fields, are what gets
     * shown.
     */
    private LocationDetailModel homeLocationModel;
    private LocationDetailModel officeLocationModel;
    private LocationDetailModel othersLocationModel;
    /**
     * Rows shown above the "previous" section. When padded with placeholders, index 0 is Home and
     * index 1 is Office, which the add-favourite result relies on when it replaces a row.
     */
    private ArrayList<LocationDetailModel> homeOfficeLocationModelList;
    /**
     * Type "3" entries gathered across pages; it is recreated only when a first-page response
     * arrives, so load-more pages append to it.
     */
    private ArrayList<LocationDetailModel> othersLocationModelList;
    /**
     * Holds the place waiting in the favourite-type menu; addFavouriteLocationApiCall and its
     * result handler both read it, so it must be set before Home, Office or Other is tapped.
     */
    private LocationDetailModel homeOfficeLocationModel;
    private LocationDetailModel locationDetailModel;
    private FavouriteIconOnClick favouriteIconOnClick;
    private FavouriteListOnClick favouriteListOnClick;

    /**
     * Coordinates taken from the launching intent; a value of exactly 0 is treated as "not
     * supplied" by getLatLngBounds.
     */
    private double currentLatitude;
    private double currentLongitude;
    private RelativeLayout rltLayoutPreviousLocations;
    private RelativeLayout rltLayoutSearchResults;
    private RecyclerView recyclerViewLocationList;
    private RecyclerView recyclerViewSearchResults;
    /**
     * Always the latest page as parsed, not the whole list; its size drives both the load-more
     * offset and the full-page check.
     */
    private ArrayList<LocationDetailResponseModel> favouriteLocationList;
    /**
     * Non-"3" entries of the latest page only; rebuilt on every successful response.
     */
    ArrayList<LocationDetailModel> homeOfficeModelList;

    /**
     * Server offset for the next page request; reset to 0 for a fresh load, which is also how the
     * result handler recognises the first page.
     */
    private int start = 0;
    /**
     * Gate that stops the scroll listener from issuing another page request while one is
     * outstanding.
     */
    private boolean loadMore =  true;
    /**
     * True while a load-more request is in flight; decides whether the result appends to previous
     * entries and whether setAdapter restores the scroll position.
     */
    private boolean isFromLoadMore;
    /**
     * Row index to scroll back to after setAdapter installs a new adapter for a load-more page.
     */
    private int listPosition = 0;
    /**
     * Page size sent with each list request; the scroll listener's full-page check assumes this
     * value of 10.
     */
    private int length = 10;
    /**
     * Favourite type chosen in the menu (1, 2 or 3); set before the add request and read by its
     * result handler to rebuild the row.
     */
    private int selectedType;
    private AddFavouriteLocationRequestModel addFavouriteLocationRequestModel;
    private RelativeLayout rltLayoutFavouriteLocationTypeMenu;
    private Button btnCancelFavouriteTypeDialog;
    private TextView txtHome;
    private TextView txtOffice;
    private TextView txtOther;
    private ImageButton ibtnSelectedHome;
    private ImageButton ibtnSelectedOffice;
    private ImageButton ibtnSelectedOther;
    /**
     * Sent as the search term with every list request.
     */
    private String searchText = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    /**
     * True when this screen chooses a destination; it picks which endpoint the choice is compared
     * with and which point biases the autocomplete search.
     */
    private boolean isDestination;
    private double destinationLatitude;
    private double destinationLongitude;
    private double pickUpLatitude;
    private double pickUpLongitude;
    /**
     * Connected in onStart and disconnected in onStop; autocomplete queries only run while it is
     * connected.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_location);

        getExtras();

        initUI();

        setStatusBar();

        // Must follow initUI, because the builder uses the activity field that initUI assigns.
        initGoogleApiClient();

        // Starts with the saved-locations panel visible and the search panel hidden.
        manageViews(true);

        setListeners();

        // Loads the first page of saved and previous locations with the full-screen progress
        // indicator.
        resetListAndCallfavAndPrevLocationListApiCall();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Once connected, getAutocomplete can submit queries; before that it logs an error and
        // returns null, so no results appear.
        if (mGoogleApiClient != null)
        {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop()
    {
        // Disconnects before super.onStop; a search that starts after this returns no predictions.
        if (mGoogleApiClient != null)
        {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    private void initGoogleApiClient()
    {
        // Only the Places geo data API is added, which is the one getAutocomplete calls.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Places.GEO_DATA_API)
                .build();
    }

    private void getExtras()
    {
        // Missing extras fall back to false and 0.0, and later code reads a 0.0 coordinate as
        // "unknown".
        isDestination = getIntent().getBooleanExtra("IS_DESTINATION", false);
        pickUpLatitude = getIntent().getDoubleExtra("pickup_latitude", 0.0);
        pickUpLongitude = getIntent().getDoubleExtra("pickup_longitude", 0.0);
        currentLatitude = getIntent().getDoubleExtra("latitude", 0.0);
        currentLongitude = getIntent().getDoubleExtra("longitude", 0.0);
        destinationLatitude = getIntent().getDoubleExtra("DESTINATION_LATITUDE", 0.0);
        destinationLongitude = getIntent().getDoubleExtra("DESTINATION_LONGITUDE", 0.0);
    }

    @Override
    public void initUI()
    {
        // The parent initUI must run first, since it creates the header views that are configured
        // below.
        super.initUI();

        activity = this;
        layoutManager = new LinearLayoutManager(this);

        txtHeader.setText(activity.getResources().getString(R.string.select_location));
        // Hides the right header button and shows the location icon, which opens the favourites
        // screen.
        ibtnRight.setVisibility(View.INVISIBLE);
        ibtnLocation.setVisibility(View.VISIBLE);
        txtNotificationCount.setVisibility(View.GONE);

        txtHomeLocationAddress = (TextView) findViewById(R.id.txt_home_location_address);
        txtOfficeLocationAddress = (TextView) findViewById(R.id.txt_office_location_address);
        etSearchLocation = (EditText) findViewById(R.id.et_search_location);
        ibtnClearTextField = (ImageButton) findViewById(R.id.ibtn_clear_text_field);
        llSelectFromMap = (LinearLayout) findViewById(R.id.ll_select_from_map);
        rltLayoutPreviousLocations = (RelativeLayout) findViewById(R.id.rlt_layout_previous_locations);
        rltLayoutSearchResults = (RelativeLayout) findViewById(R.id.rlt_layout_search_results);

        recyclerViewLocationList = (RecyclerView) findViewById(R.id.recycler_view_locations);
        recyclerViewLocationList.setHasFixedSize(true);

        // The location list uses the shared layout manager, which the load-more scroll listener reads
        recyclerViewLocationList.setLayoutManager(layoutManager);

        recyclerViewLocationList.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));

        recyclerViewSearchResults = (RecyclerView) findViewById(R.id.recycler_view_search_results);
        recyclerViewSearchResults.setHasFixedSize(true);

        // The search list gets its own layout manager; the load-more scroll listener reads only
        // the shared one attached to the location list.
        recyclerViewSearchResults.setLayoutManager(new LinearLayoutManager(this));

        recyclerViewSearchResults.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));

        txtSearchResult = (TextView) findViewById(R.id.txt_search_result);
        rltLayoutFavouriteLocationTypeMenu = (RelativeLayout) findViewById(R.id.rlt_layout_favourite_location_type_menu);
        btnCancelFavouriteTypeDialog = (Button) findViewById(R.id.btn_cancel);
        txtHome = (TextView) findViewById(R.id.txt_home);
        txtOffice = (TextView) findViewById(R.id.txt_office);
        txtOther = (TextView) findViewById(R.id.txt_other);
        ibtnSelectedHome = (ImageButton) findViewById(R.id.ibtn_selected_home);
        ibtnSelectedOffice = (ImageButton) findViewById(R.id.ibtn_selected_office);
        ibtnSelectedOther = (ImageButton) findViewById(R.id.ibtn_selected_other);
        swipeRefreshLayout = (SwipeRefreshLayout)
                findViewById(R.id.swipe_refresh_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The bottom progress bar is shown only while a load-more page is being fetched.
        progressBar.setVisibility(View.GONE);
        // Empty until the first response adds real or placeholder Home/Office rows.
        homeOfficeLocationModelList = new ArrayList<>();

        swipeRefreshLayout.setEnabled(true);
    }

    /**
     * Wires each view to its handler; it runs after initUI so every view field is already found.
     */
    private void setListeners()
    {
        llSelectFromMap.setOnClickListener(new SelectLocationFromMapListener());
        ibtnLocation.setOnClickListener(new favLocationIconListener());
        etSearchLocation.addTextChangedListener(new SearchGoogleLocations());
        btnCancelFavouriteTypeDialog.setOnClickListener(new CancelFavouriteTypeDialogListener());
        txtHome.setOnClickListener(new HomeFavouriteTypeListener());
        txtOffice.setOnClickListener(new OfficeFavouriteTypeListener());
        txtOther.setOnClickListener(new OtherFavouriteTypeListener());
        recyclerViewLocationList.addOnScrollListener(new LocationListAddOnScrollListener());
        swipeRefreshLayout.setOnRefreshListener(new LocationListOnRefreshListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK and CANCELED results are handled; any other result code is ignored.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                // A point picked on the map is returned straight to the caller when its data is
                // complete; otherwise this screen stays open.
                case AppConstants.RESULT_SET_LOCATION_SUCCESS:
                    setLocationData(data);
                    break;

                // A pick from the favourites screen is passed on, and the screen closes even if
                // the returned data was incomplete.
                case AppConstants.FAV_LOCATION_REQUEST_CODE:
                    setLocationData(data);
                    finish();
                    break;
            }
        }else if(resultCode == RESULT_CANCELED)
        {
            // After the map or favourites screen is cancelled, the list is reloaded from the first
            // page.
            resetListAndCallfavAndPrevLocationListApiCall();
        }
    }

    /**
     * Get data from map intent
     *
     * @param data - contains data
     */
    private void setLocationData(Intent data)
    {
        // Reads the address and coordinates sent back by the map or favourites screen and, when
        // they are complete, forwards them as this screen's result.
        if (data != null)
        {
            double latitude = data.getDoubleExtra("latitude", 0);
            double longitude = data.getDoubleExtra("longitude", 0);
            String address = data.getStringExtra("ADDRESS");

            // A zero latitude or longitude counts as missing, so data with an address but latitude
            // 0 is dropped and nothing is returned.
            if (!TextUtils.isEmpty(address) && latitude != 0 && longitude != 0)
            {
                LocationDetailModel locationDetailModel = new LocationDetailModel();
                locationDetailModel.setFavouriteAddress(address);
                locationDetailModel.setFavouriteLatitude(latitude);
                locationDetailModel.setFavouriteLongitude(longitude);
                locationDetailModel.setFavouriteNickname(data.getStringExtra("DISPLAY_NAME"));
                goToBookACarScreen(locationDetailModel, false);
            }
        }
    }

    /**
     * manage views
     *
     * @param showPreviousLocationsView - to show previous location list
     */
    private void manageViews(boolean showPreviousLocationsView)
    {
        // Toggles between the two panels: true shows saved and previous locations, false shows the
        // autocomplete results.
        if (showPreviousLocationsView)
        {
            rltLayoutPreviousLocations.setVisibility(View.VISIBLE);
            rltLayoutSearchResults.setVisibility(View.GONE);
        }
        else
        {
            rltLayoutPreviousLocations.setVisibility(View.GONE);
            rltLayoutSearchResults.setVisibility(View.VISIBLE);
        }
    }

    /**
     * go to next screen on selecting address
     *
     * @param locationDetailModel
     */
    private void goToBookACarScreen(LocationDetailModel locationDetailModel, boolean isFromfavourite)
    {
        // Finishes with RESULT_OK and the chosen place; each caller in this class passes false for
        // isFromfavourite, and the id and display name may be null when the place came from a
        // search.
        Intent i = new Intent();
        i.putExtra("IS_DESTINATION", isDestination);
        i.putExtra("ADDRESS", locationDetailModel.getFavouriteAddress());
        i.putExtra("latitude", locationDetailModel.getFavouriteLatitude());
        i.putExtra("longitude", locationDetailModel.getFavouriteLongitude());
        i.putExtra("IS_FROM_FAVORITE", isFromfavourite);
        i.putExtra("FAVOURITE_LOCATION_ID", locationDetailModel.getFavouriteLocationsId());
        i.putExtra("DISPLAY_NAME", locationDetailModel.getFavouriteNickname());
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Set Adapter
     *-google autocomplete places-
     * @param autocompletePredictions - Argument of the Adapter
     */
    private void setGooglePlacesAdapter(final ArrayList<AutocompletePrediction> autocompletePredictions)
    {
        // A new adapter is built for each search result; its favourite icon opens the save menu,
        // while a row tap selects the place, and both first go through geocoding.
        GoogleAutocompletePlacesAdapter googleAutocompletePlacesAdapter =
                new GoogleAutocompletePlacesAdapter(autocompletePredictions);

        googleAutocompletePlacesAdapter.setFavouriteClickListener(new GooglePlacesFavouriteClickListener());
        googleAutocompletePlacesAdapter.setListItemClickListener(new GooglePlacesItemClickListener());
        recyclerViewSearchResults.setAdapter(googleAutocompletePlacesAdapter);
    }

    /**
     * call api for geocoder
     * @param isFavouriteClicked
     * @param autocompletePrediction - argument to send in api call
     */
    private void callGeocoderApi(AutocompletePrediction autocompletePrediction, boolean isFavouriteClicked)
    {
        // An empty place id starts no request, so the tap has no visible effect.
        if(!TextUtils.isEmpty(autocompletePrediction.getPlaceId()))
        {
            // The result handler keeps the prediction and the favourite flag, because the geocode
            // reply itself carries only coordinates.
            ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getGeoCodeFromMapApi(activity, autocompletePrediction.getPlaceId(), new GeoCodeApiCallResult(autocompletePrediction, isFavouriteClicked));
            apiCallAsyncTask.execute(apiCallAsyncTask);
        }
    }

    /**
     * searching text in a tv
     * @param isSearching
     */
    private void searchGooglePlaces(boolean isSearching)
    {
        // Sets the heading above the search list: "searching" while a query runs and "search
        // results" once predictions are shown.
        if (isSearching)
        {
            txtSearchResult.setText(activity.getString(R.string.searching));
        }
        else
        {
            txtSearchResult.setText(activity.getString(R.string.search_results));
        }
    }

    /**
     * call api for fav and prev location list with start and length
     */
    private void favAndPrevLocationListApiCall(boolean isProgressBarVisible, boolean isFromLoadMore)
    {
        // Set before each request so the shared parser does not show its own error toast; the
        // result handler shows one for HTML error pages.
        responseParser.setToNoShowErrorToast(true);
        // Only load-more requests show the bottom bar; the first page relies on the task's own
        // progress indicator, chosen by isProgressBarVisible.
        if (isFromLoadMore)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getFavouriteAndPrevLocationListV2ApiTask(activity, start, length, searchText, new favAndPrevLocationListApiResult());
        apiCallAsyncTask.setProgressBarVisible(isProgressBarVisible);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Set other location model
     * @param i
     * @param favouriteLocationList
     */
    private void setOtherLocationModel(int i, ArrayList<LocationDetailResponseModel> favouriteLocationList)
    {
        // Copies entry i of the response into a new model and appends it to
        // othersLocationModelList, which the result handler must have created before the loop.
        othersLocationModel = new LocationDetailModel();
        othersLocationModel.setAddressType(favouriteLocationList.get(i).getAddressType());
        othersLocationModel.setFavouriteAddress(favouriteLocationList.get(i).getFavouriteAddress());
        othersLocationModel.setFavouriteLocationsId(favouriteLocationList.get(i).getFavouriteLocationsId());
        othersLocationModel.setFavouriteLatitude(favouriteLocationList.get(i).getFavouriteLatitude());
        othersLocationModel.setFavouriteLongitude(favouriteLocationList.get(i).getFavouriteLongitude());
        othersLocationModel.setFavouriteNickname(favouriteLocationList.get(i).getFavouriteNickname());
        othersLocationModel.setFavouritePlaceId(favouriteLocationList.get(i).getFavouritePlaceId());
        othersLocationModelList.add(othersLocationModel);
    }

    /**
     * Set Home or Office location model
     * @param i
     * @param favouriteLocationList
     */
    private void setHomeOfficeLocationModel(int i, ArrayList<LocationDetailResponseModel> favouriteLocationList)
    {
        // Same copy as setOtherLocationModel, but the model is appended to homeOfficeModelList for
        // the current page.
        homeOfficeLocationModel = new LocationDetailModel();
        homeOfficeLocationModel.setAddressType(favouriteLocationList.get(i).getAddressType());
        homeOfficeLocationModel.setFavouriteAddress(favouriteLocationList.get(i).getFavouriteAddress());
        homeOfficeLocationModel.setFavouriteLocationsId(favouriteLocationList.get(i).getFavouriteLocationsId());
        homeOfficeLocationModel.setFavouriteLatitude(favouriteLocationList.get(i).getFavouriteLatitude());
        homeOfficeLocationModel.setFavouriteLongitude(favouriteLocationList.get(i).getFavouriteLongitude());
        homeOfficeLocationModel.setFavouriteNickname(favouriteLocationList.get(i).getFavouriteNickname());
        homeOfficeLocationModel.setFavouritePlaceId(favouriteLocationList.get(i).getFavouritePlaceId());
        homeOfficeModelList.add(homeOfficeLocationModel);
    }

    /**
     * Set default home location model
     */
    private void setDefaultHomeLocationModel()
    {
        // Placeholder Home row: type "1", zero coordinates and an empty id; the empty id is what
        // makes a tap show the "not saved" toast instead of selecting it.
        homeLocationModel = new LocationDetailModel();
        homeLocationModel.setAddressType("1");
        homeLocationModel.setFavouriteAddress(activity.getResources().getString(R.string.location_not_selected));
        homeLocationModel.setFavouriteLocationsId("");
        homeLocationModel.setFavouriteLatitude(0.0);
        homeLocationModel.setFavouriteLongitude(0.0);
        homeLocationModel.setFavouriteNickname("Home");
        homeLocationModel.setFavouritePlaceId("");
        homeOfficeLocationModelList.add(homeLocationModel);
    }

    /**
     * Set default office location model
     */
    private void setDefaultOfficeLocationModel()
    {
        // Placeholder Office row built like the Home one with type "2"; calling it after the Home
        // placeholder keeps Office at index 1.
        officeLocationModel = new LocationDetailModel();
        officeLocationModel.setAddressType("2");
        officeLocationModel.setFavouriteAddress(activity.getResources().getString(R.string.location_not_selected));
        officeLocationModel.setFavouriteLocationsId("");
        officeLocationModel.setFavouriteLatitude(0.0);
        officeLocationModel.setFavouriteLongitude(0.0);
        officeLocationModel.setFavouriteNickname("Office");
        officeLocationModel.setFavouritePlaceId("");
        homeOfficeLocationModelList.add(officeLocationModel);
    }

    /**
     * Set home and office location model both
     * This method can be called on first load (api), when no items in favorite and prev list
     */
    private void setDefaultHomeOfficeLocationModel()
    {
        // Used when the first page is empty; passing null for the others list means no "previous"
        // header is added.
        setDefaultHomeLocationModel();
        setDefaultOfficeLocationModel();
        setAdapter(homeOfficeLocationModelList, null);
    }

    /**
     * Call add favourite location api
     * @param addressType
     */
    private void addFavouriteLocationApiCall(String addressType)
    {
        // Does nothing without a place pending from the type menu; the request copies nickname,
        // address and coordinates from that pending place.
        if(locationDetailModel != null)
        {
            addFavouriteLocationRequestModel = new AddFavouriteLocationRequestModel();
            addFavouriteLocationRequestModel.setAddressType(addressType);
            addFavouriteLocationRequestModel.setFavouriteNickname(locationDetailModel.getFavouriteNickname());
            addFavouriteLocationRequestModel.setFavouriteAddress(locationDetailModel.getFavouriteAddress());
            addFavouriteLocationRequestModel.setFavouriteLatitude(locationDetailModel.getFavouriteLatitude());
            addFavouriteLocationRequestModel.setFavouriteLongitude(locationDetailModel.getFavouriteLongitude());
            responseParser.setToNoShowErrorToast(true);
            // The callers pass "1", "2" or "3", so this check lets each of their requests through.
            if(!TextUtils.isEmpty(addFavouriteLocationRequestModel.getAddressType()))
            {
                ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.addFavouriteLocationApiTask(activity, addFavouriteLocationRequestModel, new addFavouriteLocationApiResult());
                apiCallAsyncTask.execute(apiCallAsyncTask);
            }
        }
    }

    /**
     * Show dialog fragment for home/ office
     * @param locationDetailModel -when we select favourite icon
     */
    private void showFavouriteLocationTypeMenuDialog(LocationDetailModel locationDetailModel)
    {
        // Stores the place first, because the type listeners and the add result read it from the
        // field.
        this.locationDetailModel = locationDetailModel;
        hideKeyboard();
        // An empty type matches no case in manageTickView, so all ticks are cleared when the menu
        // opens.
        manageTickView("");
        // Slides the menu to its resting position over 250 ms; the listener sets it VISIBLE only
        // when the animation ends.
        rltLayoutFavouriteLocationTypeMenu.animate().translationY(0.0f).setDuration(250L).setListener(new InfoDetailsWindowVisibleListner());
    }

    /**
     * hide dialog fragment
     */
    private void hideFavouriteLocationTypeMenuDialog()
    {
        // Slides the menu down by its own height over 250 ms, then the listener sets it GONE.
        rltLayoutFavouriteLocationTypeMenu.animate().translationY(rltLayoutFavouriteLocationTypeMenu.getHeight()).setDuration(250L).setListener(new InfoWindowHiddenListner());
    }

    /**
     * set tick on home or office
     * @param addressType
     */
    private void manageTickView(String addressType)
    {
        // Clears all three ticks first, so a type other than "1", "2" or "3" leaves none visible.
        ibtnSelectedHome.setVisibility(View.GONE);
        ibtnSelectedOffice.setVisibility(View.GONE);
        ibtnSelectedOther.setVisibility(View.GONE);
        switch (addressType)
        {
            case "1":
                ibtnSelectedHome.setVisibility(View.VISIBLE);
                ibtnSelectedOffice.setVisibility(View.GONE);
                ibtnSelectedOther.setVisibility(View.GONE);
                break;
            case "2":
                ibtnSelectedHome.setVisibility(View.GONE);
                ibtnSelectedOffice.setVisibility(View.VISIBLE);
                ibtnSelectedOther.setVisibility(View.GONE);
                break;
            case "3":
                ibtnSelectedHome.setVisibility(View.GONE);
                ibtnSelectedOffice.setVisibility(View.GONE);
                ibtnSelectedOther.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * hide keyboard
     */
    private void hideKeyboard()
    {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Start search
     *
     * @param searchText
     */
    private void startPlaceSearching(final CharSequence searchText)
    {
        // The query runs on a new thread because getAutocomplete blocks for up to 60 seconds; each
        // qualifying keystroke starts another thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Move to a separate thread
                final ArrayList<AutocompletePrediction> autocompletePrediction = getAutocomplete(searchText);

                // A null or empty result posts nothing, so the heading stays on "searching" and
                // any earlier adapter remains.
                if (autocompletePrediction != null && autocompletePrediction.size() > 0)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Drops stale replies: if "abc" returns after the field already shows
                            // "abcd", the texts differ and the list is not replaced.
                            if (searchText.toString().equals(etSearchLocation.getText().toString()))
                            {
                                searchGooglePlaces(false);
                                setGooglePlacesAdapter(autocompletePrediction);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Submit a query to the autocomplete API and return the predictions, or null on failure.
     */
    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint)
    {
        // Returns null when the client is not connected or the query fails, and a frozen list of
        // predictions otherwise.
        ArrayList<AutocompletePrediction> responseList = null;

        if (mGoogleApiClient.isConnected())
        {
            Logger.info("Starting autocomplete query for: " + constraint);
            // Submit the query to the autocomplete API and retrieve a PendingResult that will contain the results when the query completes.
            AutocompleteFilter autocompleteFilter = getCountryWiseFilter();
            // Passes the bias bounds and the country filter, either of which may be null.
            PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, constraint.toString(), getLatLngBounds(), autocompleteFilter);

            // This method should have been called off the main UI thread. Block and wait for at most 60s for a result from the API.
            AutocompletePredictionBuffer autocompletePredictions = results.await(60L, TimeUnit.SECONDS);

            // Confirm that the query completed successfully, otherwise return null
            Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess())
            {
                Logger.error("Error getting autocomplete prediction API call: " + status.toString());
                // A failed buffer is released here, because it is not handed to freezeAndClose.
                autocompletePredictions.release();
            }
            else
            {
                // freezeAndClose below copies the predictions into a plain list and closes the
                // buffer, so the list can be used after the buffer is gone.
                Logger.info("Query completed. Received " + autocompletePredictions.getCount() + " predictions.");

                // Freezing the results immutable representation that can be stored safely.
                responseList = DataBufferUtils.freezeAndClose(autocompletePredictions);
            }
        }
        else
        {
            Logger.error("Google API client is not connected for autocomplete query.");
        }

        return responseList;
    }

    /**
     * filtering based on country
     * @return
     */
    private AutocompleteFilter getCountryWiseFilter()
    {
        // A filter is built only when the country name is non-empty; otherwise null is returned
        // and the query runs without a country filter.
        String countryName = "";

        AutocompleteFilter autocompleteFilter = null;
        if (!TextUtils.isEmpty(countryName))
        {
            autocompleteFilter = new AutocompleteFilter.Builder()
                    .setTypeFilter(1005)
                    .setCountry(countryName)
                    .build();
        }

        return autocompleteFilter;
    }

    /**
     * get bounds
     * @return
     */
    private LatLngBounds getLatLngBounds()
    {
        // Builds a one-point bounds box, with both corners at the same coordinate, as the search
        // bias; null means no bias.
        LatLngBounds latLngBounds = null;
        // A pickup search uses the passed current coordinates and falls back to the device
        // location; a destination search uses the pickup point.
        if (!isDestination)
        {
            // Use the passed current location if available else the device location
            if (currentLatitude != 0 && currentLongitude != 0)
            {
                latLngBounds = new LatLngBounds(new LatLng(currentLatitude, currentLongitude), new LatLng(currentLatitude, currentLongitude));
            } else
            {
                // Reached when either passed coordinate is exactly 0; a null location leaves the
                // bounds null.
                Location currentLocation = getCurrentLocation();

                if (currentLocation != null)
                {
                    double latitude = currentLocation.getLatitude();
                    double longitude = currentLocation.getLongitude();
                    latLngBounds = new LatLngBounds(new LatLng(latitude, longitude), new LatLng(latitude, longitude));
                }
            }
        }
        else
        {
            // Use pickup location for destination search
            if (pickUpLatitude != 0 && pickUpLongitude != 0)
            {
                // A destination search with no pickup coordinates gets no bias and has no fallback
                // to the device location.
                latLngBounds = new LatLngBounds(new LatLng(pickUpLatitude, pickUpLongitude), new LatLng(pickUpLatitude, pickUpLongitude));
            }
        }
        return latLngBounds;
    }

    /**
     * get current location using gps tracker
     * @return
     */
    private Location getCurrentLocation()
    {
        // Returns what GPSTracker reports; getLatLngBounds treats a null result as no location.
        Location location = new GPSTracker(activity).getLocation();
        if (activity != null)
        {
            location = new GPSTracker(activity).getLocation();
        }
        return location;
    }

    private LocationDetailModel getSectionHeader(String location)
    {
        // Header rows use type "0", distinct from the 1/2/3 types of real places, with the header
        // text stored as the nickname.
        LocationDetailModel ldm = new LocationDetailModel();
        ldm.setAddressType("0");
        ldm.setFavouriteNickname(location);
        return ldm;
    }

    /**
     * Set Adapter
     *
     * @param homeOfficeModel - Argument of the Adapter
     */
    private void setAdapter(ArrayList<LocationDetailModel> homeOfficeModel, ArrayList<LocationDetailModel> othersModel)
    {
        // Flattens the rows in display order: Home/Office rows first, then, when there are others,
        // a "previous" header followed by those rows.
        ArrayList<LocationDetailModel> locationDetailModels;
        locationDetailModels = new ArrayList<>();
        if (homeOfficeModel != null && homeOfficeModel.size() > 0)
        {
            for (int i = 0; i < homeOfficeModel.size(); i++)
            {
                // Each row is copied into a new model, so the adapter does not share objects with
                // the source lists.
                LocationDetailModel homeOfficeLocationModel = new LocationDetailModel();
                homeOfficeLocationModel.setFavouriteAddress(homeOfficeModel.get(i).getFavouriteAddress());
                homeOfficeLocationModel.setFavouriteLocationsId(homeOfficeModel.get(i).getFavouriteLocationsId());
                homeOfficeLocationModel.setFavouriteLatitude(homeOfficeModel.get(i).getFavouriteLatitude());
                homeOfficeLocationModel.setFavouriteLongitude(homeOfficeModel.get(i).getFavouriteLongitude());
                homeOfficeLocationModel.setFavouriteNickname(homeOfficeModel.get(i).getFavouriteNickname());
                homeOfficeLocationModel.setAddressType(homeOfficeModel.get(i).getAddressType());
                homeOfficeLocationModel.setFavouritePlaceId(homeOfficeModel.get(i).getFavouritePlaceId());
                locationDetailModels.add(homeOfficeLocationModel);
            }
        }
        // An empty or null others list adds no header, so the screen shows only the Home/Office
        // rows.
        if (othersModel != null && othersModel.size() > 0)
        {
            locationDetailModels.add(getSectionHeader(activity.getResources().getString(R.string.previous_location)));

            for (int i = 0; i < othersModel.size(); i++)
            {
                LocationDetailModel otherLocationModel = new LocationDetailModel();
                otherLocationModel.setFavouriteAddress(othersModel.get(i).getFavouriteAddress());
                otherLocationModel.setFavouriteLocationsId(othersModel.get(i).getFavouriteLocationsId());
                otherLocationModel.setFavouriteLatitude(othersModel.get(i).getFavouriteLatitude());
                otherLocationModel.setFavouriteLongitude(othersModel.get(i).getFavouriteLongitude());
                otherLocationModel.setFavouriteNickname(othersModel.get(i).getFavouriteNickname());
                otherLocationModel.setAddressType(othersModel.get(i).getAddressType());
                otherLocationModel.setFavouritePlaceId(othersModel.get(i).getFavouritePlaceId());
                locationDetailModels.add(otherLocationModel);
            }
        }
        // A new adapter is installed on each call, which resets the scroll position; row clicks
        // come back through the two listener classes below.
        FavAndPrevLocationsListMultiViewAdapter multiViewLocationsAdapter = new FavAndPrevLocationsListMultiViewAdapter(locationDetailModels, this);
        multiViewLocationsAdapter.setFavouriteIconClickListner(new onFavouriteIconClickListner());
        multiViewLocationsAdapter.setFavouriteListItemClickListner(new onFavouriteListItemClickListner());
        recyclerViewLocationList.setAdapter(multiViewLocationsAdapter);
        // After a load-more page, this returns the list to the row that was visible when the
        // request was made.
        if(isFromLoadMore)
        {
            recyclerViewLocationList.scrollToPosition(listPosition);
        }
    }

    public void resetListAndCallfavAndPrevLocationListApiCall()
    {
        // Resets all paging state so the next response is treated as the first page: start 0, gate
        // open and no load-more in flight.
        favouriteLocationList = new ArrayList<>();
        start = 0;
        listPosition = 0;
        loadMore = true;
        isFromLoadMore = false;
        // A fresh list, so the first-page handling in the result can pad it again from empty.
        homeOfficeLocationModelList = new ArrayList<>();
        favAndPrevLocationListApiCall(true, isFromLoadMore);
    }

    /**
     * validate if selected location is same as pickup or destination location
     * @param locationDetailModel
     */
    private boolean isValidPickupOrDestination(LocationDetailModel locationDetailModel)
    {
        // Returns false and shows a dialog when the place has exactly the same coordinates as the
        // other trip endpoint; a null place counts as valid.
        boolean isValid = false;
        if (isDestination)
        {
            // For a destination, the place is compared with the pickup coordinates; the comparison
            // is exact double equality.
            if (locationDetailModel != null
                    && pickUpLatitude == locationDetailModel.getFavouriteLatitude()
                    && pickUpLongitude == locationDetailModel.getFavouriteLongitude())
            {
                // Shows the shared "same source and destination" message; the caller then leaves
                // the screen open.
                showDialog(activity.getResources().getString(R.string.same_source_destination), "", true);
            }
            else
            {
                isValid = true;
            }
        }
        else if(!isDestination)
        {
            // source and destination must not be same
            if (locationDetailModel != null
                    && destinationLatitude == locationDetailModel.getFavouriteLatitude()
                    && destinationLongitude == locationDetailModel.getFavouriteLongitude())
            {
                // For a pickup, the same message is shown when the place equals the destination
                // coordinates.
                showDialog(activity.getResources().getString(R.string.same_source_destination), "", true);
            }
            else
            {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * show common dialog
     *
     * @param deliveryIssue - message to display in the dialog
     */
    private void showDialog(String deliveryIssue, String title, boolean cancellable)
    {
        // The dialog's delegate ignores the button action, so pressing OK only closes it.
        CommonInfoDialog commonInfoDialog =
                new CommonInfoDialog(activity, activity.getResources().getString(R.string.ok), deliveryIssue, title, new DialogDelegate());
        commonInfoDialog.show();
        // Cancelability is applied after show; the validation dialogs pass true.
        commonInfoDialog.setCancelable(cancellable);
    }

    // ---------- LISTENERS ---------- //

    /**
     * Location list OnRefresh listener
     */
    private class LocationListOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener
    {
        @Override
        public void onRefresh()
        {
            // resetListAndCallfavAndPrevLocationListApiCall resets these values again along with
            // the rest of the paging state.
            favouriteLocationList = new ArrayList<>();
            start = 0;
            resetListAndCallfavAndPrevLocationListApiCall();
            // The swipe spinner stops at once; the reload shows the task's own progress indicator
            // instead.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private class LocationListAddOnScrollListener extends RecyclerView.OnScrollListener
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
            // Reads the shared layout manager, which belongs only to the location list.
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager
                    .findFirstVisibleItemPosition();
            // Uses the row after the first visible one as the "last visible" position, not the
            // real last one.
            int lastVisibleItemPosition = firstVisibleItemPosition+1;

            // Counts as reaching the end when that position plus the visible count passes the
            // total; with 12 rows, 8 on screen and row 4 first visible, 5 + 8 = 13 > 12.
            if ((lastVisibleItemPosition + visibleItemCount) > totalItemCount)
            {
                if (loadMore)
                {
                    // A full page holds length (10) items, so this asks for more only when a full
                    // page came back. For example, a first page of 10 gives 10 > 9, and start
                    // then becomes 10.
                    if (favouriteLocationList.size() > 9)
                    {
                        // Advances the offset by the latest page size; a failed request subtracts
                        // the same size again.
                        start += favouriteLocationList.size();
                        // Saved so setAdapter can scroll back to this row after it installs the
                        // new adapter.
                        listPosition = lastVisibleItemPosition;
                        isFromLoadMore = true;
                        favAndPrevLocationListApiCall(false, isFromLoadMore);
                        // Cleared so that further scroll events do not start duplicate requests.
                        // A non-empty page response or a reset sets it back to true.
                        loadMore = false;
                    }
                }
            }
        }
    }

    /**
     * Google places favourite click listener
     */
    private class GooglePlacesFavouriteClickListener implements GoogleAutocompletePlacesAdapter.FavouriteClickListener
    {
        @Override
        public void onFavouriteClick(final AutocompletePrediction autocompletePrediction)
        {
            // The favourite icon on a prediction geocodes it and then opens the type menu instead
            // of returning it.
            callGeocoderApi(autocompletePrediction, true);
        }
    }

    /**
     * Google place item click listener
     */
    private class GooglePlacesItemClickListener implements GoogleAutocompletePlacesAdapter.ListItemClickListener
    {
        @Override
        public void onFavouriteListItemClick(final AutocompletePrediction autocompletePrediction)
        {
            // A row tap geocodes the prediction, then validates it and returns it.
            callGeocoderApi(autocompletePrediction, false);
        }
    }



    /**
     * dialog delegate
     */
    public class DialogDelegate implements CommunicationInterface
    {
        /**
         * Interface Media Communication
         *
         * @param buttonAction - status
         */
        @Override
        public void setCommunication(String buttonAction)
        {
                // Do nothing
        }
    }

    // ---------- API ---------- //

    /**
     * Google autocomplete fetching api call result
     */
    private class GoogleAutocompleteApiCallResult implements ApiCallAsyncTaskDelegate
    {
        @Override
        public void apiCallResult(String stringResult)
        {
            // Switches the heading to "search results" only when the parsed reply has predictions;
            // otherwise it is left unchanged.
            GooglePredictionModel googlePredictionModel = responseParser.getGooglePredictionModel(stringResult);
            if (googlePredictionModel.getPredictions() != null && googlePredictionModel.getPredictions().size() > 0)
            {
                searchGooglePlaces(false);
            }
        }
    }

    /**
     * API for geocoder
     */
    private class GeoCodeApiCallResult implements ApiCallAsyncTaskDelegate
    {
        /**
         * Kept with the request because the geocode reply has no address text and no record of
         * which tap started it.
         */
        AutocompletePrediction autocompletePrediction;
        boolean isFavouriteClicked;
        public GeoCodeApiCallResult(AutocompletePrediction autocompletePrediction, boolean isFavouriteClicked)
        {
            this.autocompletePrediction = autocompletePrediction;
            this.isFavouriteClicked = isFavouriteClicked;
        }
        @Override
        public void apiCallResult(String response)
        {
            // Takes the coordinates of the first geocode result; an empty or null result list ends
            // the tap with nothing shown.
            GeoCodeModel geoCodeModel = responseParser.getGeoCodeModel(response);
            if (geoCodeModel != null && geoCodeModel.getResultGeoCodeList() != null
                    && geoCodeModel.getResultGeoCodeList().size() > 0)
            {
                Double latitude = geoCodeModel.getResultGeoCodeList().get(0)
                        .getGeoMetryModel()
                        .getLocationModel()
                        .getLat();
                Double longitude = geoCodeModel.getResultGeoCodeList().get(0)
                        .getGeoMetryModel()
                        .getLocationModel()
                        .getLng();
                // A zero coordinate is treated as no location, so nothing happens for it.
                if (latitude != 0 && longitude != 0 && autocompletePrediction != null)
                {
                    // The address shown is the prediction's full text and the nickname is its
                    // primary text; the id stays unset, as it does for a search result.
                    locationDetailModel = new LocationDetailModel();
                    locationDetailModel.setFavouriteAddress(autocompletePrediction.getFullText(null).toString());
                    locationDetailModel.setFavouriteLatitude(latitude);
                    locationDetailModel.setFavouriteLongitude(longitude);
                    locationDetailModel.setFavouriteNickname(autocompletePrediction.getPrimaryText(null).toString());
                    if (isFavouriteClicked)
                    {
                        showFavouriteLocationTypeMenuDialog(locationDetailModel);
                    } else
                    {
                        // A normal tap returns the place only when it differs from the other
                        // endpoint; otherwise the dialog from isValidPickupOrDestination is shown.
                        if (isValidPickupOrDestination(locationDetailModel))
                        {
                            goToBookACarScreen(locationDetailModel, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * API for getting fav and prev location list
     */
    private class favAndPrevLocationListApiResult implements ApiCallAsyncTaskDelegate
    {
        @Override
        public void apiCallResult(String stringResult)
        {
            // A failed load-more hides its bar and steps start back, so the next scroll asks again.
            if (isFromLoadMore && (stringResult == null || stringResult.contains("<!DOCTYPE html><html><head>")))
            {
                // The failed load-more also hides its bar, reopens the gate and clears the flag; a
                // null reply stops here, while an HTML page also shows the toast below.
                progressBar.setVisibility(View.GONE);
                start -= favouriteLocationList.size();
                loadMore = true;
                isFromLoadMore = false;
            }
            // A null reply on a first-page load leaves the list as it was.
            if(stringResult != null)
            {
                // An HTML page as the reply is treated as a server error and only shows a toast.
                if (stringResult.contains("<!DOCTYPE html><html><head>"))
                {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                }
                else
                {
                    // Hides the load-more bar once a usable reply has arrived.
                    if (progressBar.getVisibility() == View.VISIBLE)
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Only a first-page reply clears the previous entries; a load-more page keeps
                    // them so its type "3" entries are appended.
                    if (!isFromLoadMore)
                    {
                        othersLocationModelList = new ArrayList<>();
                    }

                    // Home/Office entries are collected per page, and only a first-page reply uses
                    // them.
                    homeOfficeModelList = new ArrayList<>();

                    // Each response replaces favouriteLocationList, so its size is the count of
                    // the latest page. The scroll listener checks that count for a full page.
                    favouriteLocationList = responseParser.getLocationDetailsResponseModel(stringResult);
                    // An empty page leaves loadMore false after a load-more, so scrolling requests
                    // no more pages.
                    if (favouriteLocationList != null && favouriteLocationList.size() != 0)
                    {
                        // Reopens the gate for the next scroll-triggered page.
                        loadMore = true;
                        for(int i= 0; i<favouriteLocationList.size(); i++)
                        {
                            // Type "3" entries go to the previous-locations section; every other
                            // type is treated as Home or Office.
                            if(favouriteLocationList.get(i).getAddressType().equalsIgnoreCase("3"))
                            {
                                setOtherLocationModel(i, favouriteLocationList);
                            }
                            else
                            {
                                setHomeOfficeLocationModel(i,favouriteLocationList);
                            }
                        }

                        // On the first page, a single Home or Office entry is padded with a
                        // placeholder for the other, so Home stays at index 0 and Office at index
                        // 1.
                        if (homeOfficeModelList != null && homeOfficeModelList.size() == 1 && start == 0)
                        {
                            // With only a Home entry it is appended first, then the Office
                            // placeholder.
                            if(homeOfficeModelList.get(0).getAddressType().equalsIgnoreCase("1"))
                            {
                                homeOfficeLocationModelList.add(homeOfficeModelList.get(0));
                                setDefaultOfficeLocationModel();
                            }
                            else
                            {
                                // With only an Office entry, the Home placeholder is added first
                                // so Office lands at index 1.
                                setDefaultHomeLocationModel();
                                homeOfficeLocationModelList.add(homeOfficeModelList.get(0));
                            }
                        }
                        else if(start == 0)
                        {
                            // With zero or two or more Home/Office entries, the page's list is
                            // used as it is.
                            homeOfficeLocationModelList = homeOfficeModelList;
                        }
                        // When the first page has only other entries, both placeholders are added
                        // so Home and Office rows still appear.
                        if(homeOfficeLocationModelList.size() <= 0
                                && othersLocationModelList.size() > 0
                                && start == 0)
                        {
                            setDefaultHomeLocationModel();
                            setDefaultOfficeLocationModel();
                        }

                        // Load-more pages reach here with the first page's Home/Office rows
                        // unchanged and the enlarged others list.
                        setAdapter(homeOfficeLocationModelList, othersLocationModelList);
                    }
                    else
                    {
                        // An empty first page shows only the two placeholders; an empty later page
                        // changes nothing on screen.
                        if (start == 0)
                        {
                            setDefaultHomeOfficeLocationModel();
                        }
                    }
                }
            }
        }
    }

    /**
     * API for adding fav location
     */
    private class addFavouriteLocationApiResult implements ApiCallAsyncTaskDelegate
    {
        @Override
        public void apiCallResult(String stringResult)
        {
            // A null reply leaves the menu open with no message.
            if (stringResult != null)
            {
                if (stringResult.contains("<!DOCTYPE html><html><head>"))
                {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                }
                else
                {
                    // The reply is parsed as a message model whose type selects success or
                    // business error.
                    Gson gson = new Gson();
                    MessageModel messageModel = gson.fromJson(stringResult, MessageModel.class);

                    // Goes on only with a parsed model whose type is set.
                    if (messageModel != null && (messageModel == null || messageModel.getType() != null))
                    {
                        if (messageModel.getType().equalsIgnoreCase("SUCCESS"))
                        {
                            // Shows the first server message before closing the menu.
                            displayToastMessage(messageModel.getMessages()[0]);
                            hideFavouriteLocationTypeMenuDialog();
                            // Builds the row for the chosen slot from the pending place; only
                            // types 1 and 2 get a fixed "Home" or "Office" nickname.
                            LocationDetailModel updateLocationDetailModel = new LocationDetailModel();
                            updateLocationDetailModel.setAddressType(""+ selectedType);
                            updateLocationDetailModel.setFavouriteAddress(locationDetailModel.getFavouriteAddress());
                            if(selectedType == 1)
                            {
                                updateLocationDetailModel.setFavouriteNickname("Home");
                            }
                            else if(selectedType == 2)
                            {
                                updateLocationDetailModel.setFavouriteNickname("Office");
                            }
                            updateLocationDetailModel.setFavouriteLatitude(locationDetailModel.getFavouriteLatitude());
                            updateLocationDetailModel.setFavouriteLongitude(locationDetailModel.getFavouriteLongitude());
                            updateLocationDetailModel.setFavouritePlaceId(locationDetailModel.getFavouritePlaceId());
                            updateLocationDetailModel.setFavouriteLocationsId(locationDetailModel.getFavouriteLocationsId());
                            // Replaces the row in place by index, so Home must sit at index 0 and
                            // Office at index 1 of homeOfficeLocationModelList. The padding in
                            // favAndPrevLocationListApiResult keeps that order on the first page.
                            // The index comes from selectedType; an "other" place (3) has no row here.
                            if (selectedType == 1 || selectedType == 2)
                                homeOfficeLocationModelList.set(selectedType -1, updateLocationDetailModel);
                            // Redraws at once with the updated row, and then the reload below
                            // replaces it with the server's list.
                            setAdapter(homeOfficeLocationModelList, othersLocationModelList);
                            resetListAndCallfavAndPrevLocationListApiCall();
                        }
                        else if (messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS"))
                        {
                            // A business error shows the server's first message and closes the
                            // menu; any other type leaves the menu open.
                            displayToastMessage(messageModel.getMessages()[0]);
                            hideFavouriteLocationTypeMenuDialog();
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancel favourite type dialog listener cancel(dialog)
     */
    private class CancelFavouriteTypeDialogListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Closes the type menu without saving; the pending place stays in the field until the
            // menu is opened again.
            hideFavouriteLocationTypeMenuDialog();
        }
    }

    /**
     * Home favourite type listener
     */
    private class HomeFavouriteTypeListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            manageTickView("1");
            // selectedType must be set before the request, because the result handler reads it to
            // rebuild the row.
            selectedType = 1;
            addFavouriteLocationApiCall("1");
        }
    }

    /**
     * Office favourite type listener
     */
    private class OfficeFavouriteTypeListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            manageTickView("2");
            // Same flow as Home, with type 2, which the result handler writes to index 1.
            selectedType = 2;
            addFavouriteLocationApiCall("2");
        }
    }

    /**
     * Other favourite type listener
     */
    private class OtherFavouriteTypeListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            manageTickView("3");
            // Type 3 is saved on the server, but the result handler replaces no Home/Office row
            // for it.
            selectedType = 3;
            addFavouriteLocationApiCall("3");
        }
    }

    /**
     * Info details window at same place
     */
    private class InfoDetailsWindowVisibleListner implements Animator.AnimatorListener
    {
        @Override
        public void onAnimationStart(Animator animator)
        {
            // Do nothing
        }

        @Override
        public void onAnimationEnd(Animator animator)
        {
            try
            {
                // The menu becomes visible only after its slide-in has finished.
                rltLayoutFavouriteLocationTypeMenu.setVisibility(View.VISIBLE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onAnimationCancel(Animator animator)
        {
            // Do nothing
        }

        @Override
        public void onAnimationRepeat(Animator animator)
        {
            // Do nothing
        }
    }

    /**
     * Hide info window and status on fav page listener
     */
    private class InfoWindowHiddenListner implements Animator.AnimatorListener
    {
        @Override
        public void onAnimationStart(Animator animator)
        {
            // Do nothing
        }

        @Override
        public void onAnimationEnd(Animator animator)
        {
            // Hides the menu once it has slid out of view.
            rltLayoutFavouriteLocationTypeMenu.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animator)
        {
            // Do nothing
        }

        @Override
        public void onAnimationRepeat(Animator animator)
        {
            // Do nothing
        }
    }

    /**
     * On Update favourite icon click listener
     */
    private class onFavouriteIconClickListner implements FavAndPrevLocationsListMultiViewAdapter.FavouriteIconClickListener
    {
        @Override
        public void onFavouriteIconClickListener(LocationDetailModel homeOfficeLocationDetailModel)
        {
            // A null row model is ignored; otherwise the row becomes the pending place in the type
            // menu.
            if(homeOfficeLocationDetailModel != null)
            {
                showFavouriteLocationTypeMenuDialog(homeOfficeLocationDetailModel);
            }

        }
    }


    /**
     * On Update favourite item click listener
     */
    private class onFavouriteListItemClickListner implements FavAndPrevLocationsListMultiViewAdapter.FavouriteListItemClickListener
    {
        @Override
        public void onFavouriteListItemClickListener(LocationDetailModel listModel)
        {
            // An empty id marks a placeholder row, which shows a "not saved" toast for Home or
            // Office and nothing for other types.
            if(TextUtils.isEmpty(listModel.getFavouriteLocationsId()))
            {
                if(listModel.getAddressType().equalsIgnoreCase("1"))
                {
                    displayToastMessage(activity.getResources().getString(R.string.home_location_not_saved));
                }
                else if(listModel.getAddressType().equalsIgnoreCase("2"))
                {
                    displayToastMessage(activity.getResources().getString(R.string.office_location_not_saved));
                }
            }
            else
            {
                // A real saved row is returned to the caller only when it differs from the other
                // trip endpoint.
                if (isValidPickupOrDestination(listModel))
                {
                    if (listModel != null)
                    {
                        goToBookACarScreen(listModel, false);
                    }
                }
            }

        }
    }

    /**
     * Select location frm map screen
     */
    private class SelectLocationFromMapListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Passes the trip endpoints to the map screen; the current location extras are not
            // passed.
            Intent selectLocationFromMapIntent = new Intent(activity, SelectLocationFromMapActivity.class);
            selectLocationFromMapIntent.putExtra("IS_DESTINATION", isDestination);
            selectLocationFromMapIntent.putExtra("pickup_latitude", pickUpLatitude);
            selectLocationFromMapIntent.putExtra("pickup_longitude", pickUpLongitude);
            selectLocationFromMapIntent.putExtra("DESTINATION_LATITUDE", destinationLatitude);
            selectLocationFromMapIntent.putExtra("DESTINATION_LONGITUDE", destinationLongitude);
            // The chosen point returns through onActivityResult under RESULT_SET_LOCATION_SUCCESS.
            activity.startActivityForResult(selectLocationFromMapIntent, AppConstants.RESULT_SET_LOCATION_SUCCESS);
        }
    }

    private class favLocationIconListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Opens the favourites screen with the same endpoint extras as the map screen.
            Intent favouriteIntent = new Intent(activity, FavouriteLocationsListActivity.class);
            favouriteIntent.putExtra("IS_DESTINATION", isDestination);
            favouriteIntent.putExtra("pickup_latitude", pickUpLatitude);
            favouriteIntent.putExtra("pickup_longitude", pickUpLongitude);
            favouriteIntent.putExtra("DESTINATION_LATITUDE", destinationLatitude);
            favouriteIntent.putExtra("DESTINATION_LONGITUDE", destinationLongitude);
            // On OK the returned place is passed on and this screen finishes; on cancel the list
            // is reloaded.
            activity.startActivityForResult(favouriteIntent, AppConstants.FAV_LOCATION_REQUEST_CODE);
        }
    }

    /**
     * Search google places
     */
    private class SearchGoogleLocations implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            // Do nothing
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Fewer than three characters shows the saved list again, and no query is sent.
            if (editable.length() < 3)
            {
                manageViews(true);
            }
            else
            {
                // Each change at three or more characters shows the search panel and starts a new
                // query; stale replies are dropped in startPlaceSearching.
                manageViews(false);
                searchGooglePlaces(true);
                startPlaceSearching(editable.toString());
            }
        }
    }
}
