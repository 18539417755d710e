/*
 * Binds place predictions to the shared location-row layout and hides its icon and second address
 * line, so each row shows only the prediction's description.
 */
package com.mitatra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mitatra.R;
import com.mitatra.model.GooglePlaceModel;

import java.util.ArrayList;

/**
 * Place predictions of the place autocomplete web service: one row per place description.
 */
public class GooglePlaceListAdapter extends ArrayAdapter<GooglePlaceModel> {

    public GooglePlaceListAdapter(Context context, ArrayList<GooglePlaceModel> googlePlaceModels) {
        super(context, R.layout.item_select_location_list, R.id.txt_location_name, googlePlaceModels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base call inflates or reuses the row and first writes the item's toString into
        // txt_location_name, which the description then replaces.
        View row = super.getView(position, convertView, parent);
        // Both views are hidden on every call, since a reused row comes from the same layout.
        row.findViewById(R.id.img_home).setVisibility(View.GONE);
        row.findViewById(R.id.txt_address).setVisibility(View.GONE);
        ((TextView) row.findViewById(R.id.txt_location_name)).setText(getItem(position).getDescription());
        return row;
    }
}
