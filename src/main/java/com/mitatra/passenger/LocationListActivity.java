package com.mitatra.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitatra.adapter.FavouriteLocationsAdapter;
import com.mitatra.adapter.LocationListAdapter;
import com.mitatra.model.FavouriteLocationModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragmentActivity;
import com.mitatra.ui.SwipeDetector;

import java.util.ArrayList;

/**
 * Class - LocationListActivity This class will have the favorite locations data
 * of the passenger.
 */
public class LocationListActivity extends AbstractFragmentActivity {

	private Activity activity;
	private PullToRefreshListView lvLocationList;
	private TextView txtNoLocationMsg;
	private SwipeDetector mSwipeDetector;
	private int listPosition;
	private boolean loadMore = true;
	private int start = 0;
	private LocationListAdapter locationListAdapter;
	private ArrayList<FavouriteLocationModel> favouriteLocationModels;
	private FavouriteLocationsAdapter favouriteLocationsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_list);
		activity = this;
		initUI();
		setStatusBar();
		setListeners();
		favLocationsApiCall(true);
	}

	@Override
	public void initUI() {
		super.initUI();
		txtHeader.setText(getResources().getString(
				R.string.favorite_locations));
		ibtnRight.setVisibility(View.INVISIBLE);
		ibtnLocation.setVisibility(View.GONE);
		txtNotificationCount.setVisibility(View.INVISIBLE);
		lvLocationList = (PullToRefreshListView) findViewById(R.id.lv_locations);
		mSwipeDetector = new SwipeDetector(activity);
		txtNoLocationMsg = (TextView) findViewById(R.id.txt_msg);
		txtNoLocationMsg.setVisibility(View.GONE);
		listPosition = 0;
		favouriteLocationModels = new ArrayList<FavouriteLocationModel>();
		setAdapter();
	}

	private void setListeners() {
		lvLocationList.setOnScrollListener(new ScrollListListener());
		lvLocationList.setOnItemClickListener(new ListItemClickListener());
		lvLocationList.setOnRefreshListener(new PullToRefreshListener());
	}

	/**
	 * @param progress
	 *            -The boolean value should be true to show the progress dialog
	 *            else false.
	 */
	private void favLocationsApiCall(boolean progress) {
		ApiCallAsyncTask favLocationsApiTask = AsyncTaskForRequest
				.getFavLocationsApiTask(activity, start,
						new FavouriteLocationsApiResult());
		favLocationsApiTask.setProgressBarVisible(progress);
		favLocationsApiTask.execute(favLocationsApiTask);
	}

	private void setAdapter() {
		locationListAdapter = new LocationListAdapter(activity,
				favouriteLocationModels);
		lvLocationList.setAdapter(locationListAdapter);
		// Restores the scroll position saved before a page fetch, so a rebuilt adapter does not
		// jump back to the top.
		lvLocationList.getRefreshableView().setSelection(listPosition);
	}

	/**
	 * PullToRefreshListener class will refresh the list.
	 */
	private class PullToRefreshListener implements
			PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {

			// A fresh list is built and bound on refresh, and the next result appends into it and
			// binds it through setAdapter, so stale rows never mix with reloaded ones.
			favouriteLocationModels = new ArrayList<FavouriteLocationModel>();
			start = 0;
			listPosition = 0;
			setAdapter();
			loadMore = true;
			// No progress dialog here, since the pull indicator already shows activity.
			favLocationsApiCall(false);
		}
	}

	/**
	 * ListItemClickListener class will return the location at the clicked
	 * position as the result of this activity.
	 */
	private class ListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The pull-to-refresh list puts a header row at position 0, so a click at position 1
			// maps to model index 0.
			Intent passIntent = new Intent();
			Gson gson = new Gson();
			String locationJson = gson
					.toJson(favouriteLocationModels.get(position - 1));
			passIntent.putExtra("LocationJson", locationJson);
			// Records which favourite was picked before the screen closes with the chosen location
			// as its JSON result.
			appPreferenceManager.setFavLocationId(favouriteLocationModels
					.get(position - 1).getFavouriteLocationsId());
			setResult(RESULT_OK, passIntent);
			activity.finish();
		}

	}

	/**
	 * ScrollListListener will load more data on scrolling the list.
	 */
	private class ScrollListListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Fires when the visible window reaches the end, e.g. first 5, visible 6, total 11
			// gives 6 + 6 = 12 > 11.
			int lastInScreen = firstVisibleItem + 1;

			if ((lastInScreen + visibleItemCount) > totalItemCount) {
				if (favouriteLocationModels != null) {
					if (loadMore) {
						// Fetches again only when the last page added at least 10 rows past start,
						// e.g. start 0 and size 10 moves start to 10; a shorter page stops paging.
						if ((favouriteLocationModels.size() - start > 9)) {

							listPosition = lastInScreen;
							start = favouriteLocationModels.size();
							favLocationsApiCall(true);
							// Blocks repeat fetches from the many onScroll calls; a loaded page
							// or a pull-to-refresh sets it back to true.
							loadMore = false;
						}
					}
				}
			}
		}
	}

	/**
	 * Class - FavouriteLocationsApiResult This class will add the Favorite
	 * location data to the adapter.
	 */
	private class FavouriteLocationsApiResult implements
			ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {

			// Stops the pull indicator for every result, including load-more pages.
			lvLocationList.onRefreshComplete();
			// This local list shadows the field; the field is reached through
			// LocationListActivity.this.
			ArrayList<FavouriteLocationModel> favouriteLocationModels = responseParser
					.getFavLocationsList(result);

			// Only an empty first page shows the no-data message; an empty or null later page
			// leaves the rows already shown untouched.
			if ((start == 0)
					&& (favouriteLocationModels == null || favouriteLocationModels
							.isEmpty())) {
				loadMore = false;
				txtNoLocationMsg.setVisibility(View.VISIBLE);
				txtNoLocationMsg.setText(R.string.no_data_available);
			} else if (favouriteLocationModels != null) {

				txtNoLocationMsg.setVisibility(View.GONE);
				loadMore = true;
				LocationListActivity.this.favouriteLocationModels
						.addAll(favouriteLocationModels);
				setAdapter();
			}
		}
	}
}
