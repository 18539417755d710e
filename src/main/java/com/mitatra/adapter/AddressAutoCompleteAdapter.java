package com.mitatra.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mitatra.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Suggestions for an address field: the Places autocomplete predictions for the typed text,
 * biased to the given bounds and limited by the given filter (either may be null).
 */
public class AddressAutoCompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    private ArrayList<AutocompletePrediction> resultList = new ArrayList<AutocompletePrediction>();
    private GoogleApiClient googleApiClient;
    private LatLngBounds bounds;
    private AutocompleteFilter placeFilter;

    public AddressAutoCompleteAdapter(Context context, GoogleApiClient googleApiClient, LatLngBounds bounds,
                                      AutocompleteFilter placeFilter) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
        this.googleApiClient = googleApiClient;
        this.bounds = bounds;
        this.placeFilter = placeFilter;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return resultList.get(position);
    }

    /**
     * Each row shows the place's name, with the matched part in bold, over its full address.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        AutocompletePrediction item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getPrimaryText(STYLE_BOLD));
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getFullText(null));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new PredictionFilter();
    }

    /**
     * Asks the Places service for the predictions of the text, waiting up to 60 seconds. Returns
     * null when the client is not connected or the query fails.
     */
    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            Logger.error("Google API client is not connected for autocomplete query.");
            return null;
        }
        Logger.debug("Starting autocomplete query for: " + constraint);
        PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi
                .getAutocompletePredictions(googleApiClient, constraint.toString(), bounds, placeFilter);
        AutocompletePredictionBuffer autocompletePredictions = results.await(60, TimeUnit.SECONDS);
        if (!autocompletePredictions.getStatus().isSuccess()) {
            Logger.error("Error getting autocomplete prediction API call: " + autocompletePredictions.getStatus().toString());
            autocompletePredictions.release();
            return null;
        }
        Logger.debug("Query completed. Received " + autocompletePredictions.getCount() + " predictions.");
        // Copies the predictions out so the buffer can be released.
        return DataBufferUtils.freezeAndClose(autocompletePredictions);
    }

    /**
     * Queries off the main thread and publishes the predictions; no text or no answer empties
     * the list.
     */
    private class PredictionFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<AutocompletePrediction> predictions = null;
            if (constraint != null && constraint.toString().trim().length() > 0) {
                predictions = getAutocomplete(constraint);
            }
            if (predictions == null) {
                predictions = new ArrayList<AutocompletePrediction>();
            }
            results.values = predictions;
            results.count = predictions.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            resultList = (ArrayList<AutocompletePrediction>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        /**
         * A picked suggestion fills the field with its full address.
         */
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            if (resultValue instanceof AutocompletePrediction) {
                return ((AutocompletePrediction) resultValue).getFullText(null);
            }
            return super.convertResultToString(resultValue);
        }
    }
}
