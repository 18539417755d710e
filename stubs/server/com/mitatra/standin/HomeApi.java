package com.mitatra.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitatra.standin.StandInServer.ApiError;
import com.mitatra.standin.StandInServer.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The stand-in server's home screen services: nearby cars, the passenger's location, pickup and destination checks,
 * device registration, badge count, previous pickups and destinations, car fares. The service area is a circle of
 * seed "serviceArea".radiusKm around the settings' base point; cars are searched within nearbyCarsRadiusKm.
 */
class HomeApi {

    static final String NO_SERVICE = "Sorry, we do not serve this area yet.";
    static final String NO_SERVICE_DESTINATION = "Sorry, we do not serve this destination yet.";
    /** A driver with a tour in one of these states is not free. */
    static final Set<String> BUSY = new HashSet<>(Arrays.asList("new", "accepted", "arrived & waiting", "started"));

    private final StandInServer server;
    private final Store store;

    HomeApi(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("POST", "car-near-by.json", true, this::nearbyCars);
        server.route("PUT", "passenger/update/geolocation.json", true, this::updateLocation);
        server.route("POST", "tours/validate-pickup.json", true, this::validatePickup);
        server.route("POST", "tours/validate-destination.json", true, this::validateDestination);
        server.route("POST", "user/device.json", true, this::registerDevice);
        server.route("GET", "user/badge-count.json", true, this::badgeCount);
        server.route("GET", "previous-booking/source-locations/{x}/{x}.json", true, r -> previousPlaces(r, "source"));
        server.route("GET", "previous-booking/destination-locations/{x}/{x}.json", true, r -> previousPlaces(r, "destination"));
        server.route("GET", "car-fare.json", true, this::carFares);
    }

