/*
 * Answers the Google Maps web-service calls from the seeded places and straight lines instead of
 * Google's map data: geocode and autocomplete only find seeded places, directions and the distance
 * matrix take only latitude,longitude pairs, and no key parameter is checked, whereas Google
 * requires a key and also accepts addresses.
 */
package com.mitatra.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitatra.standin.StandInServer.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.SynchronousQueue;

/**
 * The Google web services the app calls over HTTP (geocode and reverse geocode, place autocomplete and details,
 * directions, distance matrix), answered in Google's JSON from the seeded named places and straight-line distance.
 */
public class GoogleApi {

    /**
     * Only tests set this: while it is set, a directions call hands it "arrived" and waits for a word back before
     * it answers (a route still on its way while the trip moves on).
     */
    public static volatile SynchronousQueue<String> directionsHeldByTest;

    /** Roads are taken as this many times the straight line, driven at 30 km/h. */
    static final double ROAD_FACTOR = 1.3;
    static final double SPEED_METRES_PER_SECOND = 30000 / 3600.0;
    /** A point farther than this from every named place has no address. */
    static final double ADDRESS_RADIUS_METRES = 50000;
    /** Points a route's line passes through, both ends included. */
    static final int ROUTE_POINTS = 5;

    private final StandInServer server;
    private final Store store;

    GoogleApi(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("GET", "/maps/api/geocode/json", false, this::geocode);
        server.route("GET", "/maps/api/place/autocomplete/json", false, this::autocomplete);
        server.route("GET", "/maps/api/place/details/json", false, this::details);
        server.route("GET", "/maps/api/directions/json", false, this::directions);
        server.route("GET", "/maps/api/distancematrix/json", false, this::distanceMatrix);
    }

    /** latlng: the named places near the point, nearest first; place_id or address: the places they name. */
    private Object geocode(Request r) {
        String latlng = r.query.get("latlng");
        String placeId = text(r, "place_id");
        String address = text(r, "address");
        List<JsonObject> found = new ArrayList<>();
        // Google reverse-geocodes from its own map data; here only seeded places within
        // ADDRESS_RADIUS_METRES come back, so a point far from all of them gives ZERO_RESULTS.
        if (latlng != null) {
            double[] point = point(latlng);
            if (point == null) {
                return status("INVALID_REQUEST", "The latlng parameter is not a latitude,longitude pair.");
            }
            for (JsonObject place : byDistance(places(), point)) {
                if (metres(point, location(place)) <= ADDRESS_RADIUS_METRES) {
                    found.add(place);
                }
            }
        } else if (placeId != null && !placeId.isEmpty()) {
            JsonObject place = placeById(placeId);
            if (place != null) {
                found.add(place);
            }
        } else if (address != null && !address.isEmpty()) {
            found.addAll(matching(words(address)));
        } else {
            return status("INVALID_REQUEST", "Give latlng, place_id or address.");
        }
        JsonArray results = new JsonArray();
        for (JsonObject place : found) {
            // Results carry no address_components or types, which Google's geocoding results
            // include.
            JsonObject result = new JsonObject();
            result.addProperty("place_id", Store.text(place, "placeId"));
            result.addProperty("formatted_address", Store.text(place, "address"));
            result.add("geometry", geometry(place));
            results.add(result);
        }
        JsonObject answer = status(results.size() > 0 ? "OK" : "ZERO_RESULTS", null);
        answer.add("results", results);
        return answer;
    }

    /** The named places whose name or address holds every word of the input, nearest the bias first. */
    private Object autocomplete(Request r) {
        String input = text(r, "input");
        if (input == null || input.isEmpty()) {
            return status("INVALID_REQUEST", "Give the input parameter.");
        }
        List<String> words = words(input);
        List<JsonObject> found = matching(words);
        double[] centre = biasCentre(r.query.get("locationbias"));
        if (centre != null) {
            found = byDistance(found, centre);
        }
        JsonArray predictions = new JsonArray();
        for (JsonObject place : found) {
            String name = Store.text(place, "name");
            String description = name + ", " + Store.text(place, "address");
            JsonObject formatting = new JsonObject();
            formatting.addProperty("main_text", name);
            formatting.add("main_text_matched_substrings", matches(name, words));
            formatting.addProperty("secondary_text", Store.text(place, "address"));
            JsonObject prediction = new JsonObject();
            prediction.addProperty("description", description);
            prediction.addProperty("place_id", Store.text(place, "placeId"));
            prediction.add("matched_substrings", matches(description, words));
            prediction.add("structured_formatting", formatting);
            predictions.add(prediction);
        }
        JsonObject answer = status(predictions.size() > 0 ? "OK" : "ZERO_RESULTS", null);
        answer.add("predictions", predictions);
        return answer;
    }

