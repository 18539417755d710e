package com.mitatra.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.model.PreviousDestinationList;

import java.util.ArrayList;

/**
 * Earlier trips on the destination screen: each row shows the trip's destination over the
 * pickup it started from.
 */
public class DestinationListAdapter extends ArrayAdapter<PreviousDestinationList> {

    public DestinationListAdapter(Context context, ArrayList<PreviousDestinationList> previousDestinationLists) {
        super(context, R.layout.item_select_location_list, R.id.txt_location_name, previousDestinationLists);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        PreviousDestinationList item = getItem(position);
        row.findViewById(R.id.img_home).setVisibility(View.GONE);
        ((TextView) row.findViewById(R.id.txt_location_name)).setText(item.getDestinationAddress());
        TextView txtAddress = (TextView) row.findViewById(R.id.txt_address);
        // The pickup line is left out when the trip has no pickup address.
        if (TextUtils.isEmpty(item.getSourceAddress())) {
            txtAddress.setVisibility(View.GONE);
        } else {
            txtAddress.setVisibility(View.VISIBLE);
            txtAddress.setText(getContext().getString(R.string.from_address, item.getSourceAddress()));
        }
        return row;
    }
}
