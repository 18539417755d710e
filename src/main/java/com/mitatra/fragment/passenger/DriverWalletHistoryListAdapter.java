/*
 * Fills a list with driver top-up history rows, each showing creation time, transaction status and
 * amount prefixed by the currency symbol from the app settings. Row views are recycled through a
 * view holder kept in each view's tag. The preference manager is created when a row is first
 * inflated. Because recycled views always come from an earlier inflation, it is set before it is
 * used.
 */
package com.mitatra.fragment.passenger;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.model.DriverTopUpHistoryModel;
import com.mitatra.utils.AppPreferenceManager;
import com.mitatra.utils.CommonUtils;
import com.mitatra.utils.DateUtils;

import java.util.List;

/**
 * WalletHistory List Adapter class
 */

public class DriverWalletHistoryListAdapter extends BaseAdapter {
    private AppPreferenceManager appPreferenceManager;
    private Activity activity;
    private LayoutInflater inflater;
    private List<DriverTopUpHistoryModel> passengerBookingHistoryList;

    public DriverWalletHistoryListAdapter(Activity activity,
                                          List<DriverTopUpHistoryModel> passengerBookingHistoryList) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.passengerBookingHistoryList = passengerBookingHistoryList;
    }

    @Override
    public int getCount() {
        return passengerBookingHistoryList.size();
    }

    @Override
    public Object getItem(int index) {
        return passengerBookingHistoryList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A fresh holder is built on each call but is replaced by the tagged one when a view is
        // reused.
        ViewHolder viewHolder = new ViewHolder();
        if (view == null) {
            view = inflater.inflate(R.layout.item_wallet_history, null);
            viewHolder.txtDate = (TextView) view.findViewById(R.id.txt_date);
            viewHolder.txtStatus = (TextView) view.findViewById(R.id.txt_status);
            viewHolder.txtAmount = (TextView) view.findViewById(R.id.txt_amount);
            appPreferenceManager = new AppPreferenceManager(activity);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Null, empty or literal "null" timestamps show "----". Any other value must parse as a
        // long and is formatted as month/day/year with 12-hour time and an AM/PM marker;
        // non-numeric text throws.
        viewHolder.txtDate.setText((passengerBookingHistoryList.get(position)
                .getCreatedAt() == null
                || passengerBookingHistoryList.get(position).getCreatedAt().equals("")
                || passengerBookingHistoryList.get(position).getCreatedAt().equals("null")) ? "----" : DateUtils.getInstance()
                .getDateFromLong(
                        Long.valueOf(passengerBookingHistoryList.get(position)
                                .getCreatedAt()), "MM/dd/yyyy, hh:mm aa"));
        viewHolder.txtAmount.setText(CommonUtils.getSettingsApiModel(appPreferenceManager.getAppSettingsData()).getCurrencySymbol().trim()
                + " " + passengerBookingHistoryList.get(position).getAmount());
        // Concatenating with an empty string makes a null status display as the text "null"
        // instead of failing.
        viewHolder.txtStatus.setText(""
                + passengerBookingHistoryList.get(position).getTransactionStatus());
        return view;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        TextView txtDate, txtStatus, txtAmount;
    }
}
