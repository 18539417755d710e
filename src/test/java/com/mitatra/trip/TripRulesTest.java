package com.mitatra.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The rules the booking jobs rest on, as the server applies them: fares, promo codes, surge, the window, trip states. */
@RunWith(RobolectricTestRunner.class)
public class TripRulesTest {

    @Test
    public void faresComeFromTheDistanceAndTheCarTypesTable() {
        String key = Trips.logIn(Trips.passenger(0));
        JsonObject city = estimate(key, "1", Trips.DESTINATION, "");
        double km = city.get("distanceInMeters").getAsDouble() / 1000;
        assertEquals(10.1, km, 0.2);
        // initial fare 2000 + booking fee 500, 700 a km beyond the free km, 50 a minute at 30 km/h
        assertEquals(round(2500 + (km - 1) * 700 + km * 2 * 50), city.get("estimateFareWithoutDiscount").getAsDouble(), 0.01);
        assertEquals(3000, estimate(key, "1", new double[]{Trips.PICKUP[0] - 0.001, Trips.PICKUP[1]}, "")
                .get("estimateFareWithoutDiscount").getAsDouble(), 0);
        JsonObject surge = estimate(key, "3", Trips.DESTINATION, "");
        assertTrue(surge.get("isSurgePriceApplied").getAsBoolean());
        assertEquals(round(1.5 * (4500 + (km - 1) * 1200 + km * 2 * 90)), surge.get("estimateFareWithoutDiscount").getAsDouble(), 0.01);
        assertEquals(0, estimate(key, "1", new double[]{0, 0}, "").get("estimateFareWithoutDiscount").getAsDouble(), 0);
    }

    @Test
    public void promoCodesTakeAPercentageOrAnAmountOff() {
        String key = Trips.logIn(Trips.passenger(0));
        JsonObject percent = estimate(key, "1", Trips.DESTINATION, " karibu10 ");
        double fare = percent.get("estimateFareWithoutDiscount").getAsDouble();
        assertTrue(percent.get("isPromoCodeApplied").getAsBoolean());
        assertEquals(round(fare * 0.9), percent.get("estimateFareWithDiscount").getAsDouble(), 0.01);
        JsonObject amount = estimate(key, "1", Trips.DESTINATION, "SAFARI2000");
        assertEquals("2", amount.getAsJsonObject("promoCodeModel").get("mode").getAsString());
        assertEquals(round(fare - 2000), amount.get("estimateFareWithDiscount").getAsDouble(), 0.01);
        JsonObject unknown = estimate(key, "1", Trips.DESTINATION, "KARIBU11");
        assertFalse(unknown.get("isPromoCodeApplied").getAsBoolean());
        assertEquals(fare, unknown.get("estimateFareWithDiscount").getAsDouble(), 0);
    }

    @Test
    public void aRideLaterMustFallInTheBookingWindow() {
        String key = Trips.logIn(Trips.passenger(0));
        JsonObject early = book(key, "1", pickupIn(10));
        assertEquals("ERROR-BUSSINESS", early.get("type").getAsString());
        assertEquals("Choose a pickup time between 30 minutes and 168 hours from now.", early.get("messages").getAsString());
        assertEquals(400, book(key, "1", pickupIn(8 * 24 * 60)).get("statusCode").getAsInt());
        assertEquals("SUCCESS", book(key, "1", pickupIn(24 * 60)).get("type").getAsString());
    }

    @Test
    public void theTripMovesOnlyByItsOwnDriverInOrderAndEndsWithItsFareLines() throws Exception {
        JsonObject passenger = Trips.passenger(0);
        JsonObject driver = Trips.driver("2", Trips.PICKUP, 50);
        String key = Trips.logIn(passenger);
        String driverKey = Trips.logIn(driver);
        Socket driverSocket = new Socket(driver, driverKey);
        JsonObject booking = book(key, "2", null);
        String tourId = booking.get("tourId").getAsString();
        String offer = driverSocket.next();
        assertTrue(offer.startsWith("NGB,") && offer.contains("\"tourId\":\"" + tourId + "\""));
        assertEquals("new", Trips.call("GET", "passenger/booking-status.json", key, null).get("status").getAsString());
        assertEquals("This trip is new.", message(Trips.driverStep(driverKey, "started", tourId)));
        assertEquals("This trip is not yours.", message(Trips.driverStep(Trips.logIn(Trips.driver("2", Trips.DESTINATION, 0)), "accept", tourId)));
        Trips.driverStep(driverKey, "accept", tourId);
        JsonObject status = Trips.call("GET", "passenger/booking-status.json", key, null);
        assertEquals("accepted", status.get("status").getAsString());
        assertEquals(driver.get("carPlateNo").getAsString(), status.get("carPlateNo").getAsString());
        assertEquals("You already have a trip in progress.", book(key, "2", null).get("messages").getAsString());
        // the driver's in-app call goes only to his passenger, and its log keeps the call's id
        String call = "twilio.json?tourId=" + tourId + "&receiverId=";
        assertEquals("You can call only the other person on your current trip.", message(Trips.call("GET", call + "1", driverKey, null)));
        JsonObject token = Trips.call("GET", call + passenger.get("userId").getAsString(), driverKey, null);
        assertEquals(32, token.get("token").getAsString().length());
        assertEquals("SUCCESS", Trips.call("PUT", "twilio/call_detail.json?callSid=CA1&twilioCallLogId="
                + token.get("twilioCallLogId").getAsString(), driverKey, null).get("type").getAsString().toUpperCase());
        Trips.driverStep(driverKey, "arrived-waiting", tourId);
        Trips.driverStep(driverKey, "started", tourId);
        assertEquals("A started trip cannot be cancelled.", message(Trips.call("PUT", "passenger/cancel/" + tourId + ".json", key, null)));

        JsonObject end = new JsonObject();
        end.addProperty("tourId", tourId);
        end.addProperty("latitude", Trips.DESTINATION[0]);
        end.addProperty("longitude", Trips.DESTINATION[1]);
        JsonObject ended = Trips.call("POST", "driver/ended_revised/ended.json", driverKey, end.toString());
        JsonObject tour = Trips.latestTour(passenger);
        double km = tour.get("distance").getAsDouble();
        assertEquals(round((km - 1) * 900), tour.get("distanceFare").getAsDouble(), 0.01);
        assertEquals(round(tour.get("duration").getAsLong() / 60000.0 * 70), tour.get("timeFare").getAsDouble(), 0.01);
        // 3000 + 500 + the distance and time fares, collected in cash
        assertEquals(round(3500 + tour.get("distanceFare").getAsDouble() + tour.get("timeFare").getAsDouble()),
                ended.get("invoiceTotal").getAsDouble(), 0.011);
        assertEquals(ended.get("invoiceTotal").getAsDouble(), ended.get("amountToCollect").getAsDouble(), 0);
        assertEquals(0, ended.get("usedCredits").getAsDouble(), 0);
        JsonObject rating = new JsonObject();
        rating.addProperty("tripId", tourId);
        rating.addProperty("rate", "6");
        assertEquals("Give a rating from 1 to 5 stars.", message(Trips.call("POST", "passenger-trip-ratings.json", key, rating.toString())));
        rating.addProperty("rate", "2.0");
        Trips.call("POST", "passenger-trip-ratings.json", key, rating.toString());
        assertEquals("2.0", driver.get("rating").getAsString());
        driverSocket.close();
    }

