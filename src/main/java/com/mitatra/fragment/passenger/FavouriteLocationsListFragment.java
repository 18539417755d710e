/*
 * Shows a passenger's saved favourite locations in a paged, pull-to-refresh list and lets entries
 * be deleted. onCreateView sets up the views and requests the first page. Each response is split
 * by address type into a home/office list and an others list, and placeholder Home and Office rows
 * fill the gaps on the first page. setAdapter flattens both lists under section headers into a new
 * adapter on every update. Scrolling to the end requests the next page by advancing start, and a
 * failed page rolls start back; a delete response patches the local lists rather than reloading
 * them.
 */
package com.mitatra.fragment.passenger;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.mitatra.R;
import com.mitatra.adapter.FavouriteLocationsListMultiViewAdapter;
import com.mitatra.model.LocationDetailModel;
import com.mitatra.model.LocationDetailResponseModel;
import com.mitatra.model.MessageModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.ui.AbstractFragment;

import java.util.ArrayList;

public class FavouriteLocationsListFragment extends AbstractFragment{

    private PassengerMenuActivity activity;
    private View view;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerViewLocationList;
    private LinearLayoutManager layoutManager;
    /**
     * othersLocationModelList gathers address type "3" rows across pages; favouriteLocationList
     * holds only the latest parsed page, and its size drives the paging offset and the scroll
     * trigger.
     */
    private ArrayList<LocationDetailModel> othersLocationModelList;
    private ArrayList<LocationDetailResponseModel> favouriteLocationList;
    private LocationDetailModel othersLocationModel;
    private ArrayList<LocationDetailModel> homeOfficeLocationModelList;
    private LocationDetailModel homeLocationModel, officeLocationModel;
    private LocationDetailModel homeOfficeLocationModel;
    /**
     * start is the offset sent with the next request and length the page size; listPosition is the
     * row to scroll back to after an appended page is shown.
     */
    private int start = 0, listPosition = 0, length = 10;
    /**
     * isFromLoadMore marks the pending response as an appended page, so the others list is kept
     * and the scroll position restored.
     */
    private boolean loadMore = true, isFromLoadMore;
    private String searchText = "";
    /**
     * isFromDelete, selectedType and selectedPosition carry a delete click through the delete
     * response into setAdapter; selectedPosition is the adapter position, which counts the header
     * rows.
     */
    private boolean isFromDelete;
    private int selectedType,selectedPosition;

