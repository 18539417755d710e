package com.mitatra.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitatra.standin.StandInServer.ApiError;
import com.mitatra.standin.StandInServer.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's history services: booking and job history, upcoming bookings, invoices, favourite drivers and
 * favourite locations. Tours are read from store.tours (TripApi writes them); favourites are kept here.
 */
class HistoryApi {

    /** A favourite driver further than this from the passenger is "Far away". */
    static final double FAR_AWAY_METRES = 10000;
    static final String HOME = "1";
    static final String OFFICE = "2";
    static final String OTHER = "3";

    /** The fields of a tour that its invoice (TripInvoiceModel) carries as they are stored. */
    private static final String[] INVOICE_FIELDS = {"tourId", "userTourId", "status", "carTypeId", "sourceAddress",
            "sourceLatitude", "sourceLongitude", "destinationAddress", "destinationLatitude", "destinationLongitude",
            "driverId", "firstName", "dPhotoUrl", "pPhotoUrl", "pFirstName", "pLastName", "otherPersonRide",
            "otherPersonName", "distance", "duration", "waitingTime", "freeDistance", "initialFare", "bookingFees",
            "distanceFare", "timeFare", "arrivedWaitingTimeFare", "minimumFare", "promoDiscount", "surgePriceApplied",
            "surgeRate", "surgeFare", "totalTaxAmount", "fine", "subTotal", "total", "usedCredits", "finalAmountCollected",
            "driverAmount", "card", "paymentPaid", "paymentStatus", "rental", "outstation", "rentalHours",
            "rentalKilometer", "rentalCharges", "rentalAdditionalKilometerCharges", "rentalAdditionalMinuteCharges"};

    private final StandInServer server;
    private final Store store;
    /** Each passenger's favourite drivers (user ids), in the order marked. */
    private final Map<String, List<String>> favouriteDrivers = new HashMap<>();
    /** Every favourite location as LocationDetailModel names it, with its owner under "userId". */
    private final List<JsonObject> favouriteLocations = new ArrayList<>();

