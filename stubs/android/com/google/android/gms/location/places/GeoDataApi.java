// Stand-in for Google Play services (a program on the phone), not available here: Places queries, asked of the maps web service.
package com.google.android.gms.location.places;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers come from the place autocomplete and place details web services at
 * System property "mitatra.maps.base" (default https://maps.googleapis.com), with the key from the
 * manifest meta-data "com.google.android.geo.API_KEY".
 */
public class GeoDataApi {

    /** Predictions for the query, biased to the bounds and limited to the filter's country when given. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        // Unlike Play services, where GeoDataApi is an interface whose queries go through the Play
        // services app, this stub builds a URL for the maps web service, and the request object
        // fetches it over HTTP with the manifest key.
        StringBuilder url = new StringBuilder("/maps/api/place/autocomplete/json?input=").append(encode(query));
        if (bounds != null) {
            url.append("&locationbias=").append(encode("rectangle:" + bounds.southwest.latitude + ","
                    + bounds.southwest.longitude + "|" + bounds.northeast.latitude + "," + bounds.northeast.longitude));
        }
        if (filter != null && filter.country != null && filter.country.length() > 0) {
            url.append("&components=").append(encode("country:" + filter.country));
        }
        return new PredictionsRequest(client.getContext(), url.toString());
    }

    /** Details of one place, found by its id. */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String placeId) {
        // The Play services method takes any number of place ids as varargs; this stub takes
        // exactly one and asks the details service for that one alone.
        return new PlaceRequest(client.getContext(), "/maps/api/place/details/json?placeid=" + encode(placeId));
    }

    private static class PredictionsRequest extends PendingResult<AutocompletePredictionBuffer> {
        private final Context context;
        private final String path;

        PredictionsRequest(Context context, String path) {
            this.context = context;
            this.path = path;
            start();
        }

        @Override
        protected AutocompletePredictionBuffer compute() {
            List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
            try {
                JSONObject answer = fetch(context, path);
                Status status = status(answer, "ZERO_RESULTS");
                JSONArray list = answer.optJSONArray("predictions");
                for (int i = 0; status.isSuccess() && list != null && i < list.length(); i++) {
                    predictions.add(new AutocompletePrediction(list.getJSONObject(i)));
                }
                return new AutocompletePredictionBuffer(status, predictions);
            } catch (IOException | JSONException e) {
                return failure(new Status(false, e.toString()));
            }
        }

        @Override
        protected AutocompletePredictionBuffer failure(Status status) {
            return new AutocompletePredictionBuffer(status, new ArrayList<AutocompletePrediction>());
        }
    }

    private static class PlaceRequest extends PendingResult<PlaceBuffer> {
        private final Context context;
        private final String path;

        PlaceRequest(Context context, String path) {
            this.context = context;
            this.path = path;
            start();
        }

        @Override
        protected PlaceBuffer compute() {
            List<Place> places = new ArrayList<Place>();
            try {
                JSONObject answer = fetch(context, path);
                Status status = status(answer, null);
                if (status.isSuccess()) {
                    places.add(new Place(answer.getJSONObject("result")));
                }
                return new PlaceBuffer(status, places);
            } catch (IOException | JSONException e) {
                return failure(new Status(false, e.toString()));
            }
        }

        @Override
        protected PlaceBuffer failure(Status status) {
            return new PlaceBuffer(status, new ArrayList<Place>());
        }
    }

    /** Success for "OK" (and for the given empty-answer status); otherwise the service's status and message. */
    private static Status status(JSONObject answer, String emptyStatus) {
        String code = answer.optString("status");
        if ("OK".equals(code) || code.equals(emptyStatus)) {
            return new Status(true, code);
        }
        return new Status(false, code + " " + answer.optString("error_message"));
    }

    /** GETs base + path with the key and parses the JSON answer. */
    private static JSONObject fetch(Context context, String path) throws IOException, JSONException {
        String base = System.getProperty("mitatra.maps.base", "https://maps.googleapis.com");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path + "&key=" + encode(apiKey(context)))
                .openConnection();
        try {
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                    : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; in != null && (n = in.read(chunk)) != -1; ) {
                body.write(chunk, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    private static String apiKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("com.google.android.geo.API_KEY") != null) {
                return info.metaData.getString("com.google.android.geo.API_KEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // No meta-data: the request goes without a key.
        }
        return "";
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