    @Test
    public void aRequestNobodyAcceptsExpiresAndTheDriverHearsOfIt() throws Exception {
        JsonObject driver = Trips.driver("1", Trips.PICKUP, 50);
        String key = Trips.logIn(Trips.passenger(0));
        Socket driverSocket = new Socket(driver, Trips.logIn(driver));
        String tourId = book(key, "1", null).get("tourId").getAsString();
        assertTrue(driverSocket.next().startsWith("NGB,"));
        assertEquals("201", Trips.call("PUT", "passenger/expire/" + tourId + ".json", key, null).get("statusCode").getAsString());
        assertEquals("CGB," + tourId, driverSocket.next());
        assertEquals("ERROR-BUSSINESS", Trips.call("GET", "passenger/booking-status.json", key, null).get("type").getAsString());
        // a ride for later is told to the driver as RLNJ
        book(key, "1", pickupIn(120));
        assertTrue(driverSocket.next().startsWith("RLNJ,"));
        driverSocket.close();
    }

    private static JsonObject estimate(String key, String carTypeId, double[] to, String promoCode) {
        JsonObject body = new JsonObject();
        body.addProperty("carTypeId", carTypeId);
        body.addProperty("sLatitude", String.valueOf(Trips.PICKUP[0]));
        body.addProperty("sLongitude", String.valueOf(Trips.PICKUP[1]));
        body.addProperty("dLatitude", String.valueOf(to[0]));
        body.addProperty("dLongitude", String.valueOf(to[1]));
        body.addProperty("promoCode", promoCode);
        return Trips.call("POST", "tours/fare-details-api.json", key, body.toString());
    }

    /** A cash booking from the pickup to the destination, for now or for the given "M-d-yyyy H:m:s" time. */
    private static JsonObject book(String key, String carTypeId, String pickupTime) {
        JsonObject body = new JsonObject();
        body.addProperty("carTypeId", carTypeId);
        body.addProperty("sourceAddress", "Posta");
        body.addProperty("sLatitude", String.valueOf(Trips.PICKUP[0]));
        body.addProperty("sLongitude", String.valueOf(Trips.PICKUP[1]));
        body.addProperty("destinationAddress", "The Slipway");
        body.addProperty("dLatitude", String.valueOf(Trips.DESTINATION[0]));
        body.addProperty("dLongitude", String.valueOf(Trips.DESTINATION[1]));
        body.addProperty("paymentType", 1);
        body.addProperty("rideLater", pickupTime != null);
        body.addProperty("rideLaterPickupTimeLogs", pickupTime);
        return Trips.call("POST", "passenger/carbook.json", key, body.toString());
    }

    private static String pickupIn(int minutes) {
        return new SimpleDateFormat("M-d-yyyy H:m:0").format(System.currentTimeMillis() + minutes * 60000L);
    }

    private static String message(JsonObject error) {
        return error.getAsJsonArray("messages").get(0).getAsString();
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The driver's socket, registered, keeping what the server sends. */
    private static class Socket extends WebSocketClient {
        private final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();

        Socket(JsonObject driver, String sessionKey) throws Exception {
            super(new URI(Trips.store().settings.get("webSocketPath").getAsString()));
            connectBlocking(5, TimeUnit.SECONDS);
            send("REG`" + driver.get("userId").getAsString() + "``" + sessionKey);
            assertEquals("SRE", next());
        }

        String next() throws InterruptedException {
            String message = messages.poll(5, TimeUnit.SECONDS);
            assertTrue("no socket message", message != null);
            return message;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            messages.add(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
