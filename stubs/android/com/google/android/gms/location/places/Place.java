// Stand-in for Google Play services (a program on the phone), not available here: details of one place.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

/** Built from the "result" of the place details web service. */
public class Place {
    private final CharSequence name;
    private final CharSequence address;
    private final LatLng latLng;

    Place(JSONObject result) {
        name = result.optString("name");
        address = result.optString("formatted_address");
        JSONObject location = result.optJSONObject("geometry").optJSONObject("location");
        latLng = new LatLng(location.optDouble("lat"), location.optDouble("lng"));
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
