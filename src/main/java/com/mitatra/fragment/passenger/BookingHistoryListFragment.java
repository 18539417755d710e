/*
 * A passenger's booking history is shown in a pull-to-refresh list, loaded page by page from an
 * API task keyed by the offset `start`. Each response either replaces the rows or appends to them,
 * depending on `isViewRefreshed`, and then the adapter is rebuilt and the list is scrolled.
 * Tapping a row routes by trip status to the booking screen, the invoice activity or an info
 * dialog. The adapter's cancel callback calls the cancel-trip API; on success it broadcasts a
 * cancelled status and reloads from offset 0.
 */
package com.mitatra.fragment.passenger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitatra.R;
import com.mitatra.adapter.BookingHistoryListAdapter;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.model.DriverLocationModel;
import com.mitatra.model.MessageModel;
import com.mitatra.model.TourDetailModel;
import com.mitatra.model.TourResponseModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.passenger.BookingHistoryInvoiceActivity;
import com.mitatra.passenger.PassengerMenuActivity;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.DeviceUtils;
import com.mitatra.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class BookingHistoryListFragment extends AbstractFragment
{

	private RelativeLayout rlHistoryDetails;
	private PullToRefreshListView lvMyHistory,lvHistory;
	/**
	 * The list the adapter was built on. After `setAdapter` it is the same object as
	 * `tourDetailModels`, so row indexes from the list view and the adapter map straight into it.
	 */
	private List<TourDetailModel> passengerBookingHistoryList;
	private BookingHistoryListAdapter passengerBookingHistoryAdapter;
	private TextView txtMsgHistory;
	/**
	 * Offset of the first row asked for by the next history call. After a response it is also used
	 * as the row to select.
	 */
	private int start=0;
	/**
	 * Rows collected so far across pages; responses are merged into this list, not into the
	 * adapter's list directly.
	 */
	private ArrayList<TourDetailModel> tourDetailModels;
	private int listPosition;
	/**
	 * Chooses the selection after a response: true jumps to row 0, false keeps the new page's
	 * offset. It starts true, so the first load selects row 0.
	 */
	private boolean isFromPullToRefresh = true;
	/**
	 * True makes the next response replace all rows; false makes it append them as a further page.
	 */
	private boolean isViewRefreshed;
	/**
	 * Gate that lets the scroll listener fire only one page request until a non-empty response
	 * sets it back to true. An empty response leaves it false, which ends paging.
	 */
	private boolean loadMore=true;

	private ApiCallAsyncTask bookingHistoryApiCallAsyncTask,cancelTripApiCallAsyncTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View initView=inflater.inflate(R.layout.fragment_my_history,null);

		initView(initView);

		// `initView` has already run `setAdapter` while this field was still null, so the adapter
		// holds a separate empty list until the first non-empty response rebinds it.
		tourDetailModels = new ArrayList<TourDetailModel>();

		setHeaderTypeface();

		return initView;
	}

	public void initView(View view)
	{
		super.initUI(view);

		txtMsgHistory = (TextView) view.findViewById(R.id.txt_msg_history);
		rlHistoryDetails = (RelativeLayout) view.findViewById(R.id.rl_history_details);
		lvHistory=(PullToRefreshListView) view.findViewById(R.id.lv_history_details);

		lvHistory.setOnItemClickListener(new BookingHistoryItemOnClickListener());

		lvHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// A pull restarts from offset 0 with an empty collection and forces the response
				// to replace rows; no progress bar is shown because the pull header already shows
				// progress.
				isViewRefreshed = true;
				tourDetailModels = new ArrayList<TourDetailModel>();
				start=0;

				callBookingHistoryTask(false);

				isFromPullToRefresh=true;

			}
		});

		ibtnRefresh.setVisibility(View.GONE);

		lvHistory.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

				// Example: firstVisibleItem 5, visibleItemCount 6, totalItemCount 11 gives 6 + 6 =
				// 12 > 11. With start 0 and 10 rows, 10 - 0 > 9, so start becomes 10. A later page
				// of 4 rows gives 14 - 10 = 4, and paging stops.
				final int nextItem = firstVisibleItem + 1;

				// load the next page once the end of the list is visible and the last page was full
				if(nextItem + visibleItemCount > totalItemCount && tourDetailModels != null && loadMore && (tourDetailModels.size() - start) > 9)
				{
					listPosition = nextItem;
					isViewRefreshed = false;
					start = tourDetailModels.size();
					callBookingHistoryTask(true);
					loadMore=false;
					isFromPullToRefresh=false;
				}
			}

		});

		passengerBookingHistoryList=new ArrayList<TourDetailModel>();
		setAdapter();

	}

	private void setAdapter()
	{
		// Aliases the adapter's list to the collected rows, so both names refer to one list from
		// here on.
		passengerBookingHistoryList=tourDetailModels;

		if(passengerBookingHistoryList==null)
		{
			passengerBookingHistoryList=new ArrayList<TourDetailModel>();
		}

		// A fresh adapter is built on every call instead of notifying the old one, so the cancel
		// delegate and list always match the current rows.
		passengerBookingHistoryAdapter=new BookingHistoryListAdapter(getActivity(),passengerBookingHistoryList,new TripCancelDelegate());
		lvHistory.setAdapter(passengerBookingHistoryAdapter);
	}

	private void callBookingHistoryTask(boolean isProgressBarVisible)
	{
		// `start` is read at call time, so every caller sets the offset before calling this
		// method.
		bookingHistoryApiCallAsyncTask = AsyncTaskForRequest.getPassengerHistoryApiTask(getActivity(), start, new BookingHistoryApiCallResult());
		bookingHistoryApiCallAsyncTask.setProgressBarVisible(isProgressBarVisible);
		bookingHistoryApiCallAsyncTask.execute(bookingHistoryApiCallAsyncTask);

	}

	private void showDialog(String message, String title ,boolean cancellable)
	{
		CommonInfoDialog commonInfoDialog = new CommonInfoDialog(getActivity(),getActivity().getResources().getString(R.string.ok),message,title, new DialogDelegate());
		commonInfoDialog.show();
		commonInfoDialog.setCancelable(cancellable);
	}

	/**
	 * Dialog callback that does nothing; the info dialogs here need no follow-up action.
	 */
	public class DialogDelegate implements CommunicationInterface
	{

		@Override
		public void setCommunication(String msg)
		{
		}

	}

	/**
	 * Uses the parameter, not the listPosition field. After a load-more the caller passes the
	 * page's offset, so row 10 is selected, the first row of the second page.
	 */
	public void setListPosition(int listPosition)
	{
		if(isFromPullToRefresh)
			lvHistory.getRefreshableView().setSelection(0);
		else
			lvHistory.getRefreshableView().setSelection(listPosition);

	}

	/**
	 * Reloads the page at the current offset with the progress bar shown, and the response
	 * replaces all rows.
	 */
	public void updateBookingHistoryList()
	{
		if(passengerBookingHistoryList != null)
		{
			isViewRefreshed = true;
			callBookingHistoryTask(true);
		}

	}

	/**
	 * Full reset to the first page with paging re-enabled. `isViewRefreshed` is left as it is: the
	 * collection is new and empty, so appending and replacing give the same rows.
	 */
	public void resetListAndCallHistoryApi()
	{
		tourDetailModels = new ArrayList<TourDetailModel>();
		start = 0;
		listPosition = 0;
		loadMore = true;

		callBookingHistoryTask(true);


	}

	public class BookingHistoryItemOnClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
		{
			// the pull-to-refresh header takes the first list position
			int i=(position-1);

			String tripStatus=passengerBookingHistoryList.get(i).getStatus();

			if(tripStatus.equalsIgnoreCase("expired"))
			{
				showDialog(getActivity().getResources().getString(R.string.trip_expired),"",false);
			}
			else if(tripStatus.equalsIgnoreCase("cancelled by driver"))
			{
				showDialog(getActivity().getResources().getString(R.string.driver_canceled),"",false);
			}
			else
			{
				// The four active statuses below ("inprogress", "started", "accepted", "arrived &
				// waiting") all do the same thing: replace the content frame with a new booking
				// screen and, in the passenger menu activity, also call `loadBookACarFragment`.
				if(tripStatus.equalsIgnoreCase("inprogress"))
				{
					Fragment fragment = new BookACarFragment();

					getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commit();

					if(getActivity() instanceof PassengerMenuActivity){
						((PassengerMenuActivity)getActivity()).loadBookACarFragment();
					}
				}

				if(tripStatus.equalsIgnoreCase("started"))
				{
					Fragment fragment = new BookACarFragment();
					getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commit();

					if(getActivity() instanceof PassengerMenuActivity){
						((PassengerMenuActivity)getActivity()).loadBookACarFragment();
					}
				}
				
				if(tripStatus.equalsIgnoreCase("accepted"))
				{
					Fragment fragment = new BookACarFragment();
					getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commit();

					if(getActivity() instanceof PassengerMenuActivity){
						((PassengerMenuActivity)getActivity()).loadBookACarFragment();
					}
				}
				
				if(tripStatus.equalsIgnoreCase("arrived & waiting"))
				{
					Fragment fragment = new BookACarFragment();
					getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commit();

					if(getActivity() instanceof PassengerMenuActivity){
						((PassengerMenuActivity)getActivity()).loadBookACarFragment();
					}
				}
				
				
				// Finished trips open the invoice screen only when the row has an invoice.
				// Statuses not matched by any branch do nothing on tap.
				if(tripStatus.equalsIgnoreCase("ended") || tripStatus.equalsIgnoreCase("cancelled by passenger") || tripStatus.equalsIgnoreCase("passenger unavailable"))
				{
					if(passengerBookingHistoryList.get(i).isInvoice())
					{
						// The trip ids, date, both end coordinates and the status are passed under
						// these keys for the invoice activity to read.
						Bundle bundle = new Bundle();
						bundle.putString("tourId", passengerBookingHistoryList.get(i).getTourId());
						bundle.putString("userTourId", passengerBookingHistoryList.get(i).getUserTourId());
						bundle.putString("tripDateTime", passengerBookingHistoryList.get(i).getDateTime());
						
						bundle.putDouble("S_LAT", passengerBookingHistoryList.get(i).getSourceLatitude());
						bundle.putDouble("S_LNG", passengerBookingHistoryList.get(i).getSourceLongitude());
						bundle.putDouble("D_LAT", passengerBookingHistoryList.get(i).getDestinationLatitude());
						bundle.putDouble("D_LNG", passengerBookingHistoryList.get(i).getDestinationLongitude());
						bundle.putString("trip_status", tripStatus);

						Logger.debug("User trip id"+passengerBookingHistoryList.get(i).getUserTourId());

						((SlidingFragmentActivity)getActivity()).goToActivity(getActivity(),BookingHistoryInvoiceActivity.class,bundle);
					}
					else 
					{
						// With no invoice, the message depends on who ended the trip: the
						// passenger's own cancel gets one text, and the other two statuses get the
						// driver text.
						if(tripStatus.equalsIgnoreCase("cancelled by passenger"))
						{
							showDialog(getActivity().getResources().getString(R.string.no_invoice_generated),"",false);
						}
						else
						{
							showDialog(getActivity().getResources().getString(R.string.no_invoice_generated_driver),"",false);
						}
					}
				}
			}
		}

	}

	/**
	 * Handles every booking-history response: from the first load, pull-to-refresh, load-more,
	 * reload and the reload after a cancel.
	 */
	private class BookingHistoryApiCallResult implements ApiCallAsyncTaskDelegate
	{

		@Override
		public void apiCallResult(String response)
		{
			// Stops the pull spinner first, whatever the outcome.
			lvHistory.onRefreshComplete();
			responseParser.setToShowErrorDialog(false);
			responseParser.setToNoShowErrorToast(true);
			// The parser gets the on-screen message view only when no rows are shown, so an error
			// text does not replace a visible list.
			responseParser.setTxtErrorMsg((passengerBookingHistoryList != null && passengerBookingHistoryList.size() > 0 ? null : txtMsgHistory));

			TourResponseModel reModel=responseParser.getTourResponseModel(response);
			// An empty or unparsable page hides the list only if nothing is shown yet; otherwise
			// the rows stay and only paging stops.
			if(reModel==null || reModel.getTourList()==null || reModel.getTourList().size()==0)
			{			
				if(passengerBookingHistoryList == null || passengerBookingHistoryList.size() == 0)
				{
					rlHistoryDetails.setVisibility(View.GONE);
					txtMsgHistory.setVisibility(View.VISIBLE);
				}
				loadMore = false;

			}
			else
			{
				rlHistoryDetails.setVisibility(View.VISIBLE);
				txtMsgHistory.setVisibility(View.GONE);
				if(tourDetailModels != null)
				{
					// Load-more responses are appended; refresh, reload and post-cancel responses
					// replace the whole collection.
					if(!isViewRefreshed)
					{
						tourDetailModels.addAll(reModel.getTourList());
					}
					else
					{
						tourDetailModels.clear();
						tourDetailModels.addAll(reModel.getTourList());

					}

				}
				setAdapter();
				// Example: after a load-more with start 10, row 10 is selected; after a refresh,
				// row 0 is selected.
				setListPosition(start);
				loadMore=true;
			}
		}

	}

	/**
	 * Callback the adapter uses to ask for a trip cancel by row index.
	 */
	public interface CancelTripDelegate
	{
		public void cancelTripDelegate(int Position);
	}

	private class TripCancelDelegate implements CancelTripDelegate
	{

		@Override
		public void cancelTripDelegate(int Position)
		{
			// The position indexes `passengerBookingHistoryList`, the same list the adapter was
			// given, to get the tour id to cancel.
			cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancelTripPassengerApiTask(
					passengerBookingHistoryList.get(Position).getTourId(), 
					getActivity(),new CancelTripApiCallResult(Position) );
			cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
		}
	}

	/**
	 * Keeps the row position from the cancel request so the response can look up that row's user
	 * trip id.
	 */
	private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate
	{
		int Position;

		public CancelTripApiCallResult(int Position)
		{
			this.Position=Position;
		}

		@Override
		public void apiCallResult(String response)
		{
			MessageModel msgModel = responseParser.getSuccessModel(response);
			if(msgModel!=null && (msgModel==null || msgModel.getType()!=null))
			{	
				// Only a "SUCCESS" type (any case) acts; any other type leaves the list and screen
				// as they are.
				if(msgModel.getType()!= null && msgModel.getType().equalsIgnoreCase("SUCCESS"))
				{
					HashMap<String, String> bookingInfo = new HashMap<String, String>();
					bookingInfo.put("trip_id", passengerBookingHistoryList.get(Position).getUserTourId());
					bookingInfo.put("passenger_name", appPreferenceManager.getFirstName()+" "+appPreferenceManager.getLastName());

					// The current-booking broadcast is skipped when the server message contains
					// "sorry" or "Sorry"; the message dialog below is shown in both cases.
					if(!responseParser.getMessage(msgModel).contains("sorry") && !responseParser.getMessage(msgModel).contains("Sorry"))
					{
						Intent intent = new Intent();
						intent.setAction("com.mitatra.passenger.PassengerCurrentBookingBrodcast");
						DriverLocationModel bookingModel = new DriverLocationModel();
						// The booking model carries -1 for every coordinate and only the status
						// "cancelled by passenger". It is serialized with Gson under
						// `PASSENGER_CURRENT_BOOKING_JSON`.
						bookingModel.setLatitude(-1.0);
						bookingModel.setLongitude(-1.0);
						bookingModel.setSlatitude(-1.0);
						bookingModel.setSlongitude(-1.0);
						bookingModel.setStatus("cancelled by passenger");
						intent.putExtra("PASSENGER_CURRENT_BOOKING_JSON" ,new Gson().toJson(bookingModel));
						getActivity().sendBroadcast(intent);
						// The same intent is sent twice: once as a plain broadcast and once
						// through `DeviceUtils.sendOreoBroadcast`.
						DeviceUtils.sendOreoBroadcast(getActivity(), intent);

					}
					showDialog(responseParser.getMessage(msgModel),"",true);

					// After a successful cancel the history reloads from offset 0 and replaces the
					// rows, so the cancelled trip's new status shows.
					isViewRefreshed=true;
					start=0;
					callBookingHistoryTask(true);
				}
			}
		}
	}
}