    HistoryApi(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** Adds the users seeded under "history" (an operator, and a driver away from the other seeded places). */
    private void addSeededUsers() {
        JsonObject seeded = store.seed.getAsJsonObject("history");
        if (seeded == null) {
            return;
        }
        for (JsonElement element : seeded.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject().deepCopy();
            String password = user.remove("password").getAsString();
            store.addUser(user, password);
        }
    }

    void register() {
        addSeededUsers();
        server.route("GET", "tours/{x}/10.json", true, this::history);
        server.route("GET", "tours/{x}/{x}/10.json", true, this::operatorHistory);
        server.route("GET", "ride-later/booking-list/status/{x}/10.json", true, this::upcomingBookings);
        server.route("GET", "invoice/{x}.json", true, this::invoice);
        server.route("POST", "favourite-driver/{x}.json", true, this::markDriver);
        server.route("DELETE", "favourite-driver/{x}.json", true, this::unmarkDriver);
        server.route("GET", "favourite-driver/{x}/10.json", true, this::favouriteDriverList);
        server.route("POST", "favourite-locations.json", true, this::addLocation);
        server.route("GET", "favourite-locations/{x}/10.json", true, r -> page(locationsOf(r), offset(r.param(0)), 10));
        server.route("DELETE", "favourite-locations/{x}.json", true, this::deleteLocation);
        server.route("GET", "favourite-locations/v2/{x}/{x}.json", true,
                r -> page(locationsOf(r), offset(r.param(0)), offset(r.param(1))));
        server.route("POST", "favourite-locations/v2/add.json", true, this::addLocationV2);
        server.route("DELETE", "favourite-locations/v2/{x}.json", true, this::deleteLocation);
        server.route("GET", "favourite-locations/v2/previous-locations/{x}/{x}.json", true, this::previousLocations);
    }

    // ---- history ----

    /** A page of 10 of the caller's tours, newest first: a driver's jobs, or a passenger's bookings (upcoming ones apart). */
    private Object history(Request r) {
        boolean driver = "6".equals(Store.text(r.user, "userRole"));
        String userId = Store.text(r.user, "userId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject tour : newestFirst()) {
            if (userId.equals(Store.text(tour, driver ? "driverId" : "passengerId")) && !isUpcoming(tour)) {
                rows.add(historyRow(tour, r.user));
            }
        }
        return tourList(rows, offset(r.param(0)));
    }

    /** An operator's or business owner's bookings for customers, the customer shown as the passenger. */
    private Object operatorHistory(Request r) {
        String role = Store.text(r.user, "userRole");
        if (!"operator".equals(r.param(0)) || !("operator".equalsIgnoreCase(role) || "business owner".equalsIgnoreCase(role))) {
            throw new ApiError(400, "There is no " + r.param(0) + " history for this account.");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject tour : newestFirst()) {
            if (Store.text(r.user, "userId").equals(Store.text(tour, "passengerId"))) {
                JsonObject row = historyRow(tour, r.user);
                if (bool(tour, "otherPersonRide")) {
                    row.add("pFirstName", tour.get("otherPersonName"));
                    row.add("pEmail", tour.get("otherPersonEmail"));
                    row.addProperty("pPhone", text(tour, "otherPersonPhoneNumberCode") + text(tour, "otherPersonPhoneNumber"));
                }
                rows.add(row);
            }
        }
        return tourList(rows, offset(r.param(1)));
    }

    /** The ride-later bookings still to come, soonest first: a passenger's bookings, or a driver's upcoming jobs. */
    private Object upcomingBookings(Request r) {
        boolean driver = "6".equals(Store.text(r.user, "userRole"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject tour : store.tours) {
            if (Store.text(r.user, "userId").equals(Store.text(tour, driver ? "driverId" : "passengerId")) && isUpcoming(tour)) {
                rows.add(historyRow(tour, r.user));
            }
        }
        rows.sort(Comparator.comparingDouble(row -> num(row, "rideLaterPickupTime")));
        return tourList(rows, offset(r.param(0)));
    }

    /** A ride-later booking whose driver has not started it yet (statuses "rl-..."). */
    static boolean isUpcoming(JsonObject tour) {
        return text(tour, "status").startsWith("rl-");
    }

    private List<JsonObject> newestFirst() {
        List<JsonObject> tours = new ArrayList<>(store.tours);
        tours.sort(Comparator.comparingLong((JsonObject tour) -> Long.parseLong(text(tour, "dateTime"))).reversed());
        return tours;
    }

    /** The row of a tour as the viewer sees it (TripApi.tourDetail); a booking not yet ended totals its estimate. */
    private JsonObject historyRow(JsonObject tour, JsonObject viewer) {
        JsonObject row = TripApi.tourDetail(store, tour, viewer);
        if (!row.has("total")) {
            row.add("total", tour.get("charges"));
        }
        return row;
    }

    private static JsonObject tourList(List<JsonObject> rows, int start) {
        JsonObject answer = new JsonObject();
        answer.add("tourList", page(rows, start, 10));
        return answer;
    }

    // ---- invoice ----

    /**
     * The invoice of a tour of the caller's (passenger, driver or booking operator) once one is made: the fare lines
     * stored at the end of the trip (or the cancellation fine), with the caller's favourites marked.
     */
    private Object invoice(Request r) {
        JsonObject tour = TripApi.tour(store, r.param(0));
        String userId = Store.text(r.user, "userId");
        if (tour == null || !(userId.equals(Store.text(tour, "passengerId")) || userId.equals(Store.text(tour, "driverId")))) {
            throw new ApiError(404, "No such trip.");
        }
        if (!bool(tour, "invoice")) {
            throw new ApiError(400, "No invoice has been generated for this trip.");
        }
        JsonObject invoice = copy(tour, INVOICE_FIELDS);
        invoice.addProperty("dateTime", Long.parseLong(text(tour, "dateTime")));
        invoice.addProperty("staticMapImgUrl", "");
        List<String> drivers = favouriteDrivers.get(userId);
        invoice.addProperty("favouriteDriver", drivers != null && drivers.contains(Store.text(tour, "driverId")));
        JsonObject pickup = favouriteAt(userId, num(tour, "sourceLatitude"), num(tour, "sourceLongitude"));
        JsonObject destination = favouriteAt(userId, num(tour, "destinationLatitude"), num(tour, "destinationLongitude"));
        if (pickup != null) {
            invoice.add("pickupFavouriteLocationsModel", pickup);
        }
        if (destination != null) {
            invoice.add("destinationFavouriteLocationsModel", destination);
        }
        return invoice;
    }

    // ---- favourite drivers ----

    private Object markDriver(Request r) {
        JsonObject driver = driver(r.param(0));
        List<String> drivers = favouriteDrivers.computeIfAbsent(Store.text(r.user, "userId"), k -> new ArrayList<>());
        if (drivers.contains(Store.text(driver, "userId"))) {
            return businessError("This driver is already one of your favourites.");
        }
        drivers.add(Store.text(driver, "userId"));
        return StandInServer.success("The driver is now one of your favourites.");
    }

    private Object unmarkDriver(Request r) {
        JsonObject driver = driver(r.param(0));
        List<String> drivers = favouriteDrivers.get(Store.text(r.user, "userId"));
        if (drivers == null || !drivers.remove(Store.text(driver, "userId"))) {
            return businessError("This driver is not one of your favourites.");
        }
        return StandInServer.success("The driver is no longer one of your favourites.");
    }

    private JsonObject driver(String driverId) {
        JsonObject driver = store.userById(driverId);
        if (driver == null || !"6".equals(Store.text(driver, "userRole"))) {
            throw new ApiError(404, "No such driver.");
        }
        return driver;
    }

    /** A page of the caller's favourite drivers, each with the status word the list shows. */
    private Object favouriteDriverList(Request r) {
        List<JsonObject> rows = new ArrayList<>();
        double[] passenger = {parse(r.query.get("latitude")), parse(r.query.get("longitude"))};
        List<String> drivers = favouriteDrivers.get(Store.text(r.user, "userId"));
        for (String driverId : drivers == null ? Collections.<String>emptyList() : drivers) {
            JsonObject driver = store.userById(driverId);
            JsonObject row = new JsonObject();
            row.addProperty("driverId", driverId);
            row.addProperty("driverName", text(driver, "firstName") + " " + text(driver, "lastName"));
            row.addProperty("carType", text(driver, "modelName"));
            row.add("photoUrl", driver.get("photoUrl"));
            row.addProperty("rating", driver.has("rating") ? driver.get("rating").getAsFloat() : 0);
            row.addProperty("status", driverStatus(driver, passenger));
            rows.add(row);
        }
        return page(rows, offset(r.param(0)), 10);
    }

    /**
     * Offline when off duty, Busy on a trip, Far away beyond FAR_AWAY_METRES from the passenger (when the passenger's
     * position is known, i.e. not 0,0), else Available.
     */
    String driverStatus(JsonObject driver, double[] passenger) {
        if (!bool(driver, "onDuty")) {
            return "Offline";
        }
        for (JsonObject tour : store.tours) {
            String status = text(tour, "status");
            if (Store.text(driver, "userId").equals(Store.text(tour, "driverId"))
                    && ("accepted".equals(status) || "arrived & waiting".equals(status) || "started".equals(status))) {
                return "Busy";
            }
        }
        boolean known = passenger[0] != 0 || passenger[1] != 0;
        if (known && driver.has("latitude")
                && GoogleApi.metres(passenger, new double[]{num(driver, "latitude"), num(driver, "longitude")}) > FAR_AWAY_METRES) {
            return "Far away";
        }
        return "Available";
    }

    // ---- favourite locations ----

    /** Saves a trip's pickup or destination (the invoice's and booking screens' stars) under a nickname. */
    private Object addLocation(Request r) {
        JsonObject body = r.json();
        String nickname = text(body, "favouriteNickname").trim();
        if (nickname.isEmpty()) {
            return businessError("Please enter a nickname.");
        }
        JsonObject location = saveLocation(r.user, OTHER, nickname, body);
        if (location == null) {
            return businessError("This place is already one of your favourite locations.");
        }
        JsonObject answer = new JsonObject();
        answer.add("favouriteLocationsId", location.get("favouriteLocationsId"));
        answer.addProperty("message", "Location added to your favourites.");
        return answer;
    }

    /** Saves a place as home (1), office (2) or other (3); a new home or office replaces the old one. */
    private Object addLocationV2(Request r) {
        JsonObject body = r.json();
        String type = text(body, "addressType");
        if (!HOME.equals(type) && !OFFICE.equals(type) && !OTHER.equals(type)) {
            return businessError("Choose home, office or other.");
        }
        if (!HOME.equals(type) && !OFFICE.equals(type) && text(body, "favouriteNickname").trim().isEmpty()) {
            return businessError("Please enter a nickname.");
        }
        if (saveLocation(r.user, type, text(body, "favouriteNickname").trim(), body) == null) {
            return businessError("This place is already one of your favourite locations.");
        }
        return StandInServer.success(HOME.equals(type) ? "Home location saved."
                : OFFICE.equals(type) ? "Office location saved." : "Location added to your favourites.");
    }

    /** Stores the place; null when an "other" favourite of the user is already there. */
    private JsonObject saveLocation(JsonObject user, String type, String nickname, JsonObject body) {
        String userId = Store.text(user, "userId");
        double latitude = num(body, "favouriteLatitude");
        double longitude = num(body, "favouriteLongitude");
        if (text(body, "favouriteAddress").trim().isEmpty() || (latitude == 0 && longitude == 0)) {
            throw new ApiError(400, "The place has no address or position.");
        }
        for (JsonObject saved : new ArrayList<>(favouriteLocations)) {
            if (userId.equals(text(saved, "userId"))) {
                if (!OTHER.equals(type) && type.equals(text(saved, "addressType"))) {
                    favouriteLocations.remove(saved);
                } else if (OTHER.equals(type) && OTHER.equals(text(saved, "addressType")) && samePlace(saved, latitude, longitude)) {
                    return null;
                }
            }
        }
        JsonObject location = new JsonObject();
        location.addProperty("userId", userId);
        location.addProperty("favouriteLocationsId", store.nextId());
        location.addProperty("addressType", type);
        location.addProperty("favouriteNickname", nickname);
        location.addProperty("favouriteAddress", text(body, "favouriteAddress").trim());
        location.addProperty("favouriteLatitude", latitude);
        location.addProperty("favouriteLongitude", longitude);
        location.addProperty("favouritePlaceId", text(body, "favouritePlaceId"));
        favouriteLocations.add(location);
        return location;
    }

    private Object deleteLocation(Request r) {
        for (JsonObject saved : favouriteLocations) {
            if (r.param(0).equals(text(saved, "favouriteLocationsId")) && Store.text(r.user, "userId").equals(text(saved, "userId"))) {
                favouriteLocations.remove(saved);
                return StandInServer.success("Location removed from your favourites.");
            }
        }
        return businessError("This location is not one of your favourites.");
    }

    /** The caller's favourites matching ?searchText= (nickname or address), home and office first. */
    private List<JsonObject> locationsOf(Request r) {
        String search = r.query.getOrDefault("searchText", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject saved : favouriteLocations) {
            if (Store.text(r.user, "userId").equals(text(saved, "userId"))
                    && (text(saved, "favouriteNickname") + " " + text(saved, "favouriteAddress")).toLowerCase(Locale.ROOT).contains(search)) {
                JsonObject row = saved.deepCopy();
                row.remove("userId");
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing(row -> text(row, "addressType")));
        return rows;
    }

    /**
     * The caller's favourites, then the other places of their past trips (pickups and destinations, newest first,
     * each address once) as "other" entries whose id is the tour id with "-p" or "-d".
     */
    private Object previousLocations(Request r) {
        List<JsonObject> rows = locationsOf(r);
        Set<String> addresses = new LinkedHashSet<>();
        for (JsonObject row : rows) {
            addresses.add(text(row, "favouriteAddress"));
        }
        String search = r.query.getOrDefault("searchText", "").trim().toLowerCase(Locale.ROOT);
        for (JsonObject tour : newestFirst()) {
            if (Store.text(r.user, "userId").equals(Store.text(tour, "passengerId"))) {
                addPlace(rows, addresses, tour, "destination", "-d", search);
                addPlace(rows, addresses, tour, "source", "-p", search);
            }
        }
        return page(rows, offset(r.param(0)), offset(r.param(1)));
    }

    private static void addPlace(List<JsonObject> rows, Set<String> addresses, JsonObject tour, String end, String suffix, String search) {
        String address = text(tour, end + "Address");
        if (address.isEmpty() || !address.toLowerCase(Locale.ROOT).contains(search) || !addresses.add(address)) {
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("favouriteLocationsId", text(tour, "tourId") + suffix);
        row.addProperty("addressType", OTHER);
        row.addProperty("favouriteNickname", address.split(",")[0]);
        row.addProperty("favouriteAddress", address);
        row.addProperty("favouriteLatitude", num(tour, end + "Latitude"));
        row.addProperty("favouriteLongitude", num(tour, end + "Longitude"));
        row.addProperty("favouritePlaceId", "");
        rows.add(row);
    }

    /** The user's favourite at this point, as the invoice shows it, or null. */
    private JsonObject favouriteAt(String userId, double latitude, double longitude) {
        for (JsonObject saved : favouriteLocations) {
            if (userId.equals(text(saved, "userId")) && samePlace(saved, latitude, longitude)) {
                JsonObject model = saved.deepCopy();
                model.remove("userId");
                return model;
            }
        }
        return null;
    }

    /** Within about a metre. */
    private static boolean samePlace(JsonObject saved, double latitude, double longitude) {
        return Math.abs(num(saved, "favouriteLatitude") - latitude) < 1e-5 && Math.abs(num(saved, "favouriteLongitude") - longitude) < 1e-5;
    }

    // ---- helpers ----

    /** Rows start..start+size-1 of the list. */
    static JsonArray page(List<JsonObject> rows, int start, int size) {
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(rows.size(), start + size); i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    private static int offset(String text) {
        try {
            int value = Integer.parseInt(text);
            if (value >= 0) {
                return value;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new ApiError(400, "Not a page number: " + text);
    }

    /** A business error as the app's screens test for it (type "ERROR-BUSSINESS"). */
    private static StandInServer.Response businessError(String message) {
        JsonObject error = StandInServer.error(400, message);
        error.addProperty("type", "ERROR-BUSSINESS");
        return StandInServer.json(400, error);
    }

    private static JsonObject copy(JsonObject from, String[] fields) {
        JsonObject to = new JsonObject();
        for (String field : fields) {
            if (from.has(field)) {
                to.add(field, from.get(field));
            }
        }
        return to;
    }

    /** The text of a field, "" when absent or null. */
    static String text(JsonObject object, String name) {
        String value = object == null ? null : Store.text(object, name);
        return value == null ? "" : value;
    }

    private static double num(JsonObject object, String name) {
        return parse(text(object, name));
    }

    private static double parse(String text) {
        try {
            return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean bool(JsonObject object, String name) {
        return Boolean.parseBoolean(text(object, name));
    }
}