    /**
     * Home/office rows parsed from the latest response only; it is rebuilt per response and on the
     * first page may become homeOfficeLocationModelList itself.
     */
    ArrayList<LocationDetailModel> homeOfficeModelList;
    private boolean isDestination;
    private boolean isFromPullToRefresh = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.activity_favourite_locations_list, null);

        // initView has to run before the request, because the result handler uses activity,
        // progressBar and recyclerViewLocationList, which initView assigns.
        getExtras();
        initView(view);
        resetListAndCallfavLocationListApi();

        return view;
    }

    private void getExtras() {
    }

    public void initView(View view) {
        super.initUI(view);

        txtHeader.setText(getResources().getString(R.string.favorite_locations));

        // The fragment must be hosted by PassengerMenuActivity; the cast throws ClassCastException
        // otherwise.
        activity = (PassengerMenuActivity) getActivity();
        layoutManager = new LinearLayoutManager(getActivity());
        homeOfficeLocationModelList = new ArrayList<>();
        txtHeader.setText(activity.getResources().getString(R.string.favorite_locations));

        ibtnRight.setVisibility(View.INVISIBLE);
        ibtnLocation.setVisibility(View.GONE);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerViewLocationList = (RecyclerView) view.findViewById(R.id.recycler_view_locations);
        
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        recyclerViewLocationList.setHasFixedSize(true);
        recyclerViewLocationList.setLayoutManager(layoutManager);

        recyclerViewLocationList.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));

        /**
         * Implementing Pull to refresh
         */
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting favouriteLocationList and start here repeats what
                // resetListAndCallfavLocationListApi does, so a refresh behaves exactly like the
                // first load.
                favouriteLocationList = new ArrayList<>();
                start = 0;
                resetListAndCallfavLocationListApi();
                // The swipe spinner is dismissed as soon as the request is started, not when the
                // response arrives; the list is rebuilt later by the result handler.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        recyclerViewLocationList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                // Adding one to the first visible index makes the check below true once the last
                // row is on screen: with 11 rows, first visible 5 and 6 visible, 6 + 6 > 11. The
                // size check needs the last page to have been full (10 rows), so a shorter page
                // stops further paging.
                pastVisiblesItems = pastVisiblesItems + 1;
                // Load the next page once the end of the list is reached and the last page was full
                if ((visibleItemCount + pastVisiblesItems) > totalItemCount && loadMore && favouriteLocationList.size() > 9) {
                    // The next offset skips the rows already received, for example 0 + 10 = 10;
                    // onLoadMoreFailed subtracts the same amount if this request fails.
                    start = start + favouriteLocationList.size();
                    listPosition = pastVisiblesItems;
                    isFromLoadMore = true;
                    favLocationListApiCall(false, isFromLoadMore);
                    // loadMore is set back to true when a non-empty page arrives, when the request
                    // fails, and in resetListAndCallfavLocationListApi. This blocks repeated
                    // triggers while a page is loading.
                    loadMore = false;
                }
            }
        });
    }

    /**
     * Sends start, length and searchText as the page request. isProgressBarVisible is true for the
     * first page or a refresh and false for load more, which uses the bottom progressBar instead.
     */
    private void favLocationListApiCall(boolean isProgressBarVisible, boolean isFromLoadMore) {
        responseParser.setToNoShowErrorToast(true);
        if (isFromLoadMore) {
            // The bottom progress bar is shown only for load more. The next response hides it,
            // including a failed one.
            progressBar.setVisibility(View.VISIBLE);
        }
        ApiCallAsyncTask  apiCallAsyncTask = AsyncTaskForRequest.getFavouriteLocationListV2ApiTask(getActivity(), start, length, searchText, new favLocationListApiResult());
        apiCallAsyncTask.setProgressBarVisible(isProgressBarVisible);
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    /**
     * Undoes a failed load more so it can be triggered again. On failure favouriteLocationList
     * still holds the previous page, so subtracting its size restores the offset used before the
     * trigger. A failed first page only hides the bar.
     */
    private void onLoadMoreFailed() {
        progressBar.setVisibility(View.GONE);
        if (isFromLoadMore) {
            // For example, start went from 0 to 10 when paging began; subtracting the 10-row page
            // brings it back to 0.
            start = start - favouriteLocationList.size();
            isFromLoadMore = false;
            loadMore = true;
        }
    }

    /**
     * Receives the favourite location list, splits it into home/office and other locations
     * and shows them in the list
     */
    private class favLocationListApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            // A null response is handled as a failure at the end of this method, the same as an
            // HTML page.
            if (json != null) {

                // An HTML page in place of JSON counts as a failed call. The load-more progress
                // bar is hidden on this path and paging can be tried again.
                if (json.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                    onLoadMoreFailed();
                } else {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }

                    // Only a first page or refresh starts a fresh others list; load-more pages
                    // append to it.
                    if (!isFromLoadMore) {
                        othersLocationModelList = new ArrayList<>();
                    }

                    homeOfficeModelList = new ArrayList<>();
                    // The parsed page replaces favouriteLocationList, so its size is the page size
                    // used by the scroll trigger and by onLoadMoreFailed.
                    favouriteLocationList = responseParser.getLocationDetailsResponseModel(json);
                    if (favouriteLocationList != null && favouriteLocationList.size() != 0) {
                        for (int i = 0; i < favouriteLocationList.size(); i++) {
                            // Rows with a null address type are skipped. Type "3" goes to others
                            // and any other type to home/office.
                            if (favouriteLocationList.get(i).getAddressType() != null) {
                                if (favouriteLocationList.get(i).getAddressType().equalsIgnoreCase("3")) {
                                    setOtherLocationModel(i,favouriteLocationList);
                                } else {
                                    setHomeOfficeLocationModel(i,favouriteLocationList);
                                }
                            }
                        }
                        // On the first page with a single home/office row, the missing partner
                        // gets a placeholder, and the Home slot ("1") always comes before the
                        // Office slot. If the row is "1" the Office placeholder follows it;
                        // otherwise the Home placeholder is added first.
                        if (homeOfficeModelList != null && homeOfficeModelList.size() == 1 && start == 0) {
                            if (homeOfficeModelList.get(0).getAddressType().equalsIgnoreCase("1")) {
                                homeOfficeLocationModelList.add(homeOfficeModelList.get(0));
                                setDefaultOfficeLocationModel();
                            } else {
                                setDefaultHomeLocationModel();
                                homeOfficeLocationModelList.add(homeOfficeModelList.get(0));
                            }
                        } else if(start == 0){
                            // With zero or several home/office rows on the first page, the parsed
                            // list is used directly, so both names refer to the same list from
                            // here on.
                            homeOfficeLocationModelList = homeOfficeModelList;
                        }

                        // A first page with only others rows still shows both Home and Office
                        // placeholders above them.
                        if (homeOfficeLocationModelList.size() <= 0 && othersLocationModelList.size() > 0 && start == 0) {
                            setDefaultHomeLocationModel();
                            setDefaultOfficeLocationModel();
                        }

                        loadMore = true;
                        setAdapter(homeOfficeLocationModelList, othersLocationModelList, isFromDelete);
                    } else if(start == 0){
                        setDefaultHomeOfficeLocationModel();
                    }
                }
            } else {
                onLoadMoreFailed();
            }
        }
    }

    /**
     * Copies the response row at index i into a new LocationDetailModel and appends it to
     * othersLocationModelList; it must run after that list has been created for the current
     * response.
     */
    private void setOtherLocationModel(int i,ArrayList<LocationDetailResponseModel> favouriteLocationList) {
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
     * Same copy as setOtherLocationModel, appending to the per-response homeOfficeModelList
     * instead.
     */
    private void setHomeOfficeLocationModel(int i,ArrayList<LocationDetailResponseModel> favouriteLocationList) {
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
     * Placeholder Home row: type "1", the "location not selected" text, zero coordinates and empty
     * ids.
     */
    private void setDefaultHomeLocationModel() {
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
     * Placeholder Office row with type "2", built the same way as the Home placeholder.
     */
    private void setDefaultOfficeLocationModel() {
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
     * Passing null for others means setAdapter adds no Others header.
     */
    private void setDefaultHomeOfficeLocationModel() {
        setDefaultHomeLocationModel();
        setDefaultOfficeLocationModel();
        setAdapter(homeOfficeLocationModelList, null, isFromDelete);
    }

    /**
     * The result goes to deleteFavouriteLocationApiResult, which reads the selectedType and
     * selectedPosition recorded by the click listener.
     */
    private void deleteFavouriteLocationApiCall(String favLocationId) {

        responseParser.setToNoShowErrorToast(true);
        ApiCallAsyncTask apiCallAsyncTask = AsyncTaskForRequest.deleteFavouriteLocationsApiTask(activity, favLocationId, new deleteFavouriteLocationApiResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class deleteFavouriteLocationApiResult implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(String json) {
            if (json != null) {

                if (json.contains("<!DOCTYPE html><html><head>")) {
                    displayToastMessage(activity.getResources().getString(R.string.something_went_wrong));
                } else {
                    // Only the SUCCESS and ERROR-BUSSINESS types lead to any action; either one
                    // shows only the first message.
                    MessageModel messageModel = responseParser.getSuccessModel(json);
                    if (messageModel != null && (messageModel == null || messageModel.getType() != null)) {
                        if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {

                            displayToastMessage(messageModel.getMessages()[0]);

                            // A deleted Home or Office row is swapped for a placeholder at index
                            // selectedType - 1, which treats index 0 as Home and index 1 as
                            // Office, the order the first-page placeholder logic builds.
                            LocationDetailModel updateLocationDetailModel = new LocationDetailModel();
                            if (selectedType == 1 || selectedType == 2) {
                                if (selectedType == 1) {
                                    updateLocationDetailModel.setFavouriteNickname("Home");
                                } else {
                                    updateLocationDetailModel.setFavouriteNickname("Office");
                                }
                                updateLocationDetailModel.setAddressType(""+selectedType);
                                updateLocationDetailModel.setFavouriteAddress(activity.getResources().getString(R.string.location_not_selected));
                                updateLocationDetailModel.setFavouriteLocationsId("");
                                updateLocationDetailModel.setFavouriteLatitude(0.0);
                                updateLocationDetailModel.setFavouriteLongitude(0.0);
                                updateLocationDetailModel.setFavouritePlaceId("");
                                homeOfficeLocationModelList.set((selectedType - 1), updateLocationDetailModel);
                            }

                            // Rows of type 3 are not removed here; setAdapter drops them using
                            // this flag and selectedPosition.
                            isFromDelete = true;
                            setAdapter(homeOfficeLocationModelList, othersLocationModelList, isFromDelete);
                        } else if (messageModel.getType().equalsIgnoreCase("ERROR-BUSSINESS")) {
                            displayToastMessage(messageModel.getMessages()[0]);
                        }
                    }
                }
            }
        }
    }

    private class onFavouriteDeleteClickListner implements FavouriteLocationsListMultiViewAdapter.FavouriteDeleteOnClickListener {

        @Override
        public void onFavouriteDeleteOnClickListener(int clickedPosition, LocationDetailModel locationDetailModel) {
            // The address type is parsed as an int, so the delete path only distinguishes 1, 2 and
            // 3.
            selectedType = Integer.parseInt(locationDetailModel.getAddressType());
            selectedPosition = clickedPosition;
            deleteFavouriteLocationApiCall(locationDetailModel.getFavouriteLocationsId());
        }
    }

    private class onFavouriteListItemClickListner implements FavouriteLocationsListMultiViewAdapter.FavouriteListOnClickListener {

        @Override
        public void onFavouriteListOnClickListener(LocationDetailModel locationDetailModel) {
        }
    }

    /**
     * Sets the paging state back to the first page and requests it with the progress indicator
     * shown. Other classes can call it to reload the list.
     */
    public void resetListAndCallfavLocationListApi() {
        favouriteLocationList = new ArrayList<>();
        start = 0;
        listPosition = 0;
        loadMore = true;
        isFromLoadMore = false;
        // A fresh home/office list lets the first-page placeholder logic start from empty rather
        // than adding to old rows.
        homeOfficeLocationModelList = new ArrayList<>();
        favLocationListApiCall(true , isFromLoadMore);

    }

    /**
     * Header rows are told apart by address type "0" and carry only the title in the nickname
     * field.
     */
    private LocationDetailModel getSectionHeader(String value) {
        LocationDetailModel ldm = new LocationDetailModel();
        ldm.setAddressType("0");
        ldm.setFavouriteNickname(value);
        return ldm;
    }

    /**
     * Builds the display list as: the Favorites header, the home/office rows, then an Others
     * header and the others rows when any exist. Every row is copied into a new model before it
     * goes into the adapter. A new adapter with both click listeners is set on each call.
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
        // The Others header is added only when there are others rows, so an empty others list
        // shows no second section.
        if (othersModel != null && othersModel.size() > 0) {
            locationDetailModels.add(getSectionHeader(activity.getResources().getString(R.string.others)));
            for (int i = 0; i < othersModel.size(); i++) {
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

        // The deleted "others" row is dropped from this display list and from
        // othersLocationModelList. selectedPosition is the adapter position, which counts header
        // rows, and this list is built the same way the adapter list was. The flag is cleared here
        // so later rebuilds do not remove rows again.
        if (isFromDelete && selectedType == 3) {
            locationDetailModels.remove(selectedPosition);
            this.isFromDelete = false;
            if (othersModel != null) {
                // Maps the adapter position back to an index in the others list by skipping both
                // headers and the home/office rows: with two home/office rows, headers sit at 0
                // and 3 and the first other at 4, giving 4 - 2 - 2 = 0.
                othersModel.remove(selectedPosition - homeOfficeModel.size() - 2);
            }
            if (othersModel != null && othersModel.isEmpty()) {
                // If the deleted row was the last other, the Others header sat just above it, at
                // selectedPosition - 1, and is removed too.
                locationDetailModels.remove(selectedPosition - 1);
            }
        }

        // Each rebuild replaces the adapter instead of notifying the old one.
        FavouriteLocationsListMultiViewAdapter multiViewLocationsAdapter = new FavouriteLocationsListMultiViewAdapter(locationDetailModels, getActivity());
        multiViewLocationsAdapter.setFavouriteDeleteOnClickListener(new onFavouriteDeleteClickListner());
        multiViewLocationsAdapter.setFavouriteListOnClickListener(new onFavouriteListItemClickListner());
        recyclerViewLocationList.setAdapter(multiViewLocationsAdapter);

        // After an appended page, the view scrolls back to the row saved when paging was
        // triggered, so the user stays near where they were.
        if (isFromLoadMore) {
            recyclerViewLocationList.scrollToPosition(listPosition);
        }
        isFromLoadMore = false;
    }
}
