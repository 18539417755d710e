package com.mitatra.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitatra.standin.StandInServer.ApiError;
import com.mitatra.standin.StandInServer.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * The stand-in server's driver services: going on and off duty, the earnings dashboard (per day, week or month, from
 * the driver's ended tours), accepting, rejecting and acknowledging ride-later jobs, and the driver's profile.
 * Tours are TripApi's records (see its top comment); the driver is the caller.
 */
class DriverApi {

    /** A driver with a tour in one of these states has a trip under way. */
    static final Set<String> UNDER_WAY = new HashSet<>(Arrays.asList("accepted", "arrived & waiting", "started"));

    private final StandInServer server;
    private final Store store;

    DriverApi(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        // the drivers seeded under "driver" (away from the other seeded places)
        JsonObject seeded = store.seed.getAsJsonObject("driver");
        if (seeded != null) {
            for (JsonElement element : seeded.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject().deepCopy();
                store.addUser(user, user.remove("password").getAsString());
            }
        }
        // the driver menu shows the first name of a user whose full name is known
        for (JsonObject user : store.users) {
            if ("6".equals(Store.text(user, "userRole"))) {
                user.addProperty("fullName", Store.text(user, "firstName") + " " + Store.text(user, "lastName"));
            }
        }
        server.route("PUT", "driver/{x}.json", true, this::duty);
        server.route("GET", "driver/dashboard.json", true, this::dashboard);
        server.route("PUT", "ride-later/driver/accept/{x}.json", true, this::acceptRideLater);
        server.route("PUT", "ride-later/driver/cancel/{x}.json", true, this::cancelRideLater);
        server.route("PUT", "ride-later/driver/acknowledge/{x}.json", true, this::acknowledgeRideLater);
        server.route("PUT", "user/update-driver.json", true, this::updateDriver);
    }

    /** driver/true.json or driver/false.json; a driver can't go off duty with a trip under way. */
    private Object duty(Request r) {
        String value = r.param(0);
        if (!value.equals("true") && !value.equals("false")) {
            throw new ApiError(404, "No such service: driver/" + value + ".json");
        }
        JsonObject driver = driver(r);
        boolean onDuty = Boolean.parseBoolean(value);
        if (!onDuty && tourUnderWay(Store.text(driver, "userId"))) {
            throw new ApiError(400, "You can't go off duty while a trip is under way.");
        }
        driver.addProperty("onDuty", onDuty);
        return StandInServer.success(onDuty ? "You are on duty now." : "You are off duty now.");
    }

