package com.mitatra.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Google Directions answer into one list of points per route. Each point is a map with
 * "lat" and "lng" as text, taken from the encoded polyline of every step of every leg.
 */
public class DirectionsJSONParser {

    /**
     * Returns the routes found; an answer without routes gives an empty list, one that is not a
     * Directions answer gives null.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        try {
            JSONArray jRoutes = jObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
                JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
                for (int j = 0; j < jLegs.length(); j++) {
                    JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                        path.addAll(decodePolyline(polyline));
                    }
                }
                routes.add(path);
            }
        } catch (JSONException e) {
            Logger.error("Directions parse failed " + e);
            return null;
        }
        return routes;
    }

    /**
     * Decodes Google's encoded polyline format: each coordinate is a zig-zag encoded difference
     * from the previous one in 1e-5 degrees, written in 5-bit groups offset by 63.
     */
    private List<HashMap<String, String>> decodePolyline(String encoded) {
        List<HashMap<String, String>> points = new ArrayList<HashMap<String, String>>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] latResult = decodeValue(encoded, index);
            lat += latResult[0];
            int[] lngResult = decodeValue(encoded, latResult[1]);
            lng += lngResult[0];
            index = lngResult[1];
            HashMap<String, String> point = new HashMap<String, String>();
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            points.add(point);
        }
        return points;
    }

    /**
     * Reads one value starting at index; returns the value and the index after it.
     */
    private int[] decodeValue(String encoded, int index) {
        int result = 0;
        int shift = 0;
        int b;
        do {
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        int value = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return new int[]{value, index};
    }
}