    /** The free on-duty drivers of the car type near the point, nearest first; outside the area a "no service" message. */
    private Object nearbyCars(Request r) {
        JsonObject body = r.json();
        double[] point = point(body, "sLatitude", "sLongitude", "Pickup location");
        if (!served(point)) {
            return message(NO_SERVICE);
        }
        String carTypeId = Store.text(body, "carTypeId");
        double radius = area().get("nearbyCarsRadiusKm").getAsDouble() * 1000;
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject user : store.users) {
            if ("6".equals(Store.text(user, "userRole")) && user.has("onDuty") && user.get("onDuty").getAsBoolean()
                    && (carTypeId == null || carTypeId.equals(Store.text(user, "carTypeId")))
                    && user.has("latitude") && user.get("latitude").getAsDouble() != -1
                    && GoogleApi.metres(point, position(user)) <= radius && !busy(Store.text(user, "userId"))) {
                near.add(user);
            }
        }
        near.sort(Comparator.comparingDouble(user -> GoogleApi.metres(point, position(user))));
        JsonArray driverList = new JsonArray();
        for (JsonObject user : near) {
            JsonObject car = new JsonObject();
            car.addProperty("carTypeId", Store.text(user, "carTypeId"));
            car.addProperty("latitude", String.valueOf(user.get("latitude").getAsDouble()));
            car.addProperty("longitude", String.valueOf(user.get("longitude").getAsDouble()));
            driverList.add(car);
        }
        JsonObject answer = new JsonObject();
        answer.add("driverList", driverList);
        return answer;
    }

    /** Keeps the passenger's last reported position (sent as decimal text). */
    private Object updateLocation(Request r) {
        JsonObject body = r.json();
        double[] point = point(body, "latitude", "longitude", "Location");
        r.user.addProperty("latitude", point[0]);
        r.user.addProperty("longitude", point[1]);
        return StandInServer.success("Your location is updated.");
    }

    private Object validatePickup(Request r) {
        double[] pickup = point(r.json(), "sLatitude", "sLongitude", "Pickup location");
        return served(pickup) ? StandInServer.success("The pickup location is served.") : message(NO_SERVICE);
    }

    private Object validateDestination(Request r) {
        double[] destination = point(r.json(), "dLatitude", "dLongitude", "Destination");
        return served(destination) ? StandInServer.success("The destination is served.") : message(NO_SERVICE_DESTINATION);
    }

    /** Keeps the device and its push token with the user; a device belongs to the last user who registered it. */
    private Object registerDevice(Request r) {
        JsonObject device = r.json();
        String deviceUid = Store.text(device, "deviceUid");
        if (Store.text(device, "deviceType") == null || deviceUid == null || deviceUid.isEmpty()) {
            throw new ApiError(400, "The device type and id are required.");
        }
        for (JsonObject user : store.users) {
            if (user.has("device") && deviceUid.equals(Store.text(user.getAsJsonObject("device"), "deviceUid"))) {
                user.remove("device");
            }
        }
        r.user.add("device", device);
        return StandInServer.success("Your device is registered.");
    }

    /** The number of the user's notifications that came after the user last saw the list (kept by MenuApi). */
    private Object badgeCount(Request r) {
        JsonObject answer = new JsonObject();
        answer.addProperty("badgeCount", MenuApi.badgeCount(r.user));
        return answer;
    }

    /** The caller's earlier trips, newest first, one per distinct pickup (or destination) address, paged by start/size. */
    private Object previousPlaces(Request r, String end) {
        int start = Integer.parseInt(r.param(0));
        int size = Integer.parseInt(r.param(1));
        String userId = Store.text(r.user, "userId");
        Set<String> seen = new HashSet<>();
        List<JsonObject> places = new ArrayList<>();
        for (int i = store.tours.size() - 1; i >= 0; i--) {
            JsonObject tour = store.tours.get(i);
            String address = Store.text(tour, end + "Address");
            if (userId.equals(Store.text(tour, "passengerId")) && address != null && !address.isEmpty() && seen.add(address)) {
                JsonObject place = new JsonObject();
                for (String field : new String[]{"sourceAddress", "sourceLatitude", "sourceLongitude",
                        "destinationAddress", "destinationLatitude", "destinationLongitude"}) {
                    place.add(field, tour.get(field));
                }
                places.add(place);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(places.size(), start + size); i++) {
            page.add(places.get(i));
        }
        return page;
    }

    /** The fare table of every car type (seed "carFares", shared with TripApi's estimates), in car type order. */
    private Object carFares(Request r) {
        List<JsonObject> tables = new ArrayList<>();
        for (JsonElement table : store.seedArray("carFares")) {
            tables.add(table.getAsJsonObject());
        }
        tables.sort(Comparator.comparingInt(table -> Integer.parseInt(Store.text(table, "carTypeId"))));
        JsonArray answer = new JsonArray();
        for (JsonObject table : tables) {
            answer.add(table);
        }
        return answer;
    }

    private JsonObject area() {
        return store.seed.getAsJsonObject("serviceArea");
    }

    /** Whether the point lies within the service area around the base point. */
    private boolean served(double[] point) {
        double[] base = {store.settings.get("baseLatitude").getAsDouble(), store.settings.get("baseLongitude").getAsDouble()};
        return GoogleApi.metres(base, point) <= area().get("radiusKm").getAsDouble() * 1000;
    }

    private boolean busy(String driverId) {
        for (JsonObject tour : store.tours) {
            if (driverId.equals(Store.text(tour, "driverId")) && BUSY.contains(Store.text(tour, "status"))) {
                return true;
            }
        }
        return false;
    }

    private static double[] position(JsonObject user) {
        return new double[]{user.get("latitude").getAsDouble(), user.get("longitude").getAsDouble()};
    }

    /** The two coordinates (numbers or decimal text) of the body; missing or unreadable ones are an error. */
    private static double[] point(JsonObject body, String latName, String lngName, String what) {
        try {
            double[] point = {body.get(latName).getAsDouble(), body.get(lngName).getAsDouble()};
            if (Math.abs(point[0]) <= 90 && Math.abs(point[1]) <= 180) {
                return point;
            }
        } catch (RuntimeException e) {
            // a missing or non-numeric value: answered below
        }
        throw new ApiError(400, what + " is missing or not a valid position.");
    }

    /** The shape LocationServiceModel reads: a non-empty message means the place is not served. */
    private static JsonObject message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", text);
        return answer;
    }
}