    /**
     * The driver's ended tours of the year, summed per DAY, WEEK (from Monday) or MONTH, newest first: the period's
     * start in ms, its trip count, the average of the passengers' ratings and the driver's earnings; offset and
     * length page the rows.
     */
    private Object dashboard(Request r) {
        JsonObject driver = driver(r);
        String type = r.query.getOrDefault("summaryType", "");
        int field = type.equals("DAY") ? Calendar.DAY_OF_MONTH : type.equals("WEEK") ? Calendar.WEEK_OF_YEAR
                : type.equals("MONTH") ? Calendar.MONTH : -1;
        if (field == -1) {
            throw new ApiError(400, "The summary type must be DAY, WEEK or MONTH.");
        }
        // the app sends the year as its spinner shows it, with grouping ("2,025")
        String year = r.query.getOrDefault("year", "").replaceAll("[^0-9]", "");
        if (year.isEmpty()) {
            throw new ApiError(400, "Choose a year.");
        }
        int offset = number(r.query.get("offset"), 0);
        int length = number(r.query.get("length"), 10);
        TreeMap<Long, double[]> periods = new TreeMap<>();
        String driverId = Store.text(driver, "userId");
        for (JsonObject tour : store.tours) {
            if (!driverId.equals(Store.text(tour, "driverId")) || !"ended".equals(Store.text(tour, "status"))) {
                continue;
            }
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(endedTime(tour));
            if (time.get(Calendar.YEAR) != Integer.parseInt(year)) {
                continue;
            }
            // [trips, earnings, rating sum, rated trips]
            double[] sums = periods.computeIfAbsent(periodStart(time, field), k -> new double[4]);
            sums[0]++;
            sums[1] += amount(tour, "driverAmount", amount(tour, "total", 0));
            // the passenger's rating of the trip, -1 while unrated
            if (tour.has("passengerRating") && tour.get("passengerRating").getAsDouble() > 0) {
                sums[2] += tour.get("passengerRating").getAsDouble();
                sums[3]++;
            }
        }
        List<Long> starts = new ArrayList<>(periods.descendingKeySet());
        JsonArray rows = new JsonArray();
        for (int i = offset; i < Math.min(starts.size(), offset + length); i++) {
            double[] sums = periods.get(starts.get(i));
            JsonObject row = new JsonObject();
            row.addProperty("date", starts.get(i));
            row.addProperty("tripCount", (int) sums[0]);
            row.addProperty("avgRating", sums[3] == 0 ? 0 : Math.round(sums[2] / sums[3] * 100) / 100.0);
            row.addProperty("totalEarning", Math.round(sums[1] * 100) / 100.0);
            rows.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("dashboardSummary", rows);
        return answer;
    }

    /** A ride-later job offered to this driver, or still without a driver and of his car type, becomes his. */
    private Object acceptRideLater(Request r) {
        JsonObject driver = driver(r);
        JsonObject tour = TripApi.tour(store, r.param(0));
        if (tour != null && "rl-new".equals(Store.text(tour, "status"))
                && Store.text(driver, "carTypeId").equals(Store.text(tour, "carTypeId"))) {
            tour.addProperty("driverId", Store.text(driver, "userId"));
            tour.addProperty("status", "rl-assigned");
        }
        tour = offeredRideLater(r);
        tour.addProperty("status", "rl-accepted");
        tour.addProperty("acceptedTime", System.currentTimeMillis());
        return StandInServer.success("You accepted trip " + Store.text(tour, "userTourId") + ".");
    }

    /** The driver turns down (or gives back) a ride-later job: it waits for another driver again. */
    private Object cancelRideLater(Request r) {
        JsonObject tour = offeredRideLater(r);
        tour.addProperty("status", "rl-new");
        tour.addProperty("driverId", "");
        tour.addProperty("acceptedTime", 0);
        return StandInServer.success("Trip " + Store.text(tour, "userTourId") + " is no longer yours.");
    }

    /** The driver sets out for an accepted ride-later job: it becomes an accepted trip under way. */
    private Object acknowledgeRideLater(Request r) {
        JsonObject tour = TripApi.tour(store, r.param(0));
        String driverId = Store.text(driver(r), "userId");
        if (tour == null || !driverId.equals(Store.text(tour, "driverId")) || !"rl-accepted".equals(Store.text(tour, "status"))) {
            throw new ApiError(400, "This trip is not one of your accepted ride later trips.");
        }
        if (tourUnderWay(driverId)) {
            throw new ApiError(400, "Finish your current trip first.");
        }
        // his details go onto the trip and the passenger hears it, as when he accepts a trip now
        TripApi.accepted(store, tour, driver(r));
        return StandInServer.success("Trip " + Store.text(tour, "userTourId") + " has started; go to the pickup.");
    }

    /** The driver's names and e-mail, checked as the settings screen checks them; answers the updated user. */
    private Object updateDriver(Request r) {
        JsonObject driver = driver(r);
        MenuApi.takeNames(store, driver, r.json());
        driver.addProperty("fullName", Store.text(driver, "firstName") + " " + Store.text(driver, "lastName"));
        return Store.sent(driver);
    }

    /** The caller, who must be a driver. */
    private static JsonObject driver(Request r) {
        if (!"6".equals(Store.text(r.user, "userRole"))) {
            throw new ApiError(400, "Only drivers can use this service.");
        }
        return r.user;
    }

    /** The ride-later tour in the path, while it is offered to (or accepted by) the calling driver. */
    private JsonObject offeredRideLater(Request r) {
        JsonObject tour = TripApi.tour(store, r.param(0));
        String status = tour == null ? "" : Store.text(tour, "status");
        if (tour == null || !Store.text(driver(r), "userId").equals(Store.text(tour, "driverId"))
                || !(status.equals("rl-assigned") || status.equals("rl-reassigned") || status.equals("rl-accepted"))) {
            throw new ApiError(400, "This ride later trip is no longer available to you.");
        }
        return tour;
    }

    private boolean tourUnderWay(String driverId) {
        for (JsonObject tour : store.tours) {
            if (driverId.equals(Store.text(tour, "driverId")) && UNDER_WAY.contains(Store.text(tour, "status"))) {
                return true;
            }
        }
        return false;
    }

    private static long endedTime(JsonObject tour) {
        long ended = tour.has("endedTime") ? tour.get("endedTime").getAsLong() : 0;
        return ended > 0 ? ended : Long.parseLong(Store.text(tour, "dateTime"));
    }

    /** The first moment of the day, Monday-based week or month that the time falls in. */
    static long periodStart(Calendar time, int field) {
        Calendar start = (Calendar) time.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if (field == Calendar.WEEK_OF_YEAR) {
            int daysFromMonday = (start.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            start.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
        } else if (field == Calendar.MONTH) {
            start.set(Calendar.DAY_OF_MONTH, 1);
        }
        return start.getTimeInMillis();
    }

    private static double amount(JsonObject tour, String name, double otherwise) {
        String text = Store.text(tour, name);
        try {
            return text == null || text.isEmpty() ? otherwise : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Math.max(0, Integer.parseInt(text));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Offset and length must be whole numbers.");
        }
    }
}
