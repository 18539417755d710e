/*
 * Binds favourite locations to the shared location-row layout. For each row, the address type
 * picks the icon and the title: fixed home and office labels for the two known types, and the
 * user's nickname for any other. The saved address goes on the second line.
 */
package com.mitatra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.model.FavouriteLocationModel;

import java.util.ArrayList;

/**
 * The passenger's favourite locations: home (address type "1"), office ("2") or a place saved
 * under its nickname, each over its address.
 */
public class LocationListAdapter extends ArrayAdapter<FavouriteLocationModel> {

    public LocationListAdapter(Context context, ArrayList<FavouriteLocationModel> favouriteLocationModels) {
        super(context, R.layout.item_select_location_list, R.id.txt_location_name, favouriteLocationModels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base call inflates or reuses the row and writes the item's toString into the title,
        // which each branch below then replaces.
        View row = super.getView(position, convertView, parent);
        FavouriteLocationModel item = getItem(position);
        ImageView imgHome = (ImageView) row.findViewById(R.id.img_home);
        TextView txtLocationName = (TextView) row.findViewById(R.id.txt_location_name);
        // With the constant on the left, a null address type does not throw; it falls through to
        // the nickname branch, as any unknown value does.
        if ("1".equals(item.getAddressType())) {
            imgHome.setImageResource(R.drawable.icon_home);
            txtLocationName.setText(getContext().getString(R.string.home));
        } else if ("2".equals(item.getAddressType())) {
            imgHome.setImageResource(R.drawable.icon_office);
            txtLocationName.setText(getContext().getString(R.string.office));
        } else {
            imgHome.setImageResource(R.drawable.icon_fav_location_filled);
            txtLocationName.setText(item.getFavouriteNickname());
        }
        ((TextView) row.findViewById(R.id.txt_address)).setText(item.getFavouriteAddress());
        return row;
    }
}
