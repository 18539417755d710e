package com.mitatra.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitatra.standin.StandInServer.ApiError;
import com.mitatra.standin.StandInServer.Request;
import com.mitatra.standin.StandInServer.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The stand-in server's booking and trip services: fare estimate, booking, booking status, cancel and expiry, the
 * driver's trip steps, ratings, SOS, ride sharing, in-app call tokens, and the socket messages a trip sends (PCB to the passenger; NGB,
 * CGB, RLNJ to the driver); a change the passenger did not make is also kept as the passenger's notification (MenuApi).
 * Fares come from the car type's table (seed "carFares", in car type order) and seed "tripRules"; promo codes, surge
 * and rental packages from seed "promoCodes", "surgePricing", "rentalPackages".
 *
 * The tour record (one JsonObject per booking in store.tours, written here; others read it, or use the static
 * helpers at the end: tour, currentTourOf, tourDetail, bookingView, and accepted for a ride later the driver sets out
 * for). Field names are the app models' names, so a reader may copy fields straight into TourDetailModel /
 * BookingStatusResponseModel / DriverLocationModel / TripInvoiceModel answers:
 *   tourId, userTourId        String; userTourId is numeric text (the driver's invoice parses it as a long)
 *   passengerId, driverId     String user ids; driverId "" while no driver is offered the trip
 *   status                    "new" (offered to driverId) -> "accepted" -> "arrived & waiting" -> "started" -> "ended";
 *                             "pending" (no free car was found); or "expired", "cancelled by passenger",
 *                             "cancelled by driver", "passenger unavailable"; ride later: "rl-new" (no driver yet) or
 *                             "rl-assigned" (driverId chosen, told by RLNJ), then "rl-accepted" (DriverApi), or "expired"
 *   dateTime                  String, booking time in ms as text (the pickup time for ride later)
 *   rideLater, rideLaterPickupTime (long ms, 0 for ride now)
 *   sourceAddress, sourceLatitude, sourceLongitude, destinationAddress, destinationLatitude, destinationLongitude
 *                             (destination "" and 0/0 for a rental); displaySourceName, displayDestinationName,
 *                             pickupFavouriteLocationsId, destinationFavouriteLocationsId
 *   carTypeId                 String "1".."5"
 *   paymentType               int 1 cash, 2 card, 3 wallet; paymentGatewayId int
 *   promoCodeApplied, promoCodeId, promoCode, promoMode ("1" percentage | "2" amount), promoValue
 *   surgePriceApplied, surgeRate (String, "1" when none), surgePriceId, surgeTypeId
 *   rental, rentalFareId, rentalHours, rentalKilometer, rentalCharges, rentalAdditionalKilometerCharges,
 *   rentalAdditionalMinuteCharges; outstation
 *   otherPersonRide, otherPersonName, otherPersonPhoneNumberCode, otherPersonPhoneNumber, otherPersonEmail
 *   charges                   String, the estimate at booking (the final total once ended or fined)
 *   initialFare, perKmFare, perMinuteFare, freeDistance, cancellationCharges, bookingFees, minimumFare,
 *   freeWaitingMinutes, taxPercentage, driverShare   the car type's fare table and the trip rules, copied at booking
 *   the driver, copied when he accepts: firstName, lastName, fullName, dPhotoUrl, driverNumber, driverPhoneNumberCode,
 *                             rating (String, his average), make, modelName, carColor, carYear, carPlateNo
 *                             (his live position is his user record's latitude/longitude)
 *   the passenger: pFirstName, pLastName, pEmail, pPhone, pPhoneCode, pPhotoUrl
 *   acceptedTime, arrivedTime, startedTime, endedTime   long ms (0 until reached)
 *   at the end (driver/ended): distance (String, km), duration, waitingTime (long ms), distanceFare, timeFare,
 *                             arrivedWaitingTimeFare, promoDiscount, surgeFare, totalTaxAmount, subTotal, total,
 *                             usedCredits, finalAmountCollected, driverAmount (double), card (paid by card),
 *                             paymentPaid, paymentStatus ("paid" | "unpaid": card trips stay unpaid, billing declines),
 *                             invoice true
 *   a charged cancel or no-show: fine, total, finalAmountCollected (the cancellation charge), invoice true
 *   ratings: passengerRating/passengerNote (the passenger's rating of the trip), driverRating/driverNote; -1 unrated
 *   passedOver                ids of the drivers who turned the request down; trackToken, the shared link's key
 *   callLogs                  in-app calls: [{twilioCallLogId, callerId, receiverId, token, callSid}]
 * The SOS keeps the SMS it sent on the passenger's user record: sosMessages [{phoneNo, name, message}].
 */
class TripApi {

    /** A trip in one of these states is running: the passenger and the driver are busy with it. */
    static final Set<String> RUNNING = new HashSet<>(Arrays.asList("new", "accepted", "arrived & waiting", "started"));
    private static final String BUSINESS = "ERROR-BUSSINESS";
    private static final String NO_DRIVER = "No driver accepted your request.";
    private static final String[] FARE_TABLE = {"initialFare", "perKmFare", "perMinuteFare", "freeDistance",
            "cancellationCharges"};
    private static final String[] RULES = {"freeWaitingMinutes", "taxPercentage", "driverShare"};
    private static final String[] DRIVER_FIELDS = {"make", "modelName", "carColor", "carYear", "carPlateNo"};

    private final StandInServer server;
    private final Store store;

    TripApi(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("POST", "tours/fare-details-api.json", true, this::estimate);
        server.route("GET", "tours/pre-booking.json", true, this::preBooking);
        server.route("GET", "rental-fare/{x}/car-packages.json", true, this::rentalCarPackages);
        server.route("GET", "rental-fare/{x}/{x}.json", true, this::rentalPackages);
        server.route("GET", "rental-fare/{x}.json", true, this::rentalPackageOfTour);
        server.route("POST", "passenger/carbook.json", true, this::book);
        server.route("POST", "owner/carbook.json", true, this::book);
        server.route("GET", "passenger/booking-status.json", true, this::bookingStatus);
        server.route("PUT", "passenger/expire/{x}.json", true, this::expire);
        server.route("PUT", "passenger/cancel/{x}.json", true, this::passengerCancel);
        server.route("GET", "tours/cancellation-charges.json", true, this::cancellationCharges);
        server.route("GET", "tours/current.json", true, this::current);
        server.route("GET", "driver/current-location.json", true, this::driverLocation);
        server.route("PUT", "driver/accept/{x}.json", true, r -> driverStep(r, "accepted"));
        server.route("PUT", "driver/arrived-waiting/{x}.json", true, r -> driverStep(r, "arrived & waiting"));
        server.route("PUT", "driver/started/{x}.json", true, r -> driverStep(r, "started"));
        server.route("POST", "driver/ended_revised/ended.json", true, this::end);
        server.route("PUT", "driver/cancel/{x}.json", true, this::driverCancel);
        server.route("PUT", "driver/passenger-unavailable/{x}.json", true, this::passengerUnavailable);
        server.route("POST", "passenger-trip-ratings.json", true, r -> rate(r, "passenger"));
        server.route("POST", "driver-trip-ratings.json", true, r -> rate(r, "driver"));
        server.route("POST", "emergency/send/message.json", true, this::sos);
        server.route("GET", "ride-share.json", true, this::rideShare);
        server.route("GET", "/lssl/track/{x}", false, this::trackPage);
        server.route("GET", "twilio.json", true, this::callToken);
        server.route("PUT", "twilio/call_detail.json", true, this::callDetail);
    }

    // ---- estimate and booking

    /** The fare for the route and car type: table, surge as seeded, the promo code checked; a rental prices its package. */
    private Object estimate(Request r) {
        JsonObject body = r.json();
        String carTypeId = Store.text(body, "carTypeId");
        JsonObject table = fareTable(carTypeId);
        double[] from = point(body, "sLatitude", "sLongitude");
        double[] to = point(body, "dLatitude", "dLongitude");
        boolean outstation = flag(body, "outstation");
        String notServed = notServed(from, to, outstation);
        if (notServed != null) {
            JsonObject answer = new JsonObject();
            answer.addProperty("message", notServed);
            return answer;
        }
        JsonObject surge = surge(carTypeId);
        double rate = surge == null ? 1 : surge.get("surgeRate").getAsDouble();
        double metres = to == null ? 0 : Math.round(GoogleApi.metres(from, to) * GoogleApi.ROAD_FACTOR);
        double fare;
        if (flag(body, "rental")) {
            fare = rentalFare(Store.text(body, "rentalFareId"), carTypeId).get("rentalCharges").getAsDouble() * rate;
        } else {
            fare = to == null ? 0 : tripFare(table, metres / 1000, metres / GoogleApi.SPEED_METRES_PER_SECOND / 60) * rate;
        }
        JsonObject answer = new JsonObject();
        JsonObject rules = rules();
        answer.addProperty("carTypeId", carTypeId);
        answer.add("carFare", fareDetail(table));
        answer.addProperty("currency", store.settings.get("currencySymbol").getAsString().trim());
        answer.addProperty("distanceInMeters", metres);
        answer.addProperty("estimateFareWithoutDiscount", round(fare));
        answer.addProperty("estimateFareWithDiscount", round(fare));
        answer.addProperty("isPromoCodeApplied", false);
        answer.addProperty("minBookingTime", rules.get("minBookingTime").getAsInt());
        answer.addProperty("maxBookingTime", rules.get("maxBookingTime").getAsInt());
        answer.addProperty("isPaymentPaid", unpaidTour(r.user) == null);
        addCard(answer, r.user);
        answer.addProperty("pkKey", "pk_test_standin"); // the card service's publishable key, for the card screen
        answer.addProperty("isSurgePriceApplied", surge != null);
        answer.addProperty("surgeRate", rate);
        if (surge != null) {
            answer.addProperty("multicitySurgePricingId", Store.text(surge, "surgePriceId"));
            answer.addProperty("surgeTypeId", Store.text(surge, "surgeTypeId"));
        }
        JsonObject promo = promo(Store.text(body, "promoCode"));
        if (promo != null && fare > 0) {
            answer.addProperty("isPromoCodeApplied", true);
            answer.addProperty("promoCodeId", Store.text(promo, "promoCodeId"));
            answer.addProperty("promoCode", Store.text(promo, "promoCode"));
            answer.addProperty("discount", promo.get("discount").getAsDouble());
            answer.addProperty("mode", Store.text(promo, "mode"));
            answer.add("promoCodeModel", promo);
            answer.addProperty("estimateFareWithDiscount", round(fare - discount(promo, fare)));
        }
        return answer;
    }

    /** Whether the last card trip is paid, and the card on file. */
    private Object preBooking(Request r) {
        JsonObject answer = new JsonObject();
        answer.addProperty("isPaymentPaid", unpaidTour(r.user) == null);
        addCard(answer, r.user);
        return answer;
    }

    /** The rental packages, paged from start. */
    private Object rentalPackages(Request r) {
        int start = Integer.parseInt(r.param(0));
        int size = Integer.parseInt(r.param(1));
        JsonArray all = store.seedArray("rentalPackages");
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + size); i++) {
            JsonObject seeded = all.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String name : new String[]{"rentalFareId", "rentalHours", "rentalKilometer"}) {
                item.add(name, seeded.get(name));
            }
            page.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("rentalFareLists", page);
        return answer;
    }

    /** One package's price for every car type. */
    private Object rentalCarPackages(Request r) {
        JsonObject seeded = rentalPackage(r.param(0));
        JsonArray details = new JsonArray();
        for (JsonElement car : seeded.getAsJsonArray("cars")) {
            details.add(rentalFare(r.param(0), Store.text(car.getAsJsonObject(), "carTypeId")));
        }
        JsonObject answer = new JsonObject();
        answer.add("rentalFareDetails", details);
        return answer;
    }

    /** The package of a rental tour (the app asks with the tour id). */
    private Object rentalPackageOfTour(Request r) {
        JsonObject tour = tourOf(r, r.param(0));
        if (!flag(tour, "rental")) {
            throw new ApiError(400, "This trip is not a rental.");
        }
        return rentalFare(Store.text(tour, "rentalFareId"), Store.text(tour, "carTypeId"));
    }

    /**
     * A booking becomes a tour. Ride now: offered to the nearest free driver of the car type ("new", NGB to him) or
     * "pending" when there is none. Ride later: checked against the booking window, "rl-assigned" to the nearest such
     * driver (RLNJ) or "rl-new".
     */
    private Object book(Request r) {
        JsonObject body = r.json();
        JsonObject user = r.user;
        String carTypeId = Store.text(body, "carTypeId");
        JsonObject table = fareTable(carTypeId);
        double[] from = point(body, "sLatitude", "sLongitude");
        double[] to = point(body, "dLatitude", "dLongitude");
        boolean rental = flag(body, "rental");
        if (from == null || (to == null && !rental)) {
            return bookingError(400, "Choose a pickup and a destination.");
        }
        String notServed = notServed(from, to, flag(body, "outstation"));
        if (notServed != null) {
            JsonObject answer = new JsonObject();
            answer.addProperty("message", notServed);
            return answer;
        }
        if (unpaidTour(user) != null) {
            return bookingError(202, "Your last card trip is not paid yet. Please pay it before booking a new ride.");
        }
        boolean rideLater = flag(body, "rideLater");
        long pickupTime = 0;
        if (rideLater) {
            pickupTime = pickupTime(Store.text(body, "rideLaterPickupTimeLogs"));
            if (pickupTime == 0) {
                return bookingError(400, "Choose a pickup time between " + rules().get("minBookingTime").getAsInt()
                        + " minutes and " + rules().get("maxBookingTime").getAsInt() / 60 + " hours from now.");
            }
        } else if (currentTourOf(store, Store.text(user, "userId")) != null) {
            return bookingError(400, "You already have a trip in progress.");
        }
        double charges = parse(Store.text(body, "charges"));
        JsonObject promo = flag(body, "promoCodeApplied") ? promoById(Store.text(body, "promoCodeId")) : null;
        int paymentType = body.has("paymentType") ? body.get("paymentType").getAsInt() : 1;
        if (paymentType == 3 && credit(user) < charges - (promo == null ? 0 : discount(promo, charges))) {
            return bookingError(400, "Your wallet balance is too low for this trip.");
        }
        JsonObject tour = new JsonObject();
        String tourId = store.nextId();
        tour.addProperty("tourId", tourId);
        tour.addProperty("userTourId", String.valueOf(100000 + Integer.parseInt(tourId)));
        tour.addProperty("passengerId", Store.text(user, "userId"));
        tour.addProperty("driverId", "");
        tour.addProperty("dateTime", String.valueOf(rideLater ? pickupTime : System.currentTimeMillis()));
        tour.addProperty("rideLater", rideLater);
        tour.addProperty("rideLaterPickupTime", pickupTime);
        tour.addProperty("sourceAddress", Store.text(body, "sourceAddress"));
        tour.addProperty("sourceLatitude", from[0]);
        tour.addProperty("sourceLongitude", from[1]);
        tour.addProperty("destinationAddress", to == null ? "" : Store.text(body, "destinationAddress"));
        tour.addProperty("destinationLatitude", to == null ? 0 : to[0]);
        tour.addProperty("destinationLongitude", to == null ? 0 : to[1]);
        for (String name : new String[]{"displaySourceName", "displayDestinationName", "pickupFavouriteLocationsId",
                "destinationFavouriteLocationsId", "promoCodeId", "surgePriceId", "surgeTypeId", "otherPersonName",
                "otherPersonPhoneNumberCode", "otherPersonPhoneNumber", "otherPersonEmail"}) {
            copy(body, tour, name);
        }
        tour.addProperty("carTypeId", carTypeId);
        tour.addProperty("paymentType", paymentType);
        tour.addProperty("paymentGatewayId", body.has("paymentGatewayId") ? body.get("paymentGatewayId").getAsInt() : 0);
        tour.addProperty("promoCodeApplied", promo != null);
        if (promo != null) {
            tour.addProperty("promoCode", Store.text(promo, "promoCode"));
            tour.addProperty("promoMode", Store.text(promo, "mode"));
            tour.addProperty("promoValue", promo.get("discount").getAsDouble());
        }
        JsonObject surge = surge(carTypeId);
        tour.addProperty("surgePriceApplied", surge != null);
        tour.addProperty("surgeRate", surge == null ? "1" : surge.get("surgeRate").getAsString());
        tour.addProperty("rental", rental);
        if (rental) {
            JsonObject fare = rentalFare(Store.text(body, "rentalFareId"), carTypeId);
            tour.addProperty("rentalFareId", Store.text(body, "rentalFareId"));
            for (String name : fare.keySet()) {
                if (!name.equals("carTypeId")) {
                    tour.add(name, fare.get(name));
                }
            }
        }
        tour.addProperty("outstation", flag(body, "outstation"));
        tour.addProperty("otherPersonRide", flag(body, "otherPersonRide"));
        tour.addProperty("charges", format(charges));
        for (String name : FARE_TABLE) {
            tour.add(name, table.get(name));
        }
        for (String name : RULES) {
            tour.add(name, table.get(name));
        }
        tour.addProperty("bookingFees", rules().get("bookingFees").getAsDouble());
        tour.addProperty("minimumFare", rules().get("minimumFare").getAsDouble());
        tour.addProperty("pFirstName", Store.text(user, "firstName"));
        tour.addProperty("pLastName", Store.text(user, "lastName"));
        tour.addProperty("pEmail", Store.text(user, "email"));
        tour.addProperty("pPhone", Store.text(user, "phoneNo"));
        tour.addProperty("pPhoneCode", Store.text(user, "phoneNoCode"));
        tour.addProperty("pPhotoUrl", Store.text(user, "photoUrl"));
        for (String name : new String[]{"acceptedTime", "arrivedTime", "startedTime", "endedTime"}) {
            tour.addProperty(name, 0L);
        }
        tour.addProperty("passengerRating", -1);
        tour.addProperty("driverRating", -1);
        tour.addProperty("invoice", false);
        store.tours.add(tour);
        offer(tour, new HashSet<String>());
        JsonObject answer = new JsonObject();
        answer.addProperty("type", "SUCCESS");
        answer.addProperty("tourId", tourId);
        answer.addProperty("statusCode", 200);
        return answer;
    }

    /** Offers the tour to the nearest free driver not in passedOver, or marks it as having none. */
    private void offer(JsonObject tour, Set<String> passedOver) {
        boolean rideLater = flag(tour, "rideLater");
        JsonObject driver = nearestFreeDriver(tour, passedOver);
        tour.addProperty("driverId", driver == null ? "" : Store.text(driver, "userId"));
        if (rideLater) {
            tour.addProperty("status", driver == null ? "rl-new" : "rl-assigned");
            if (driver != null) {
                send(store, driver, "RLNJ," + StandInServer.GSON.toJson(tourDetail(store, tour, driver)));
            }
        } else {
            tour.addProperty("status", driver == null ? "pending" : "new");
            if (driver != null) {
                send(store, driver, "NGB," + StandInServer.GSON.toJson(tourDetail(store, tour, driver)));
            }
        }
    }

    private JsonObject nearestFreeDriver(JsonObject tour, Set<String> passedOver) {
        double[] pickup = {tour.get("sourceLatitude").getAsDouble(), tour.get("sourceLongitude").getAsDouble()};
        double radius = store.seed.getAsJsonObject("serviceArea").get("nearbyCarsRadiusKm").getAsDouble() * 1000;
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject user : store.users) {
            String userId = Store.text(user, "userId");
            if (!"6".equals(Store.text(user, "userRole")) || !flag(user, "onDuty") || passedOver.contains(userId)
                    || !Store.text(tour, "carTypeId").equals(Store.text(user, "carTypeId")) || !user.has("latitude")
                    || user.get("latitude").getAsDouble() == -1 || currentTourOf(store, userId) != null) {
                continue;
            }
            double metres = GoogleApi.metres(pickup, new double[]{user.get("latitude").getAsDouble(),
                    user.get("longitude").getAsDouble()});
            if (metres <= radius && metres < best) {
                best = metres;
                nearest = user;
            }
        }
        return nearest;
    }

    /** The passenger's ride-now request: its status, and the driver and car once accepted. */
    private Object bookingStatus(Request r) {
        JsonObject tour = latestRideNow(Store.text(r.user, "userId"));
        if (tour == null || !(RUNNING.contains(Store.text(tour, "status")) || "pending".equals(Store.text(tour, "status")))) {
            return businessError(400, "You have no booking in progress.");
        }
        return bookingView(store, tour);
    }

    /** The request timed out on the passenger's side: a tour no driver accepted expires ("201"). */
    private Object expire(Request r) {
        JsonObject tour = tourOf(r, r.param(0));
        JsonObject answer = new JsonObject();
        answer.addProperty("type", "SUCCESS");
        String status = Store.text(tour, "status");
        if ("new".equals(status) || "pending".equals(status)) {
            JsonObject driver = store.userById(Store.text(tour, "driverId"));
            tour.addProperty("status", "expired");
            if (driver != null) {
                send(store, driver, "CGB," + Store.text(tour, "tourId"));
            }
            answer.addProperty("statusCode", "201");
            answer.add("messages", messages(NO_DRIVER));
            JsonObject passenger = store.userById(Store.text(tour, "passengerId"));
            MenuApi.addNotification(store, passenger, NO_DRIVER, System.currentTimeMillis());
        } else {
            answer.addProperty("statusCode", "200");
            answer.add("messages", messages(statusMessage(tour)));
        }
        return answer;
    }

    // ---- cancelling

    /**
     * What cancelling the current trip, else the booker's latest booking that found no car ("pending"), would cost, as
     * the question the app asks.
     */
    private Object cancellationCharges(Request r) {
        String userId = Store.text(r.user, "userId");
        JsonObject tour = currentTourOf(store, userId);
        for (int i = store.tours.size() - 1; tour == null && i >= 0; i--) {
            JsonObject booking = store.tours.get(i);
            if (userId.equals(Store.text(booking, "passengerId")) && "pending".equals(Store.text(booking, "status"))) {
                tour = booking;
            }
        }
        if (tour == null) {
            return businessError(400, "You have no trip to cancel.");
        }
        double charge = cancellationCharge(tour);
        JsonObject answer = new JsonObject();
        answer.addProperty("message", charge > 0
                ? "A cancellation charge of " + money(charge) + " applies. Do you want to cancel this trip?"
                : "Do you want to cancel this trip?");
        return answer;
    }

    /** The passenger cancels: charged once the driver is on the way past the free minutes, or waiting. */
    private Object passengerCancel(Request r) {
        JsonObject tour = tourOf(r, r.param(0));
        String status = Store.text(tour, "status");
        if (!RUNNING.contains(status) && !"pending".equals(status) && !status.startsWith("rl-")) {
            throw new ApiError(400, "This trip can no longer be cancelled.");
        }
        if ("started".equals(status)) {
            throw new ApiError(400, "A started trip cannot be cancelled.");
        }
        double charge = cancellationCharge(tour);
        tour.addProperty("status", "cancelled by passenger");
        fine(tour, charge);
        tellPassenger(store, tour);
        JsonObject driver = store.userById(Store.text(tour, "driverId"));
        if (driver != null) {
            send(store, driver, "CGB," + Store.text(tour, "tourId"));
        }
        return StandInServer.success(charge > 0 ? "Your trip is cancelled. A cancellation charge of " + money(charge)
                + " is taken from your wallet." : "Your trip is cancelled.");
    }

    private double cancellationCharge(JsonObject tour) {
        String status = Store.text(tour, "status");
        long freeMillis = rules().get("freeCancellationMinutes").getAsLong() * 60000;
        boolean charged = "arrived & waiting".equals(status) || ("accepted".equals(status)
                && System.currentTimeMillis() - tour.get("acceptedTime").getAsLong() > freeMillis);
        return charged ? tour.get("cancellationCharges").getAsDouble() : 0;
    }

    /** A charge for cancelling or not showing up: taken from the passenger's wallet, shown on the invoice. */
    private void fine(JsonObject tour, double charge) {
        if (charge <= 0) {
            return;
        }
        JsonObject passenger = store.userById(Store.text(tour, "passengerId"));
        passenger.addProperty("credit", credit(passenger) - charge);
        tour.addProperty("fine", charge);
        tour.addProperty("total", charge);
        tour.addProperty("subTotal", charge);
        tour.addProperty("finalAmountCollected", charge);
        tour.addProperty("charges", format(charge));
        tour.addProperty("paymentPaid", true);
        tour.addProperty("paymentStatus", "paid");
        tour.addProperty("invoice", true);
    }

    // ---- the running trip

    /** The caller's running trip, as the driver screen and the passenger screens read it. */
    private Object current(Request r) {
        JsonObject tour = currentTourOf(store, Store.text(r.user, "userId"));
        if (tour == null) {
            return businessError(400, "You have no current trip.");
        }
        return tourDetail(store, tour, r.user);
    }

    /** The passenger's running trip with the driver's live position. */
    private Object driverLocation(Request r) {
        JsonObject tour = currentTourOf(store, Store.text(r.user, "userId"));
        if (tour == null) {
            return businessError(400, "You have no trip in progress.");
        }
        return bookingView(store, tour);
    }

    /** The driver accepts, arrives or starts; the passenger hears it through PCB. */
    private Object driverStep(Request r, String next) {
        JsonObject tour = driversTour(r, r.param(0));
        String status = Store.text(tour, "status");
        boolean allowed = next.equals("accepted") ? status.equals("new")
                : next.equals("arrived & waiting") ? status.equals("accepted")
                : status.equals("arrived & waiting") || status.equals("accepted");
        if (!allowed) {
            throw new ApiError(400, "This trip is " + status + ".");
        }
        long now = System.currentTimeMillis();
        if (next.equals("accepted")) {
            accepted(store, tour, r.user);
            return tourDetail(store, tour, r.user);
        } else if (next.equals("arrived & waiting")) {
            tour.addProperty("arrivedTime", now);
        } else {
            tour.addProperty("startedTime", now);
            if (tour.get("arrivedTime").getAsLong() == 0) {
                tour.addProperty("arrivedTime", now);
            }
        }
        tour.addProperty("status", next);
        tellPassenger(store, tour);
        return tourDetail(store, tour, r.user);
    }

    /** The driver ends the trip where he is: the fare lines are computed, wallet credit used, a card declined. */
    private Object end(Request r) {
        JsonObject body = r.json();
        JsonObject tour = driversTour(r, Store.text(body, "tourId"));
        if (!"started".equals(Store.text(tour, "status"))) {
            throw new ApiError(400, "Only a started trip can be ended.");
        }
        double[] from = {tour.get("sourceLatitude").getAsDouble(), tour.get("sourceLongitude").getAsDouble()};
        double[] at = point(body, "latitude", "longitude");
        if (at == null) {
            at = point(r.user, "latitude", "longitude");
        }
        if (at == null) {
            at = new double[]{tour.get("destinationLatitude").getAsDouble(), tour.get("destinationLongitude").getAsDouble()};
        }
        long now = System.currentTimeMillis();
        double km = Math.round(GoogleApi.metres(from, at) * GoogleApi.ROAD_FACTOR) / 1000.0;
        long duration = now - tour.get("startedTime").getAsLong();
        long waiting = tour.get("startedTime").getAsLong() - tour.get("arrivedTime").getAsLong();
        tour.addProperty("endedTime", now);
        tour.addProperty("distance", String.valueOf(km));
        tour.addProperty("duration", duration);
        tour.addProperty("waitingTime", waiting);
        fareLines(tour, km, duration / 60000.0, waiting / 60000.0);
        JsonObject passenger = store.userById(Store.text(tour, "passengerId"));
        double total = tour.get("total").getAsDouble();
        int paymentType = tour.get("paymentType").getAsInt();
        double usedCredits = paymentType == 3 ? Math.max(0, Math.min(credit(passenger), total)) : 0;
        passenger.addProperty("credit", credit(passenger) - usedCredits);
        double owed = round(total - usedCredits);
        boolean card = paymentType == 2;
        tour.addProperty("usedCredits", usedCredits);
        tour.addProperty("finalAmountCollected", owed);
        tour.addProperty("card", card);
        tour.addProperty("paymentPaid", !card);
        tour.addProperty("paymentStatus", card ? "unpaid" : "paid");
        tour.addProperty("invoice", true);
        tour.addProperty("charges", format(total));
        tour.addProperty("status", "ended");
        tellPassenger(store, tour);
        JsonObject answer = new JsonObject();
        answer.addProperty("type", "SUCCESS");
        answer.add("messages", messages(card ? "The card payment was declined: collect the fare in cash." : "The trip is ended."));
        answer.addProperty("tourId", Store.text(tour, "tourId"));
        answer.addProperty("invoiceTotal", total);
        answer.addProperty("total", total);
        answer.addProperty("promoCodeDiscount", tour.get("promoDiscount").getAsDouble());
        answer.addProperty("remainingPromoDiscount", 0);
        answer.addProperty("usedCredits", usedCredits);
        answer.addProperty("totalTaxAmount", tour.get("totalTaxAmount").getAsDouble());
        answer.addProperty("finalAmountCollected", owed);
        answer.addProperty("amountToCollect", owed);
        answer.addProperty("paymentStatusCode", card ? 400 : 200);
        return answer;
    }

    /**
     * The fare lines from the tour's fare table: base, distance beyond the free distance, time, waiting beyond the free
     * minutes, raised to the minimum fare, times the surge, less the promo, plus tax. A rental prices its package and
     * what goes beyond it.
     */
    static void fareLines(JsonObject tour, double km, double minutes, double waitingMinutes) {
        double waitingFare = Math.max(0, waitingMinutes - tour.get("freeWaitingMinutes").getAsDouble())
                * tour.get("perMinuteFare").getAsDouble();
        double distanceFare;
        double timeFare;
        double base;
        if (flag(tour, "rental")) {
            distanceFare = Math.max(0, km - tour.get("rentalKilometer").getAsDouble())
                    * tour.get("rentalAdditionalKilometerCharges").getAsDouble();
            timeFare = Math.max(0, minutes - tour.get("rentalHours").getAsDouble() * 60)
                    * tour.get("rentalAdditionalMinuteCharges").getAsDouble();
            base = tour.get("rentalCharges").getAsDouble() + distanceFare + timeFare;
        } else {
            distanceFare = Math.max(0, km - tour.get("freeDistance").getAsDouble()) * tour.get("perKmFare").getAsDouble();
            timeFare = minutes * tour.get("perMinuteFare").getAsDouble();
            base = Math.max(tour.get("minimumFare").getAsDouble(), tour.get("initialFare").getAsDouble()
                    + tour.get("bookingFees").getAsDouble() + distanceFare + timeFare + waitingFare);
        }
        double surgeFare = base * (parse(Store.text(tour, "surgeRate")) - 1);
        double subTotal = base + surgeFare;
        double promoDiscount = 0;
        if (flag(tour, "promoCodeApplied")) {
            JsonObject promo = new JsonObject();
            promo.addProperty("mode", Store.text(tour, "promoMode"));
            promo.add("discount", tour.get("promoValue"));
            promoDiscount = discount(promo, subTotal);
        }
        double tax = (subTotal - promoDiscount) * tour.get("taxPercentage").getAsDouble() / 100;
        double total = subTotal - promoDiscount + tax;
        tour.addProperty("distanceFare", round(distanceFare));
        tour.addProperty("timeFare", round(timeFare));
        tour.addProperty("arrivedWaitingTimeFare", round(waitingFare));
        tour.addProperty("surgeFare", round(surgeFare));
        tour.addProperty("subTotal", round(subTotal));
        tour.addProperty("promoDiscount", round(promoDiscount));
        tour.addProperty("totalTaxAmount", round(tax));
        tour.addProperty("total", round(total));
        tour.addProperty("driverAmount", round(total * tour.get("driverShare").getAsDouble()));
    }

    /** The driver turns down a new request (offered to the next driver) or cancels an accepted trip. */
    private Object driverCancel(Request r) {
        JsonObject tour = driversTour(r, r.param(0));
        String status = Store.text(tour, "status");
        if ("new".equals(status)) {
            JsonArray passed = tour.has("passedOver") ? tour.getAsJsonArray("passedOver") : new JsonArray();
            passed.add(Store.text(r.user, "userId"));
            tour.add("passedOver", passed);
            Set<String> passedOver = new HashSet<>();
            for (JsonElement id : passed) {
                passedOver.add(id.getAsString());
            }
            offer(tour, passedOver);
            return StandInServer.success("You turned down the trip.");
        }
        if (!"accepted".equals(status) && !"arrived & waiting".equals(status)) {
            throw new ApiError(400, "This trip is " + status + ".");
        }
        tour.addProperty("status", "cancelled by driver");
        tellPassenger(store, tour);
        return StandInServer.success("The trip is cancelled.");
    }

    /** The passenger did not come to the car: charged as a late cancel. */
    private Object passengerUnavailable(Request r) {
        JsonObject tour = driversTour(r, r.param(0));
        if (!"arrived & waiting".equals(Store.text(tour, "status"))) {
            throw new ApiError(400, "Mark the passenger unavailable only while you wait at the pickup.");
        }
        tour.addProperty("status", "passenger unavailable");
        fine(tour, tour.get("cancellationCharges").getAsDouble());
        tellPassenger(store, tour);
        return StandInServer.success("The passenger is marked unavailable.");
    }

    /** A rating of 1 to 5 for an ended trip; the passenger's ratings make the driver's average. */
    private Object rate(Request r, String by) {
        JsonObject body = r.json();
        JsonObject tour = tour(store, Store.text(body, "tripId"));
        String caller = Store.text(r.user, "userId");
        if (tour == null || !caller.equals(Store.text(tour, by + "Id"))) {
            throw new ApiError(400, "No such trip.");
        }
        if (!"ended".equals(Store.text(tour, "status"))) {
            throw new ApiError(400, "Only an ended trip can be rated.");
        }
        double rate = parse(Store.text(body, "rate"));
        if (rate < 1 || rate > 5) {
            throw new ApiError(400, "Give a rating from 1 to 5 stars.");
        }
        tour.addProperty(by + "Rating", rate);
        tour.addProperty(by + "Note", Store.text(body, "note"));
        if (by.equals("passenger")) {
            JsonObject driver = store.userById(Store.text(tour, "driverId"));
            double sum = 0;
            int count = 0;
            for (JsonObject each : store.tours) {
                if (Store.text(tour, "driverId").equals(Store.text(each, "driverId")) && each.get("passengerRating").getAsDouble() > 0) {
                    sum += each.get("passengerRating").getAsDouble();
                    count++;
                }
            }
            driver.addProperty("rating", String.format(Locale.US, "%.1f", sum / count));
        }
        return StandInServer.success("Thank you for your rating.");
    }

    // ---- safety

    /** SOS: an SMS to the passenger's emergency contacts (all, or the one asked) with the trip and where it is. */
    private Object sos(Request r) {
        String contactId = r.query.get("emergencyNumberPersonalId");
        JsonArray contacts = new JsonArray();
        JsonElement stored = r.user.get("emergencyContact");
        if (stored != null && stored.isJsonArray()) {
            for (JsonElement contact : stored.getAsJsonArray()) {
                if (contactId == null || contactId.isEmpty()
                        || contactId.equals(Store.text(contact.getAsJsonObject(), "emergencyNumberPersonalId"))) {
                    contacts.add(contact);
                }
            }
        }
        JsonObject tour = currentTourOf(store, Store.text(r.user, "userId"));
        String text = Store.text(r.user, "firstName") + " " + Store.text(r.user, "lastName") + " needs help.";
        if (tour != null) {
            text += " Trip " + Store.text(tour, "userTourId") + " from " + Store.text(tour, "sourceAddress");
            if (tour.has("carPlateNo")) {
                text += " in car " + Store.text(tour, "carPlateNo");
            }
            text += ". Follow it: " + trackLink(tour);
        } else if (r.user.has("latitude")) {
            text += " Last known position: " + r.user.get("latitude") + "," + r.user.get("longitude") + ".";
        }
        JsonArray sent = r.user.has("sosMessages") ? r.user.getAsJsonArray("sosMessages") : new JsonArray();
        for (JsonElement contact : contacts) {
            JsonObject sms = new JsonObject();
            sms.add("phoneNo", contact.getAsJsonObject().get("phoneNo"));
            sms.add("name", contact.getAsJsonObject().get("name"));
            sms.addProperty("message", text);
            sent.add(sms);
        }
        r.user.add("sosMessages", sent);
        JsonObject answer = new JsonObject();
        answer.add("emergencyContact", contacts);
        answer.addProperty("trackMe", tour == null ? "" : trackLink(tour));
        return answer;
    }

    /** A link anyone can open to follow the passenger's running trip. */
    private Object rideShare(Request r) {
        JsonObject tour = currentTourOf(store, Store.text(r.user, "userId"));
        if (tour == null || !Store.text(r.user, "userId").equals(Store.text(tour, "passengerId"))) {
            throw new ApiError(400, "You have no trip in progress to share.");
        }
        JsonObject answer = StandInServer.success("Link shared.");
        answer.addProperty("trackMe", trackLink(tour));
        answer.addProperty("message", "Follow my trip " + Store.text(tour, "userTourId") + " with "
                + Store.text(tour, "firstName") + " (" + Store.text(tour, "carPlateNo") + "):");
        return answer;
    }

    /** The page a shared link opens: the trip's state and the car's last position. */
    private Object trackPage(Request r) {
        for (JsonObject tour : store.tours) {
            if (r.param(0).equals(Store.text(tour, "trackToken"))) {
                JsonObject view = bookingView(store, tour);
                return "<html><body><h2>Trip " + Store.text(tour, "userTourId") + "</h2><p>Status: " + Store.text(tour, "status")
                        + "</p><p>From " + Store.text(tour, "sourceAddress") + " to " + Store.text(tour, "destinationAddress")
                        + "</p><p>Car position: " + view.get("latitude") + ", " + view.get("longitude") + "</p></body></html>";
            }
        }
        throw new ApiError(404, "No such trip.");
    }

    /** An in-app call between the trip's driver and passenger: a capability token and the call's log entry. */
    private Object callToken(Request r) {
        JsonObject tour = tourOf(r, r.query.get("tourId"));
        String caller = Store.text(r.user, "userId");
        String other = caller.equals(Store.text(tour, "driverId")) ? "passengerId" : "driverId";
        if (!RUNNING.contains(Store.text(tour, "status")) || !Store.text(tour, other).equals(r.query.get("receiverId"))) {
            throw new ApiError(400, "You can call only the other person on your current trip.");
        }
        JsonObject log = new JsonObject();
        log.addProperty("twilioCallLogId", store.nextId());
        log.addProperty("callerId", caller);
        log.addProperty("receiverId", r.query.get("receiverId"));
        log.addProperty("token", Store.token(32));
        JsonArray logs = tour.has("callLogs") ? tour.getAsJsonArray("callLogs") : new JsonArray();
        logs.add(log);
        tour.add("callLogs", logs);
        JsonObject answer = StandInServer.success("Calling.");
        answer.add("token", log.get("token"));
        answer.add("twilioCallLogId", log.get("twilioCallLogId"));
        return answer;
    }

    /** The call's id, kept with its log entry once the call is over. */
    private Object callDetail(Request r) {
        for (JsonObject tour : store.tours) {
            if (tour.has("callLogs")) {
                for (JsonElement element : tour.getAsJsonArray("callLogs")) {
                    JsonObject log = element.getAsJsonObject();
                    if (Store.text(log, "twilioCallLogId").equals(r.query.get("twilioCallLogId"))
                            && Store.text(log, "callerId").equals(Store.text(r.user, "userId"))) {
                        log.addProperty("callSid", r.query.get("callSid"));
                        return StandInServer.success("The call is logged.");
                    }
                }
            }
        }
        throw new ApiError(400, "No such call.");
    }

    private String trackLink(JsonObject tour) {
        if (!tour.has("trackToken")) {
            tour.addProperty("trackToken", Store.token(16));
        }
        return server.baseUrl() + "/lssl/track/" + Store.text(tour, "trackToken");
    }

    // ---- views and messages

    /** What the passenger's screens read (BookingStatusResponseModel and DriverLocationModel in one). */
    static JsonObject bookingView(Store store, JsonObject tour) {
        JsonObject view = new JsonObject();
        for (String name : new String[]{"tourId", "userTourId", "status", "carTypeId", "paymentType", "firstName", "fullName",
                "dPhotoUrl", "driverNumber", "driverPhoneNumberCode", "rating", "modelName", "carColor", "carYear",
                "carPlateNo", "surgePriceApplied", "surgeRate", "rental", "outstation"}) {
            copy(tour, view, name);
        }
        view.add("slatitude", tour.get("sourceLatitude"));
        view.add("slongitude", tour.get("sourceLongitude"));
        view.add("dlatitude", tour.get("destinationLatitude"));
        view.add("dlongitude", tour.get("destinationLongitude"));
        JsonObject driver = store.userById(Store.text(tour, "driverId"));
        boolean onTheWay = driver != null && tour.get("acceptedTime").getAsLong() > 0 && driver.has("latitude");
        view.addProperty("latitude", onTheWay ? driver.get("latitude").getAsDouble() : -1);
        view.addProperty("longitude", onTheWay ? driver.get("longitude").getAsDouble() : -1);
        return view;
    }

    /** Pushes the trip's new state to the passenger's socket (PCB), kept as a notification unless the passenger cancelled. */
    private static void tellPassenger(Store store, JsonObject tour) {
        JsonObject passenger = store.userById(Store.text(tour, "passengerId"));
        send(store, passenger, "PCB," + StandInServer.GSON.toJson(bookingView(store, tour)));
        if (!"cancelled by passenger".equals(Store.text(tour, "status"))) {
            MenuApi.addNotification(store, passenger, statusMessage(tour), System.currentTimeMillis());
        }
    }

    private static String statusMessage(JsonObject tour) {
        return "Your trip is " + Store.text(tour, "status") + ".";
    }

    private static void send(Store store, JsonObject user, String message) {
        if (user != null && store.socketHub != null) {
            store.socketHub.sendTo(Store.text(user, "userId"), message);
        }
    }

    /** The error shape the status screens test for: type ERROR-BUSSINESS with its status code. */
    private static Response businessError(int statusCode, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("type", BUSINESS);
        error.add("messages", messages(message));
        error.addProperty("statusCode", statusCode);
        return StandInServer.json(400, error);
    }

    /** The booking screens read a business error's text as one string. */
    private static Response bookingError(int statusCode, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("type", BUSINESS);
        error.addProperty("messages", message);
        error.addProperty("statusCode", statusCode);
        return StandInServer.json(400, error);
    }

    private static JsonArray messages(String message) {
        JsonArray messages = new JsonArray();
        messages.add(message);
        return messages;
    }

    // ---- seed data

    private JsonObject rules() {
        return store.seed.getAsJsonObject("tripRules");
    }

    /** The car type's fare table (seed carFares, in car type order) with the trip rules' extras. */
    private JsonObject fareTable(String carTypeId) {
        JsonArray tables = store.seedArray("carFares");
        int index;
        try {
            index = Integer.parseInt(carTypeId) - 1;
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (index < 0 || index >= tables.size()) {
            throw new ApiError(400, "Choose a car type.");
        }
        JsonObject table = tables.get(index).getAsJsonObject().deepCopy();
        for (String name : RULES) {
            table.add(name, rules().get(name));
        }
        return table;
    }

    private static JsonObject fareDetail(JsonObject table) {
        JsonObject fare = new JsonObject();
        for (String name : FARE_TABLE) {
            fare.add(name, table.get(name));
        }
        return fare;
    }

    /** The estimate's fare: base and booking fee, distance beyond the free distance, time; at least the minimum; tax. */
    private double tripFare(JsonObject table, double km, double minutes) {
        JsonObject tour = table.deepCopy();
        tour.addProperty("bookingFees", rules().get("bookingFees").getAsDouble());
        tour.addProperty("minimumFare", rules().get("minimumFare").getAsDouble());
        tour.addProperty("surgeRate", "1");
        fareLines(tour, km, minutes, 0);
        return tour.get("total").getAsDouble();
    }

    /** The surge seeded for the car type, or null. */
    private JsonObject surge(String carTypeId) {
        for (JsonElement element : store.seedArray("surgePricing")) {
            if (Store.text(element.getAsJsonObject(), "carTypeId").equals(carTypeId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The seeded promo code with this code (any case), or null. */
    private JsonObject promo(String code) {
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        for (JsonElement element : store.seedArray("promoCodes")) {
            if (Store.text(element.getAsJsonObject(), "promoCode").equalsIgnoreCase(code.trim())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject promoById(String promoCodeId) {
        for (JsonElement element : store.seedArray("promoCodes")) {
            if (Store.text(element.getAsJsonObject(), "promoCodeId").equals(promoCodeId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A promo's discount on a fare: mode "2" an amount, otherwise a percentage; never more than the fare. */
    static double discount(JsonObject promo, double fare) {
        double value = promo.get("discount").getAsDouble();
        return Math.min(fare, "2".equals(Store.text(promo, "mode")) ? value : fare * value / 100);
    }

    private JsonObject rentalPackage(String rentalFareId) {
        for (JsonElement element : store.seedArray("rentalPackages")) {
            if (Store.text(element.getAsJsonObject(), "rentalFareId").equals(rentalFareId)) {
                return element.getAsJsonObject();
            }
        }
        throw new ApiError(400, "Choose a rental package.");
    }

    /** One package for one car type, as RentalFareDetailsModel. */
    private JsonObject rentalFare(String rentalFareId, String carTypeId) {
        JsonObject seeded = rentalPackage(rentalFareId);
        for (JsonElement element : seeded.getAsJsonArray("cars")) {
            JsonObject car = element.getAsJsonObject();
            if (Store.text(car, "carTypeId").equals(carTypeId)) {
                JsonObject fare = car.deepCopy();
                fare.add("rentalHours", seeded.get("rentalHours"));
                fare.add("rentalKilometer", seeded.get("rentalKilometer"));
                return fare;
            }
        }
        throw new ApiError(400, "This package is not offered for the car type.");
    }

    // ---- rules and helpers

    /** A message when the pickup, or the destination of a city trip, lies outside the service area. */
    private String notServed(double[] from, double[] to, boolean outstation) {
        double[] base = {store.settings.get("baseLatitude").getAsDouble(), store.settings.get("baseLongitude").getAsDouble()};
        double radius = store.seed.getAsJsonObject("serviceArea").get("radiusKm").getAsDouble() * 1000;
        if (from == null || GoogleApi.metres(base, from) > radius) {
            return HomeApi.NO_SERVICE;
        }
        if (to != null && !outstation && GoogleApi.metres(base, to) > radius) {
            return HomeApi.NO_SERVICE_DESTINATION;
        }
        return null;
    }

    /** The pickup time "M-d-yyyy H:m:s" (device time) if it lies in the booking window, else 0. */
    private long pickupTime(String text) {
        if (text == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("M-d-yyyy H:m:s", Locale.US);
        format.setLenient(false);
        long time;
        try {
            time = format.parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
        long now = System.currentTimeMillis();
        // the app picks whole minutes, so a minute's grace on either side
        long earliest = now + (rules().get("minBookingTime").getAsLong() - 1) * 60000;
        long latest = now + (rules().get("maxBookingTime").getAsLong() + 1) * 60000;
        return time >= earliest && time <= latest ? time : 0;
    }

    /** The passenger's ended card trip not yet paid, or null. */
    private JsonObject unpaidTour(JsonObject user) {
        for (JsonObject tour : store.tours) {
            if (Store.text(user, "userId").equals(Store.text(tour, "passengerId")) && "ended".equals(Store.text(tour, "status"))
                    && tour.get("paymentType").getAsInt() == 2 && !"paid".equals(Store.text(tour, "paymentStatus"))) {
                return tour;
            }
        }
        return null;
    }

    private static void addCard(JsonObject answer, JsonObject user) {
        JsonElement card = user.get("creditCardDetails");
        boolean available = card != null && card.isJsonObject() && card.getAsJsonObject().has("cardNumber");
        answer.addProperty("cardAvailable", available);
        if (available) {
            answer.add("cardNumber", card.getAsJsonObject().get("cardNumber"));
            answer.add("cardType", card.getAsJsonObject().get("cardType"));
        }
    }

    private JsonObject latestRideNow(String userId) {
        for (int i = store.tours.size() - 1; i >= 0; i--) {
            JsonObject tour = store.tours.get(i);
            if (userId.equals(Store.text(tour, "passengerId")) && !flag(tour, "rideLater")) {
                return tour;
            }
        }
        return null;
    }

    /** The tour, which must be the caller's (as passenger or driver). */
    private JsonObject tourOf(Request r, String tourId) {
        JsonObject tour = tour(store, tourId);
        String caller = Store.text(r.user, "userId");
        if (tour == null || !(caller.equals(Store.text(tour, "passengerId")) || caller.equals(Store.text(tour, "driverId")))) {
            throw new ApiError(400, "No such trip.");
        }
        return tour;
    }

    /** The tour, which must be offered or given to the calling driver. */
    private JsonObject driversTour(Request r, String tourId) {
        JsonObject tour = tour(store, tourId);
        if (tour == null || !Store.text(r.user, "userId").equals(Store.text(tour, "driverId"))) {
            throw new ApiError(400, "This trip is not yours.");
        }
        return tour;
    }

    private String money(double amount) {
        return store.settings.get("currencySymbol").getAsString().trim() + " " + format(amount);
    }

    private static String format(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static double credit(JsonObject user) {
        return user.has("credit") ? user.get("credit").getAsDouble() : 0;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static double parse(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean flag(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && !element.isJsonNull() && element.getAsBoolean();
    }

    private static void copy(JsonObject from, JsonObject to, String name) {
        JsonElement element = from.get(name);
        if (element != null && !element.isJsonNull()) {
            to.add(name, element);
        }
    }

    /** Two coordinates (numbers or text) of the body; null when missing, unreadable or 0/0 (no place chosen). */
    private static double[] point(JsonObject body, String latName, String lngName) {
        try {
            double[] point = {body.get(latName).getAsDouble(), body.get(lngName).getAsDouble()};
            if ((point[0] != 0 || point[1] != 0) && Math.abs(point[0]) <= 90 && Math.abs(point[1]) <= 180) {
                return point;
            }
        } catch (RuntimeException e) {
            // missing or not a number: no place
        }
        return null;
    }

    // ---- helpers for the other modules (no state of their own)

    /**
     * The driver has accepted the trip (his request, or a ride later he set out for): his name, number and car are
     * copied onto it and the passenger hears it through PCB.
     */
    static void accepted(Store store, JsonObject tour, JsonObject driver) {
        tour.addProperty("acceptedTime", System.currentTimeMillis());
        tour.addProperty("firstName", Store.text(driver, "firstName"));
        tour.addProperty("lastName", Store.text(driver, "lastName"));
        tour.addProperty("fullName", Store.text(driver, "firstName") + " " + Store.text(driver, "lastName"));
        tour.addProperty("dPhotoUrl", Store.text(driver, "photoUrl"));
        tour.addProperty("driverNumber", Store.text(driver, "phoneNo"));
        tour.addProperty("driverPhoneNumberCode", Store.text(driver, "phoneNoCode"));
        tour.addProperty("rating", Store.text(driver, "rating"));
        for (String name : DRIVER_FIELDS) {
            copy(driver, tour, name);
        }
        tour.addProperty("status", "accepted");
        tellPassenger(store, tour);
    }

    /** The tour with this id, or null. */
    static JsonObject tour(Store store, String tourId) {
        for (JsonObject tour : store.tours) {
            if (Store.text(tour, "tourId").equals(tourId)) {
                return tour;
            }
        }
        return null;
    }

    /** The user's running ride-now trip (as passenger or driver: new, accepted, arrived & waiting, started), or null. */
    static JsonObject currentTourOf(Store store, String userId) {
        for (int i = store.tours.size() - 1; i >= 0; i--) {
            JsonObject tour = store.tours.get(i);
            if ((userId.equals(Store.text(tour, "passengerId")) || userId.equals(Store.text(tour, "driverId")))
                    && RUNNING.contains(Store.text(tour, "status"))) {
                return tour;
            }
        }
        return null;
    }

    /**
     * The tour as TourDetailModel for this viewer: for a driver, firstName/lastName/photoUrl/phone are the
     * passenger's; for a passenger, the driver's; rating is the viewer's rating of the trip (-1 unrated), charges the
     * amount, total its text.
     */
    static JsonObject tourDetail(Store store, JsonObject tour, JsonObject viewer) {
        JsonObject detail = tour.deepCopy();
        boolean driver = Store.text(viewer, "userId").equals(Store.text(tour, "driverId"));
        if (driver) {
            detail.add("firstName", tour.get("pFirstName"));
            detail.add("lastName", tour.get("pLastName"));
            detail.add("photoUrl", tour.get("pPhotoUrl"));
            detail.addProperty("phone", Store.text(tour, "pPhoneCode") + Store.text(tour, "pPhone"));
        } else {
            detail.add("photoUrl", tour.get("dPhotoUrl"));
            if (tour.has("driverNumber")) {
                detail.addProperty("phone", Store.text(tour, "driverPhoneNumberCode") + Store.text(tour, "driverNumber"));
            }
        }
        detail.add("rating", tour.get(driver ? "driverRating" : "passengerRating"));
        if (tour.has("total")) {
            detail.addProperty("total", String.valueOf(tour.get("total").getAsDouble()));
        }
        return detail;
    }
}
