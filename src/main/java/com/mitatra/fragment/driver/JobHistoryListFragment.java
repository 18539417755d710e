/*
 * Shows the driver's job history as a pull-to-refresh list loaded page by page, with start holding
 * the offset sent for the next page and tourDetailModels collecting the rows. Each response with
 * rows builds a new adapter over tourDetailModels, so driverJobHistoryList, which clicks and row
 * actions index into, refers to the same list after every load. Pull-to-refresh,
 * resetListAndCallHistoryApi and a finished row action restart from offset 0. Scrolling to the
 * last row fetches the next page only while the previous page held at least ten rows. Tapping a
 * row opens current jobs for active trips, an invoice screen for finished ones, or a dialog when
 * no invoice exists.
 */
package com.mitatra.fragment.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mitatra.R;
import com.mitatra.adapter.JobHistoryListAdapter;
import com.mitatra.app.SlidingFragmentActivity;
import com.mitatra.delegate.CommunicationInterface;
import com.mitatra.dialogs.CommonInfoDialog;
import com.mitatra.driver.DriverMenuActivity;
import com.mitatra.driver.JobHistoryInvoiceActivity;
import com.mitatra.model.MessageModel;
import com.mitatra.model.TourDetailModel;
import com.mitatra.model.TourResponseModel;
import com.mitatra.networking.ApiCallAsyncTask;
import com.mitatra.networking.ApiCallAsyncTaskDelegate;
import com.mitatra.networking.AsyncTaskForRequest;
import com.mitatra.ui.AbstractFragment;
import com.mitatra.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class JobHistoryListFragment extends AbstractFragment {
    private Activity activity;

    private PullToRefreshListView lvHistory;
    private RelativeLayout rlHistoryDetails;
    private TextView txtMessage;
    /**
     * Rows gathered across pages. It stays null until onCreateView assigns it, which happens after
     * initView.
     */
    private ArrayList<TourDetailModel> tourDetailModels;
    private ApiCallAsyncTask jobHistoryApiCallAsyncTask;
    private ApiCallAsyncTask cancelTripApiCallAsyncTask;
    private List<TourDetailModel> driverJobHistoryList;

    /**
     * Equals the row count at the time of the last page request, so tourDetailModels.size() -
     * start is the size of the newest page.
     */
    private int start = 0;
    private int listPosition = 0;
    private JobHistoryListAdapter driverJobHistoryAdapter;
    /**
     * When true, the next non-empty response clears tourDetailModels before adding rows; when
     * false it appends.
     */
    private boolean isViewRefreshed;
    /**
     * Stops a second page request while one is pending. A page request or an empty response clears
     * it; a non-empty response or a reset sets it again.
     */
    private boolean loadMore = true;
    /**
     * Picks the scroll target in setListPosition: the top of the list, or the first row of the
     * newly loaded page.
     */
    private boolean isFromPullToRefresh = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = getActivity();

        View view = inflater.inflate(R.layout.fragment_my_history, null);
        initView(view);
        // Assigned after initView, so the setAdapter call inside initView sees null and builds the
        // adapter over an empty list.
        tourDetailModels = new ArrayList<TourDetailModel>();
        return view;
    }

    public void initView(View view) {
        super.initUI(view);
        txtHeader.setText(activity.getResources().getString(R.string.header_my_jobs));
        txtMessage = (TextView) view.findViewById(R.id.txt_msg_history);
        rlHistoryDetails = (RelativeLayout) view.findViewById(R.id.rl_history_details);

        lvHistory = (PullToRefreshListView) view.findViewById(R.id.lv_history_details);
        lvHistory.setOnItemClickListener(new BookingHistoryItemOnClickListener());
        lvHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Starts over at offset 0 with a fresh list. The request passes false, so no
                // progress bar is shown for a pull.
                isViewRefreshed = true;
                tourDetailModels = new ArrayList<TourDetailModel>();
                start = 0;

                callJobHistoryAsyncTask(false);
                isFromPullToRefresh = true;
            }
        });

        lvHistory.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The test holds when firstVisibleItem + visibleItemCount >= totalItemCount, that
                // is, when the last row is on screen. For example, 12 rows with 7 visible from row
                // 5 gives 6 + 7 > 12.
                final int lastItem = firstVisibleItem + 1;

                if (lastItem + visibleItemCount > totalItemCount && tourDetailModels != null && loadMore) {
                    // Asks for more only if the newest page had at least ten rows. With start 10
                    // and 20 rows, the next request uses start 20; with 17 rows (a page of 7),
                    // paging stops.
                    if ((tourDetailModels.size() - start) > 9) {
                        listPosition = lastItem;

                        isViewRefreshed = false;

                        start = tourDetailModels.size();

                        callJobHistoryAsyncTask(true);
                        // Further scroll events cannot request again until a response with rows
                        // sets this back to true.
                        loadMore = false;
                        isFromPullToRefresh = false;
                    }
                }
            }
        });
        driverJobHistoryList = new ArrayList<TourDetailModel>();
        setAdapter();
    }

    private void setAdapter() {
        // The adapter and driverJobHistoryList share tourDetailModels itself. The empty fallback
        // only applies before onCreateView has assigned it.
        driverJobHistoryList = tourDetailModels;

        if (driverJobHistoryList == null) {
            driverJobHistoryList = new ArrayList<TourDetailModel>();
        }
        // The adapter receives both row-action delegates. They hand back row positions that index
        // into driverJobHistoryList.
        driverJobHistoryAdapter = new JobHistoryListAdapter(activity, driverJobHistoryList, new TripCancelDelegate(), new PassUnavailableDelegate());
        lvHistory.setAdapter(driverJobHistoryAdapter);
    }

    private void callJobHistoryAsyncTask(final boolean isProgressBarVisible) {
        // The saved after-time preference goes with every page request, together with the current
        // offset.
        String afterTime = appPreferenceManager.getAfterTime();

        jobHistoryApiCallAsyncTask = AsyncTaskForRequest.getUserHistoryApiTask(activity, start, new JobHistoryApiCallResult(), afterTime);
        jobHistoryApiCallAsyncTask.setProgressBarVisible(isProgressBarVisible);
        jobHistoryApiCallAsyncTask.execute(jobHistoryApiCallAsyncTask);
    }

    private class JobHistoryApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String result) {
            // Ends the pull indicator on every response, including empty or failed ones.
            lvHistory.onRefreshComplete();
            // History loads show no error dialog. The parser gets txtMessage only while the
            // displayed list is empty, and null otherwise.
            responseParser.setToShowErrorDialog(false);
            responseParser.setTxtErrorMsg((driverJobHistoryList.size() > 0) ? null : txtMessage);

            TourResponseModel tourResponseModel = responseParser.getTourResponseModel(result);

            // Rows are taken only from a parsed response whose tour list is non-null and
            // non-empty.
            if (tourResponseModel != null && (tourResponseModel == null || (tourResponseModel.getTourList() != null && tourResponseModel.getTourList().size() != 0))) {
                if (tourDetailModels != null) {
                    // A page load appends. A pull-to-refresh or a row-action reload clears the
                    // list first.
                    if (!isViewRefreshed) {
                        tourDetailModels.addAll(tourResponseModel.getTourList());
                    } else {
                        tourDetailModels.clear();
                        tourDetailModels.addAll(tourResponseModel.getTourList());
                    }
                }

                // Rebuilding the adapter points it and driverJobHistoryList at tourDetailModels,
                // which may be a new list after a refresh or reset.
                setAdapter();
                setListPosition(tourDetailModels.size());
                lvHistory.setVisibility(View.VISIBLE);
                txtMessage.setVisibility(View.GONE);

                // Allows paging again. The scroll listener still requires a full page before it
                // asks.
                loadMore = true;
            } else {
                // An empty or failed response hides the list only when no rows are held, so a
                // failed later page keeps earlier rows on screen. Paging then stays off until a
                // response with rows or a reset.
                if (tourDetailModels == null || tourDetailModels.size() == 0) {
                    lvHistory.setVisibility(View.GONE);
                    txtMessage.setVisibility(View.VISIBLE);
                }
                loadMore = false;
            }
        }
    }

    private void showDialog(String msg, String title, boolean cancelable) {
        CommonInfoDialog commonInfoDialog = new CommonInfoDialog(activity, getActivity().getResources().getString(
                R.string.ok), msg, title, new DialogDelegate());
        commonInfoDialog.show();
        // Cancelable is applied after show. Every caller passes false.
        commonInfoDialog.setCancelable(cancelable);
    }

    /**
     * The dialog's callback is ignored, so closing it has no further effect.
     */
    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String message) {

        }
    }

    public class BookingHistoryItemOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int selectedPosition, long id) {
            // Click positions run one ahead of driverJobHistoryList indices, so position 1 maps to
            // row 0.
            selectedPosition = selectedPosition - 1;

            // Status checks below ignore case. A status matching none of them makes the tap do
            // nothing.
            String driverJobStatus = driverJobHistoryList.get(selectedPosition).getStatus();

            // A trip cancelled by the driver gets the no-invoice dialog without its isInvoice flag
            // being checked.
            if (driverJobStatus.equalsIgnoreCase("cancelled by driver")) {
                showDialog(activity.getResources().getString(R.string.no_invoice_generated), "", false);
            } else {
                //On Inprogress Trip
                if (driverJobStatus.equalsIgnoreCase("inprogress")) {
                    // The four active statuses (inprogress, started, accepted, arrived & waiting)
                    // all replace content_frame with a new CurrentJobsFragment. When the host is
                    // DriverMenuActivity, they also call its loadCurrentJobsFragment.
                    Fragment currentJobsFragment = new CurrentJobsFragment();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, currentJobsFragment).commit();
                    if (getActivity() instanceof DriverMenuActivity)
                        ((DriverMenuActivity) getActivity()).loadCurrentJobsFragment();
                }

                //On Started Trip
                if (driverJobStatus.equalsIgnoreCase("started")) {
                    Fragment currentJobsFragment = new CurrentJobsFragment();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, currentJobsFragment).commit();
                    if (getActivity() instanceof DriverMenuActivity)
                        ((DriverMenuActivity) getActivity()).loadCurrentJobsFragment();
                }

                //On Accepted Trip
                if (driverJobStatus.equalsIgnoreCase("accepted")) {
                    Fragment currentJobsFragment = new CurrentJobsFragment();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, currentJobsFragment).commit();
                    if (getActivity() instanceof DriverMenuActivity)
                        ((DriverMenuActivity) getActivity()).loadCurrentJobsFragment();
                }

                // On Arrived and Waiting
                if (driverJobStatus.equalsIgnoreCase("arrived & waiting")) {
                    Fragment currentJobsFragment = new CurrentJobsFragment();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, currentJobsFragment).commit();
                    if (getActivity() instanceof DriverMenuActivity)
                        ((DriverMenuActivity) getActivity()).loadCurrentJobsFragment();
                }

                // Ended, passenger-cancelled and passenger-unavailable trips open the invoice
                // screen only when the row reports an invoice.
                if (driverJobStatus.equalsIgnoreCase("ended")
                        || driverJobStatus.equalsIgnoreCase("cancelled by passenger")
                        || driverJobStatus.equalsIgnoreCase("passenger unavailable")) {
                    boolean isInvoiceGenerate = driverJobHistoryList.get(selectedPosition).isInvoice();

                    if (isInvoiceGenerate) {
                        // Hands the row's tour ids, date and time, pickup and drop coordinates,
                        // passenger name and status to JobHistoryInvoiceActivity. The cast
                        // requires the host to be a SlidingFragmentActivity.
                        Bundle bundle = new Bundle();
                        bundle.putString("tourId", driverJobHistoryList.get(selectedPosition).getTourId());
                        bundle.putString("userTourId", driverJobHistoryList.get(selectedPosition).getUserTourId());
                        bundle.putString("tripDateTime", driverJobHistoryList.get(selectedPosition).getDateTime());
                        bundle.putDouble("S_LAT", driverJobHistoryList.get(selectedPosition).getSourceLatitude());
                        bundle.putDouble("S_LNG", driverJobHistoryList.get(selectedPosition).getSourceLongitude());
                        bundle.putDouble("D_LAT", driverJobHistoryList.get(selectedPosition).getDestinationLatitude());
                        bundle.putDouble("D_LNG", driverJobHistoryList.get(selectedPosition).getDestinationLongitude());
                        bundle.putString("PASSENGER_FIRST_NAME", driverJobHistoryList.get(selectedPosition).getFirstName());
                        bundle.putString("PASSENGER_LAST_NAME", driverJobHistoryList.get(selectedPosition).getLastName());
                        bundle.putString("trip_status", driverJobStatus);
                        Logger.debug("User trip id" + driverJobHistoryList.get(selectedPosition).getUserTourId());
                        ((SlidingFragmentActivity) getActivity()).goToActivity(activity, JobHistoryInvoiceActivity.class, bundle);
                    } else {
                        // Without an invoice, a passenger-cancelled trip gets its own message. The
                        // other two statuses share the general one.
                        if (driverJobStatus.equalsIgnoreCase("cancelled by passenger")) {
                            showDialog(activity.getResources().getString(R.string.no_invoice_generated_passenger), "", false);
                        } else {
                            showDialog(activity.getResources().getString(R.string.no_invoice_generated), "", false);
                        }
                    }

                }
            }
        }
    }


    /**
     * The adapter calls this with a row index into driverJobHistoryList when the
     * passenger-unavailable action is used on a row.
     */
    public interface PassengerUnavailableDelegate {
        public void passengerUnavailableDelegate(int position);
    }

    private class PassUnavailableDelegate implements PassengerUnavailableDelegate {

        @Override
        public void passengerUnavailableDelegate(int position) {
            // Reads the tour id from the list as it is at tap time. The position travels with the
            // result handler for later lookups.
            ApiCallAsyncTask passengerUnavailableApiCallAsyncTask = AsyncTaskForRequest.getpassengerUnavailableApiTask(driverJobHistoryList.get(position).getTourId(),
                    activity, new PassengerUnavailableApiCallResult(position));

            passengerUnavailableApiCallAsyncTask.execute(passengerUnavailableApiCallAsyncTask);
        }
    }

    private class PassengerUnavailableApiCallResult implements ApiCallAsyncTaskDelegate {
        int position;

        public PassengerUnavailableApiCallResult(int position) {
            this.position = position;
        }

        @Override
        public void apiCallResult(String result) {
            // Unlike history loads, errors from this request are shown as dialogs.
            responseParser.setToShowErrorDialog(true);
            MessageModel messageModel = responseParser.getSuccessModel(result);

            // Acts only on a parsed message whose type is non-null. Only a SUCCESS type changes
            // anything.
            if (messageModel != null && !(messageModel != null && messageModel.getType() == null)) {
                if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                    HashMap<String, String> bundle = new HashMap<String, String>();
                    bundle.put("trip_id", driverJobHistoryList.get(position).getUserTourId());
                    bundle.put("passenger_name", driverJobHistoryList.get(position).getFirstName() + " " + driverJobHistoryList.get(position).getLastName());
                    bundle.put("pickup", driverJobHistoryList.get(position).getSourceAddress());
                    bundle.put("destination", driverJobHistoryList.get(position).getDestinationAddress());
                    // On success, the saved tour id is cleared and the history reloads from offset
                    // 0 with a progress bar. isViewRefreshed makes that response replace the rows.
                    appPreferenceManager.setTourId("");
                    isViewRefreshed = true;
                    start = 0;
                    callJobHistoryAsyncTask(true);
                }
            }
        }
    }

    /**
     * The adapter calls this with a row index into driverJobHistoryList when the driver cancels
     * the trip on a row.
     */
    public interface DriverCancelTripDelegate {
        public void cancelTripDelegate(int position);
    }

    private class TripCancelDelegate implements DriverCancelTripDelegate {

        @Override
        public void cancelTripDelegate(int position) {
            cancelTripApiCallAsyncTask = AsyncTaskForRequest.getCancelTripDriverApiTask(driverJobHistoryList.get(position).getTourId(),
                    activity, new CancelTripApiCallResult(position));

            cancelTripApiCallAsyncTask.execute(cancelTripApiCallAsyncTask);
        }
    }


    private class CancelTripApiCallResult implements ApiCallAsyncTaskDelegate {
        int position;

        public CancelTripApiCallResult(int position) {
            this.position = position;
        }

        @Override
        public void apiCallResult(String result) {
            // Errors from the cancel request are shown as dialogs.
            responseParser.setToShowErrorDialog(true);
            MessageModel messageModel = responseParser.getSuccessModel(result);

            if (messageModel != null && !(messageModel != null && messageModel.getType() == null)) {
                if (messageModel.getType().equalsIgnoreCase("SUCCESS")) {
                    HashMap<String, String> bundle = new HashMap<String, String>();
                    bundle.put("trip_id", driverJobHistoryList.get(position).getUserTourId());
                    bundle.put("passenger_name", driverJobHistoryList.get(position).getFirstName() + " " + driverJobHistoryList.get(position).getLastName());
                    bundle.put("pickup", driverJobHistoryList.get(position).getSourceAddress());
                    bundle.put("destination", driverJobHistoryList.get(position).getDestinationAddress());
                    // Only a SUCCESS type removes the stored job detail for that tour and clears
                    // the saved tour id.
                    TourDetailModel.deleteJobDetail(driverJobHistoryList.get(position).getTourId());
                    appPreferenceManager.setTourId("");
                }

                // Any message with a type, SUCCESS or not, reloads the history from offset 0 and
                // is passed to showSuccessMsg.
                isViewRefreshed = true;
                start = 0;
                callJobHistoryAsyncTask(true);
                responseParser.showSuccessMsg(result);
            }
        }
    }


    /**
     * Pull-to-refresh and the first load scroll to the top. A page load scrolls to the first row
     * of the new page, which starts at the paging offset; for example, 27 rows after 20 selects row 20.
     */
    public void setListPosition(int listSize) {
        if (isFromPullToRefresh)
            lvHistory.getRefreshableView().setSelection(0);
        else
            lvHistory.getRefreshableView().setSelection(start);
    }

    /**
     * Drops all rows and re-enables paging from offset 0. isViewRefreshed is left unchanged, but
     * since the new list is empty, appending gives the same rows as replacing.
     */
    public void resetListAndCallHistoryApi(final boolean isProgressbarVisible) {
        tourDetailModels = new ArrayList<TourDetailModel>();
        start = 0;
        listPosition = 0;
        loadMore = true;

        callJobHistoryAsyncTask(isProgressbarVisible);
    }

}