    /** One named place by its id (placeid, or place_id as the newer form names it). */
    private Object details(Request r) {
        String placeId = text(r, "placeid") != null ? text(r, "placeid") : text(r, "place_id");
        if (placeId == null || placeId.isEmpty()) {
            return status("INVALID_REQUEST", "Give the placeid parameter.");
        }
        JsonObject place = placeById(placeId);
        if (place == null) {
            return status("NOT_FOUND", "No place has this id.");
        }
        JsonObject result = new JsonObject();
        result.addProperty("place_id", placeId);
        result.addProperty("name", Store.text(place, "name"));
        result.addProperty("formatted_address", Store.text(place, "address"));
        result.add("geometry", geometry(place));
        JsonObject answer = status("OK", null);
        answer.add("result", result);
        return answer;
    }

    /** One route of one leg and one step along the straight line from origin to destination. */
    private Object directions(Request r) throws InterruptedException {
        SynchronousQueue<String> held = directionsHeldByTest;
        // Google never holds an answer back; while a test sets this queue, the call blocks until
        // the test offers a word back.
        if (held != null) {
            held.put("arrived");
            while (held.poll() == null) {
                store.wait(20); // lets the other calls have the store meanwhile
            }
        }
        String origin = r.query.get("origin");
        String destination = r.query.get("destination");
        if (origin == null || destination == null || origin.isEmpty() || destination.isEmpty()) {
            return status("INVALID_REQUEST", "Give origin and destination.");
        }
        // Google also geocodes addresses and place_id: origins; here anything but a
        // latitude,longitude pair gives NOT_FOUND.
        double[] from = point(origin);
        double[] to = point(destination);
        if (from == null || to == null) {
            return status("NOT_FOUND", "The origin or destination is not a latitude,longitude pair.");
        }
        // Google follows roads; this line is ROUTE_POINTS evenly spaced points on the straight
        // segment, and the leg lacks the start_address and end_address that Google gives.
        List<double[]> line = new ArrayList<>();
        for (int i = 0; i < ROUTE_POINTS; i++) {
            double share = i / (double) (ROUTE_POINTS - 1);
            line.add(new double[]{from[0] + (to[0] - from[0]) * share, from[1] + (to[1] - from[1]) * share});
        }
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encodePolyline(line));
        JsonObject step = trip(from, to);
        step.add("start_location", latLng(from));
        step.add("end_location", latLng(to));
        step.add("polyline", polyline);
        step.addProperty("travel_mode", "DRIVING");
        JsonArray steps = new JsonArray();
        steps.add(step);
        JsonObject leg = trip(from, to);
        leg.add("start_location", latLng(from));
        leg.add("end_location", latLng(to));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        route.add("overview_polyline", polyline);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject answer = status("OK", null);
        answer.add("routes", routes);
        return answer;
    }

    /** One row per origin, one element per destination ("|" between points). */
    private Object distanceMatrix(Request r) {
        String origins = r.query.get("origins");
        String destinations = r.query.get("destinations");
        if (origins == null || destinations == null || origins.isEmpty() || destinations.isEmpty()) {
            return status("INVALID_REQUEST", "Give origins and destinations.");
        }
        JsonArray rows = new JsonArray();
        for (String origin : origins.split("\\|")) {
            double[] from = point(origin);
            JsonArray elements = new JsonArray();
            for (String destination : destinations.split("\\|")) {
                double[] to = point(destination);
                JsonObject element = from == null || to == null ? new JsonObject() : trip(from, to);
                element.addProperty("status", from == null || to == null ? "NOT_FOUND" : "OK");
                elements.add(element);
            }
            JsonObject row = new JsonObject();
            row.add("elements", elements);
            rows.add(row);
        }
        // Google's answer also has origin_addresses and destination_addresses arrays, which this
        // one lacks; a point that is not a latitude,longitude pair gives a NOT_FOUND element where
        // Google would geocode it.
        JsonObject answer = status("OK", null);
        answer.add("rows", rows);
        return answer;
    }

    /** The distance (metres) and duration (seconds) by road between two points, each with Google's text. */
    static JsonObject trip(double[] from, double[] to) {
        // Google takes the road distance and duration from its data; here the haversine distance
        // is multiplied by 1.3 and driven at a fixed 30 km/h, so a 1000 m straight line becomes
        // 1300 m and 156 s.
        long distance = Math.round(metres(from, to) * ROAD_FACTOR);
        long duration = Math.round(distance / SPEED_METRES_PER_SECOND);
        JsonObject trip = new JsonObject();
        trip.add("distance", valueText(distance, distanceText(distance)));
        trip.add("duration", valueText(duration, durationText(duration)));
        return trip;
    }

    static String distanceText(long metres) {
        if (metres < 1000) {
            return metres + " m";
        }
        return metres < 100000 ? String.format(Locale.US, "%.1f km", metres / 1000.0) : (metres / 1000) + " km";
    }

    static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String text = (minutes % 60) + (minutes % 60 == 1 ? " min" : " mins");
        if (minutes < 60) {
            return text;
        }
        long hours = minutes / 60;
        return hours + (hours == 1 ? " hour" : " hours") + (minutes % 60 == 0 ? "" : " " + text);
    }

    /** Google's encoded polyline: each coordinate's change in 1e-5 degrees, zig-zag, in 5-bit groups plus 63. */
    static String encodePolyline(List<double[]> points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, encoded);
            encodeValue(lng - lastLng, encoded);
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }

    private static void encodeValue(long value, StringBuilder encoded) {
        long rest = value < 0 ? ~(value << 1) : value << 1;
        while (rest >= 0x20) {
            encoded.append((char) ((0x20 | (rest & 0x1f)) + 63));
            rest >>= 5;
        }
        encoded.append((char) (rest + 63));
    }

    /** Great-circle (haversine) distance in metres. */
    static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** "lat,lng" as two numbers, or null when it is not a valid point. */
    static double[] point(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The centre of a "rectangle:south,west|north,east" bias, or null. */
    private static double[] biasCentre(String bias) {
        if (bias == null || !bias.startsWith("rectangle:")) {
            return null;
        }
        String[] corners = bias.substring("rectangle:".length()).split("\\|");
        double[] southWest = corners.length == 2 ? point(corners[0]) : null;
        double[] northEast = corners.length == 2 ? point(corners[1]) : null;
        if (southWest == null || northEast == null) {
            return null;
        }
        return new double[]{(southWest[0] + northEast[0]) / 2, (southWest[1] + northEast[1]) / 2};
    }

    private List<JsonObject> places() {
        List<JsonObject> places = new ArrayList<>();
        for (JsonElement element : store.seedArray("places")) {
            places.add(element.getAsJsonObject());
        }
        return places;
    }

    private JsonObject placeById(String placeId) {
        for (JsonObject place : places()) {
            if (placeId.equals(Store.text(place, "placeId"))) {
                return place;
            }
        }
        return null;
    }

    /** The places whose name or address holds every word (any case). */
    private List<JsonObject> matching(List<String> words) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : places()) {
            String text = (Store.text(place, "name") + ", " + Store.text(place, "address")).toLowerCase(Locale.ROOT);
            boolean all = !words.isEmpty();
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(place);
            }
        }
        return found;
    }

    private static List<JsonObject> byDistance(List<JsonObject> places, double[] point) {
        List<JsonObject> sorted = new ArrayList<>(places);
        sorted.sort(Comparator.comparingDouble(place -> metres(point, location(place))));
        return sorted;
    }

    /** Where each word first occurs in the text, as Google's matched substrings (offset, length). */
    private static JsonArray matches(String text, List<String> words) {
        JsonArray matches = new JsonArray();
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : words) {
            int offset = lower.indexOf(word);
            if (offset >= 0) {
                JsonObject match = new JsonObject();
                match.addProperty("offset", offset);
                match.addProperty("length", word.length());
                matches.add(match);
            }
        }
        return matches;
    }

    /** The lower-case words of a text; punctuation separates them. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /** A text parameter; a '+' in it is a space, as URLEncoder writes one. */
    private static String text(Request r, String name) {
        String value = r.query.get(name);
        return value == null ? null : value.replace('+', ' ').trim();
    }

    private static double[] location(JsonObject place) {
        return new double[]{place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble()};
    }

    private static JsonObject geometry(JsonObject place) {
        JsonObject geometry = new JsonObject();
        geometry.add("location", latLng(location(place)));
        return geometry;
    }

    private static JsonObject latLng(double[] point) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", point[0]);
        location.addProperty("lng", point[1]);
        return location;
    }

    private static JsonObject valueText(long value, String text) {
        JsonObject object = new JsonObject();
        object.addProperty("value", value);
        object.addProperty("text", text);
        return object;
    }

    /** Google's answer status, with its error message when there is one. */
    private static JsonObject status(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        if (message != null) {
            answer.addProperty("error_message", message);
        }
        return answer;
    }
}
