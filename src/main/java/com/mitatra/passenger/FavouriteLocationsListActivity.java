/*
 * Shows the passenger's saved favourite locations in a paged list with a home/office section and
 * an others section, and hands the chosen one back to the calling screen. onCreate reads the other
 * trip end's coordinates, builds the views, attaches the scroll and pull-to-refresh listeners,
 * then requests the first page. Each list response is split by address type ("3" goes to others,
 * other types to home/office); on the first page, missing Home or Office slots are filled with
 * placeholder rows, and then the adapter is rebuilt. Scrolling to the last row requests the next
 * page with start advanced by the last page's size. Deleting calls the delete API and, on success,
 * swaps a placeholder into the home/office slot or drops the other row; tapping a saved row checks
 * that it differs from the other trip end and finishes with its address and coordinates.
 */
package com.mitatra.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.mitatra.adapter.FavouriteLocationsListMultiViewAdapter;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.model.LocationDetailModel;
import com.mitatra.model.LocationDetailResponseModel;
import com.mitatra.model.MessageModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragmentActivity;

import java.util.ArrayList;

public class FavouriteLocationsListActivity extends AbstractFragmentActivity {

    private Activity activity;

    /**
     * Most recent page parsed from the list response; its size drives both the paging rule in the
     * scroll listener and the step-back of start when a load-more fails.
     */
    private ArrayList<LocationDetailResponseModel> favouriteLocationList;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Offset of the page to request next; 0 marks the first page, and only a first-page response
     * rebuilds the home and office rows.
     */
    private int start = 0;

    /**
     * Gate that lets one load-more request start; it is cleared when a page is requested and set
     * again when a non-empty page arrives, a load-more fails, or the list is reset.
     */
    private boolean loadMore = true;
    /**
     * Row position saved when a load-more starts, restored after the adapter is rebuilt.
     */
    private int listPosition = 0;
    /**
     * Page size sent with every list request.
     */
    private int length = 10;

    private RecyclerView recyclerViewLocationList;

    private ProgressBar progressBar;

    private LinearLayoutManager layoutManager;

    /**
     * isFromLoadMore marks the response in flight as a next page, isDestination says which trip
     * end is being chosen, and isFromDelete tells setAdapter to drop the row picked for deletion.
     */
    private boolean isFromLoadMore, isDestination, isFromDelete;
    /**
     * Home and office rows on screen, mixing saved entries and placeholders; the delete callback
     * overwrites index selectedType - 1.
     */
    private ArrayList<LocationDetailModel> homeOfficeLocationModelList;
    private LocationDetailModel homeLocationModel;
    private LocationDetailModel officeLocationModel;
    private LocationDetailModel homeOfficeLocationModel;
    private LocationDetailModel othersLocationModel;

    /**
     * Search filter sent with every list request.
     */
    private String searchText = "";

    private boolean isFromPullToRefresh = true;

