package com.mitatra.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's in-memory state, seeded from seed.json: app settings, users (passengers and the seeded
 * drivers), their passwords, session keys and verification codes, and the seeded reference data.
 */
public class Store {

    private static final SecureRandom RANDOM = new SecureRandom();

    public final JsonObject seed;
    public final JsonObject settings;
    public final List<JsonObject> users = new ArrayList<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> verificationCodes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    /** Every booking, as a tour record: passenger, driver, places, car type, fare and status (TripApi keeps it). */
    public final List<JsonObject> tours = new ArrayList<>();
    private int nextId = 100;
    SocketHub socketHub;

    Store(JsonObject seed) {
        this.seed = seed;
        this.settings = seed.getAsJsonObject("appSettings").deepCopy();
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject seeded = element.getAsJsonObject().deepCopy();
            String password = seeded.remove("password").getAsString();
            addUser(seeded, password);
        }
    }

    /** Stores a new user under a fresh id; the password is kept apart from what is sent. */
    public JsonObject addUser(JsonObject user, String password) {
        user.addProperty("userId", nextId());
        users.add(user);
        passwords.put(user.get("userId").getAsString(), password);
        return user;
    }

    /** A new id for any stored record (users, tours, favourites, contacts...). */
    public String nextId() {
        return String.valueOf(nextId++);
    }

    public JsonObject userById(String userId) {
        for (JsonObject user : users) {
            if (user.get("userId").getAsString().equals(userId)) {
                return user;
            }
        }
        return null;
    }

    /** The user with this e-mail (any case) or this phone number, or null. */
    public JsonObject userByLogin(String email, String phoneNo) {
        for (JsonObject user : users) {
            if (email != null && !email.isEmpty() && email.equalsIgnoreCase(text(user, "email"))) {
                return user;
            }
            if (phoneNo != null && !phoneNo.isEmpty() && phoneNo.equals(text(user, "phoneNo"))) {
                return user;
            }
        }
        return null;
    }

    public JsonObject userBySession(String sessionKey) {
        String userId = sessionKey == null ? null : sessions.get(sessionKey);
        return userId == null ? null : userById(userId);
    }

    /** Issues a new session key for the user, stored with the user as apiSessionKey. */
    public String openSession(JsonObject user) {
        String key = token(32);
        sessions.put(key, user.get("userId").getAsString());
        user.addProperty("apiSessionKey", key);
        return key;
    }

    public void closeSession(String sessionKey) {
        String userId = sessions.remove(sessionKey);
        JsonObject user = userId == null ? null : userById(userId);
        if (user != null) {
            user.remove("apiSessionKey");
        }
    }

    /** A new 4-digit verification code for the user (the SMS the real server would send). */
    public String newVerificationCode(JsonObject user) {
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        verificationCodes.put(user.get("userId").getAsString(), code);
        return code;
    }

    /** The code last sent to the user; a test reads it as the user reads the SMS. */
    public String verificationCodeOf(String userId) {
        return verificationCodes.get(userId);
    }

    /** A driver's socket GPS message moves the driver. */
    void driverMoved(String userId, double latitude, double longitude) {
        JsonObject driver = userById(userId);
        if (driver != null) {
            driver.addProperty("latitude", latitude);
            driver.addProperty("longitude", longitude);
        }
    }

    public JsonArray seedArray(String name) {
        return seed.getAsJsonArray(name);
    }

    /** What the server keeps with a user but never sends as part of the user's record. */
    private static final List<String> PRIVATE_KEYS = java.util.Arrays.asList("notifications", "notificationsSeenAt",
            "emergencyContact", "device", "sosMessages");

    /** The user's record as it is sent: a copy without the private lists. */
    public static JsonObject sent(JsonObject user) {
        JsonObject copy = user.deepCopy();
        for (String key : PRIVATE_KEYS) {
            copy.remove(key);
        }
        return copy;
    }

    static String token(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return builder.toString();
    }

    static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