    /**
     * Coordinates of the trip ends, read from the intent extras and compared exactly against a
     * picked favourite; each defaults to 0 when the extra is absent.
     */
    private double pickUpLatitude;
    private double pickUpLongitude;
    private double destinationLatitude;
    private double destinationLongitude;
    /**
     * Address type and adapter position of the row whose delete was tapped, kept for the delete
     * callback and setAdapter.
     */
    private int selectedType;
    private int selectedPosition;
    /**
     * Home and office entries of the response being handled, rebuilt for each response.
     */
    ArrayList<LocationDetailModel> homeOfficeModelList;
    /**
     * Other entries shown under the second header; a fresh load replaces it, while each load-more
     * appends to it.
     */
    private ArrayList<LocationDetailModel> othersLocationModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_locations_list);
        // Extras come first, then views, then listeners that attach to those views; the first
        // fetch runs last because its callback writes to the list and progress bar.
        getExtras();
        initUI();
        setListeners();
        resetListAndCallfavLocationListApi();
    }

    private void getExtras() {
        // Each extra falls back to false or 0 when the caller does not supply it.
        isDestination = getIntent().getBooleanExtra("IS_DESTINATION", false);
        pickUpLatitude = getIntent().getDoubleExtra("pickup_latitude", 0);
        pickUpLongitude = getIntent().getDoubleExtra("pickup_longitude", 0);
        destinationLatitude = getIntent().getDoubleExtra("DESTINATION_LATITUDE", 0);
        destinationLongitude = getIntent().getDoubleExtra("DESTINATION_LONGITUDE", 0);
    }

    @Override
    public void initUI() {
        // The header views used below are inherited fields and are touched only after the base
        // initUI has run.
        super.initUI();

        activity = this;
        layoutManager = new LinearLayoutManager(this);
        homeOfficeLocationModelList = new ArrayList<LocationDetailModel>();
        txtHeader.setText(activity.getResources().getString(R.string.favorite_locations));
        ibtnRight.setVisibility(View.INVISIBLE);
        ibtnLocation.setVisibility(View.GONE);
        txtNotificationCount.setVisibility(View.GONE);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerViewLocationList = (RecyclerView) findViewById(R.id.recycler_view_locations);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The bottom progress bar stays hidden until a load-more request shows it.
        progressBar.setVisibility(View.GONE);
        recyclerViewLocationList.setHasFixedSize(true);
        recyclerViewLocationList.setLayoutManager(layoutManager);
        recyclerViewLocationList.addItemDecoration(new DividerItemDecoration(FavouriteLocationsListActivity.this, DividerItemDecoration.VERTICAL));

    }

    /**
     * isProgressBarVisible is handed to the request task while isLoadMoreBool shows the bottom
     * bar; the request reads the current start, length and searchText, so callers set those first.
     */
    private void favLocationListApiCall(boolean isProgressBarVisible, boolean isLoadMoreBool) {
        responseParser.setToNoShowErrorToast(true);
        if (isLoadMoreBool)
            progressBar.setVisibility(View.VISIBLE);

        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.getFavouriteLocationListV2ApiTask(activity, start, length, searchText, new favLocationListApiResult());
        apiCallAsyncTask.setProgressBarVisible(isProgressBarVisible);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Handles each list response: parses it, splits entries by address type, adds placeholders and
     * rebuilds the adapter.
     */
    private class favLocationListApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            // A failed load-more hides its bar and steps start back, so the next scroll asks again.
            if (isFromLoadMore && (result == null || result.contains("<!DOCTYPE html><html><head>"))) {
                progressBar.setVisibility(View.GONE);
                // The failed page was never parsed, so favouriteLocationList still holds the
                // previous page and subtracting its size undoes the scroll listener's advance; for
                // example, start 10 after a 10-entry page returns to 0.
                start -= favouriteLocationList.size();
                loadMore = true;
                isFromLoadMore = false;
            }
            // When result is null nothing more happens, so a failed first load leaves the list as
            // it was.
            if (result != null) {
                // An HTML page instead of JSON means a server-side error
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Only a fresh load starts a new others list; a load-more keeps the earlier
                    // pages' entries so the new ones are appended.
                    if (!isFromLoadMore) {
                        othersLocationModelList = new ArrayList<>();
                    }
                    homeOfficeModelList = new ArrayList<LocationDetailModel>();
                    favouriteLocationList = responseParser.getLocationDetailsResponseModel(result);
                    // An empty page at start 0 shows just the Home and Office placeholders with no
                    // others section; an empty later page leaves the list unchanged and loadMore
                    // stays false.
                    if (favouriteLocationList == null || favouriteLocationList.size() == 0) {
                        if (start == 0) {
                            setDefaultHomeOfficeLocationModel();
                        }

                    } else {
                        for (int i = 0; i < favouriteLocationList.size(); i++) {
                            // Entries without an address type are skipped; type 3 goes to others
                            // and any other type to the home/office scratch list.
                            if (favouriteLocationList.get(i).getAddressType() != null) {
                                if (favouriteLocationList.get(i).getAddressType().equalsIgnoreCase("3")) {
                                    setOtherLocationModel(i, favouriteLocationList);
                                } else {
                                    setHomeOfficeLocationModel(i, favouriteLocationList);
                                }
                            }
                        }
                        // Fill in the missing home or office entry with a placeholder
                        if (homeOfficeModelList != null && homeOfficeModelList.size() == 1 && start == 0) {
                            // The placeholder goes on the side that keeps Home before Office: a
                            // saved Home (type 1) is followed by an Office placeholder, otherwise
                            // a Home placeholder comes first, e.g. only Office saved gives [Home
                            // placeholder, Office].
                            if (homeOfficeModelList.get(0).getAddressType().equalsIgnoreCase("1")) {
                                homeOfficeLocationModelList.add(homeOfficeModelList.get(0));
                                setDefaultOfficeLocationModel();
                            } else {
                                setDefaultHomeLocationModel();
                                homeOfficeLocationModelList.add(homeOfficeModelList.get(0));
                            }
                        } else if (start == 0) {
                            // Zero, two or more entries on the first page are shown in the order
                            // received; later pages skip both branches, so their home/office
                            // entries do not reach the screen.
                            homeOfficeLocationModelList = homeOfficeModelList;
                        }
                        // A first page holding only others still gets both placeholders, so the
                        // home/office section is not left empty.
                        if (homeOfficeLocationModelList.size() <= 0 && othersLocationModelList.size() > 0 && start == 0) {
                            setDefaultHomeLocationModel();
                            setDefaultOfficeLocationModel();
                        }
                        // A non-empty page reopens paging for the next scroll.
                        loadMore = true;
                        setAdapter(homeOfficeLocationModelList, othersLocationModelList, isFromDelete);
                    }
                }

            }
        }
    }

    /**
     * Copies one response entry into a display model and appends it to othersLocationModelList,
     * which must already exist.
     */
    private void setOtherLocationModel(int i, ArrayList<LocationDetailResponseModel> favouriteLocationList) {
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
     * Same copy as above, appended to the per-response home/office scratch list.
     */
    private void setHomeOfficeLocationModel(int i, ArrayList<LocationDetailResponseModel> favouriteLocationList) {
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
     * Placeholder rows carry an empty location id, which the click listener uses to tell them from
     * saved entries, and coordinates 0,0.
     */
    private void setDefaultHomeLocationModel() {
        homeLocationModel = new LocationDetailModel();
        homeLocationModel.setAddressType("1");
        homeLocationModel.setFavouriteAddress(activity.getResources().getString(R.string.location_not_selected));
        homeLocationModel.setFavouriteLocationsId("");
        homeLocationModel.setFavouriteLatitude(0);
        homeLocationModel.setFavouriteLongitude(0);
        homeLocationModel.setFavouriteNickname("Home");
        homeLocationModel.setFavouritePlaceId("");
        homeOfficeLocationModelList.add(homeLocationModel);
    }

    /**
     * Office counterpart of the Home placeholder, with address type 2.
     */
    private void setDefaultOfficeLocationModel() {
        officeLocationModel = new LocationDetailModel();
        officeLocationModel.setAddressType("2");
        officeLocationModel.setFavouriteAddress(activity.getResources().getString(R.string.location_not_selected));
        officeLocationModel.setFavouriteLocationsId("");
        officeLocationModel.setFavouriteLatitude(0);
        officeLocationModel.setFavouriteLongitude(0);
        officeLocationModel.setFavouriteNickname("Office");
        officeLocationModel.setFavouritePlaceId("");
        homeOfficeLocationModelList.add(officeLocationModel);
    }

    /**
     * Used for an empty first page; it passes null for others so no Others header is drawn.
     */
    private void setDefaultHomeOfficeLocationModel() {
        setDefaultHomeLocationModel();
        setDefaultOfficeLocationModel();
        setAdapter(homeOfficeLocationModelList, null, isFromDelete);
    }

    /**
     * Returns the picked favourite to the caller as an OK result and closes the screen.
     */
    private void sendResult(LocationDetailModel locationDetailModel) {
        Intent intent = new Intent();
        intent.putExtra("IS_DESTINATION", isDestination);
        intent.putExtra("ADDRESS", locationDetailModel.getFavouriteAddress());
        intent.putExtra("latitude", locationDetailModel.getFavouriteLatitude());
        intent.putExtra("longitude", locationDetailModel.getFavouriteLongitude());
        intent.putExtra("IS_FROM_FAVORITE", true);
        intent.putExtra("FAVOURITE_LOCATION_ID", locationDetailModel.getFavouriteLocationsId());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * selectedType and selectedPosition must be set before this call, since the callback reads
     * them.
     */
    private void deleteFavouriteLocationApiCall(String locationId) {
        responseParser.setToNoShowErrorToast(true);
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.deleteFavouriteLocationsApiTask(activity, locationId, new deleteFavouriteLocationApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Handles the delete response: only a SUCCESS message changes the list, an ERROR-BUSSINESS
     * message is only shown, and other types or a missing type are ignored.
     */
    private class deleteFavouriteLocationApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String result) {
            if (result != null) {
                if (result.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    Gson gson = new Gson();
                    MessageModel messageModel = gson.fromJson(result, MessageModel.class);
                    if (messageModel == null
                            || (messageModel != null && messageModel.getType() == null)) {
                        return;
                    }

                    if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                        displayToastMessage(messageModel.getMessages()[0]);
                        LocationDetailModel updateLocationDetailModel = new LocationDetailModel();
                        // Deleted home/office entries are replaced by an empty placeholder
                        if (selectedType == 1 || selectedType == 2) {
                            if (selectedType == 1) {
                                updateLocationDetailModel.setFavouriteNickname("Home");
                            } else {
                                updateLocationDetailModel.setFavouriteNickname("Office");
                            }
                            updateLocationDetailModel.setAddressType(selectedType + "");
                            updateLocationDetailModel.setFavouriteAddress(activity.getResources().getString(R.string.location_not_selected));
                            updateLocationDetailModel.setFavouriteLocationsId("");
                            updateLocationDetailModel.setFavouriteLatitude(0);
                            updateLocationDetailModel.setFavouriteLongitude(0);
                            updateLocationDetailModel.setFavouritePlaceId("");
                            // Types 1 and 2 map to indices 0 and 1, e.g. deleting Office writes
                            // the placeholder at index 1.
                            homeOfficeLocationModelList.set(selectedType - 1, updateLocationDetailModel);
                        }
                        // For type 3 this makes setAdapter drop the deleted row; for types 1 and 2
                        // the swap above has already updated the list.
                        isFromDelete = true;
                        setAdapter(homeOfficeLocationModelList, othersLocationModelList, isFromDelete);
                    } else if (messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS")) {
                        displayToastMessage(messageModel.getMessages()[0]);
                    }
                }
            }
        }
    }

    /**
     * Puts paging back on the first page and clears the home/office rows before a request with the
     * task's progress shown; since isFromLoadMore is false, the response also starts a new others
     * list.
     */
    public void resetListAndCallfavLocationListApi() {
        favouriteLocationList = new ArrayList<>();
        start = 0;
        listPosition = 0;
        loadMore = true;
        isFromLoadMore = false;
        homeOfficeLocationModelList = new ArrayList<>();
        favLocationListApiCall(true, isFromLoadMore);
    }

    private void setListeners() {
        recyclerViewLocationList.addOnScrollListener(new LocationListAddOnScrollListener());
        swipeRefreshLayout.setOnRefreshListener(new LocationListOnRefreshListener());
    }

    /**
     * Requests the next page when the user scrolls to the last row.
     */
    private class LocationListAddOnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
            // findFirstVisibleItemPosition is zero-based; adding 1 makes the check below true
            // exactly when the last row is visible, e.g. first visible 5 with 6 children and 11
            // items gives 6 + 6 > 11.
            pastVisibleItems = pastVisibleItems + 1;
            // Load the next page once the end of the list is reached
            if ((pastVisibleItems + visibleItemCount > totalItemCount)) {
                // Paging rule: the last parsed page must hold at least 10 entries. For example, a
                // first page of 10 gives 10 > 9, so start becomes 10. loadMore stays false until
                // a non-empty page arrives, so only one page request runs at a time.
                if (loadMore && (favouriteLocationList.size() > 9)) {
                    start += favouriteLocationList.size();
                    // Saved so setAdapter can scroll back here after the new adapter is set.
                    listPosition = pastVisibleItems;
                    isFromLoadMore = true;
                    favLocationListApiCall(false, isFromLoadMore);
                    loadMore = false;
                }
            }
        }
    }

    /**
     * Pull-to-refresh reloads the list from the first page.
     */
    private class LocationListOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            favouriteLocationList = new ArrayList<>();
            start = 0;
            resetListAndCallfavLocationListApi();
            // The swipe spinner is hidden at once; the request's own progress display covers the
            // load.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds a flat list for the adapter: a Favorites header and the home/office rows, then an
     * Others header and the other rows when there are any, each row a fresh copy of its source
     * model.
     */
    private void setAdapter(ArrayList<LocationDetailModel> homeOfficeModel, ArrayList<LocationDetailModel> othersModel, boolean isFromDelete) {
        ArrayList<LocationDetailModel> locationDetailModels = new ArrayList<>();
        locationDetailModels.add(getSectionHeader(activity.getResources().getString(R.string.favorites)));
        if (homeOfficeModel != null && homeOfficeModel.size() > 0) {
            for (int i = 0; i < homeOfficeModel.size(); i++) {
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
        if (othersModel != null && othersModel.size() > 0) {
            locationDetailModels.add(getSectionHeader(activity.getResources().getString(R.string.others)));
            for (int i = 0; i < othersModel.size(); i++) {
                LocationDetailModel otherLocationModel1 = new LocationDetailModel();
                otherLocationModel1.setFavouriteAddress(othersModel.get(i).getFavouriteAddress());
                otherLocationModel1.setFavouriteLocationsId(othersModel.get(i).getFavouriteLocationsId());
                otherLocationModel1.setFavouriteLatitude(othersModel.get(i).getFavouriteLatitude());
                otherLocationModel1.setFavouriteLongitude(othersModel.get(i).getFavouriteLongitude());
                otherLocationModel1.setFavouriteNickname(othersModel.get(i).getFavouriteNickname());
                otherLocationModel1.setAddressType(othersModel.get(i).getAddressType());
                otherLocationModel1.setFavouritePlaceId(othersModel.get(i).getFavouritePlaceId());
                locationDetailModels.add(otherLocationModel1);
            }
        }
        // Drop the deleted "other" entry, and its section header if it was the last one
        if (isFromDelete) {
            if (selectedType == 3) {
                // selectedPosition indexes this flat list; with two home/office rows, the Others
                // header sits at 3 and the first other at 4.
                locationDetailModels.remove(selectedPosition);
                // The parameter shadows the field, so the qualified name is needed to clear the
                // field.
                FavouriteLocationsListActivity.this.isFromDelete = false;
                if (othersModel != null && othersModel.size() == 1) {
                    // With the row already removed, its header now sits at selectedPosition - 1.
                    locationDetailModels.remove(selectedPosition - 1);
                }
                // Maps the flat position back into othersModel by skipping the two headers and the
                // home/office rows, e.g. position 4 with two home/office rows gives index 0.
                othersModel.remove(selectedPosition - homeOfficeModel.size() - 2);
            }
        }
        // A new adapter is built on every rebuild, so the scroll position starts at the top.
        FavouriteLocationsListMultiViewAdapter multiViewLocationsAdapter = new FavouriteLocationsListMultiViewAdapter(locationDetailModels, FavouriteLocationsListActivity.this);
        multiViewLocationsAdapter.setFavouriteListOnClickListener(new onFavouriteListItemClickListner());
        multiViewLocationsAdapter.setFavouriteDeleteOnClickListener(new onFavouriteDeleteClickListner());
        recyclerViewLocationList.setAdapter(multiViewLocationsAdapter);
        // After a load-more, jump back to the row saved in the scroll listener.
        if (isFromLoadMore) {
            recyclerViewLocationList.scrollToPosition(listPosition);
        }
        // Cleared on every rebuild so later rebuilds do not scroll.
        isFromLoadMore = false;
    }

    /**
     * Header rows use address type 0, apart from the entry types 1, 2 and 3, with the label
     * carried in the nickname field.
     */
    private LocationDetailModel getSectionHeader(String headerValue) {
        LocationDetailModel ldm = new LocationDetailModel();
        ldm.setAddressType("0");
        ldm.setFavouriteNickname(headerValue);
        return ldm;
    }

    private class onFavouriteListItemClickListner implements FavouriteLocationsListMultiViewAdapter.FavouriteListOnClickListener {
        @Override
        public void onFavouriteListOnClickListener(LocationDetailModel model) {
            // An empty id marks a placeholder row: it gets a not-saved message for Home or Office
            // instead of a result.
            if (TextUtils.isEmpty(model.getFavouriteLocationsId())) {
                if (model.getAddressType().equalsIgnoreCase("1")) {
                    displayToastMessage(activity.getResources().getString(R.string.home_location_not_saved));
                } else if (model.getAddressType().equalsIgnoreCase("2")) {
                    displayToastMessage(activity.getResources().getString(R.string.office_location_not_saved));
                }
            } else {
                if (isValidPickupOrDestination(model) && model != null) {
                    sendResult(model);
                }
            }
        }
    }

    private class onFavouriteDeleteClickListner implements FavouriteLocationsListMultiViewAdapter.FavouriteDeleteOnClickListener {
        @Override
        public void onFavouriteDeleteOnClickListener(int pos, LocationDetailModel model) {
            // The address type must parse as an integer; it and the position are kept for the
            // delete callback and setAdapter.
            selectedType = Integer.parseInt(model.getAddressType());
            selectedPosition = pos;
            deleteFavouriteLocationApiCall(model.getFavouriteLocationsId());
        }
    }
    
    /**
     * Rejects a favourite whose coordinates exactly equal the other trip end: pickup when choosing
     * the destination, the destination otherwise; placeholders never get here since their id is
     * empty.
     */
    private boolean isValidPickupOrDestination(LocationDetailModel locationDetailModel) {
        boolean validLocation = false;
        if (isDestination && locationDetailModel != null
                && pickUpLatitude == locationDetailModel.getFavouriteLatitude()
                && pickUpLongitude == locationDetailModel.getFavouriteLongitude()) {
            showDialog(activity.getResources().getString(R.string.same_source_destination), "", true);
        } else if (!isDestination && locationDetailModel != null
                && destinationLatitude == locationDetailModel.getFavouriteLatitude()
                && destinationLongitude == locationDetailModel.getFavouriteLongitude()) {
            showDialog(activity.getResources().getString(R.string.same_source_destination), "", true);
        } else {
            validLocation = true;
        }
        return validLocation;
    }
    
    /**
     * The dialog's delegate ignores its callback, so the dialog only informs the user.
     */
    private void showDialog(String message, String action, boolean isCancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity,
                activity.getResources().getString(R.string.ok),
                message, action, new DialogDelegate());
        commonInfoDialog.show();
        commonInfoDialog.setCancelable(isCancelable);
    }

    /**
     * Receives the dialog's callback data and does nothing with it.
     */
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String data) {
        }
    }

}
