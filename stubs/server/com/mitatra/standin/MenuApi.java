package com.mitatra.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitatra.standin.StandInServer.ApiError;
import com.mitatra.standin.StandInServer.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The stand-in server's menu services: emergency contacts, notifications, contact details, profile, tip, push setting
 * and password.
 *
 * Kept on the user record (read by others through the static helpers at the end):
 *   emergencyContact      [{emergencyNumberPersonalId, name, phoneNo}] (EmergencyModel's name; the SOS reads it)
 *   notifications         [{apnsNotificationMessageId, message, createdAt (ms)}], added by addNotification
 *   notificationsSeenAt   ms of the last notificationtimerecord call; newer notifications make the badge count
 */
public class MenuApi {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9]{7,15}");
    private static final int MIN_PASSWORD_LENGTH = 6;

    private final StandInServer server;
    private final Store store;

    MenuApi(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("GET", "emergency.json", true, this::emergencyContacts);
        server.route("POST", "emergency/numbers/personal.json", true, this::addEmergencyContacts);
        server.route("DELETE", "emergency/numbers/personal/{x}.json", true, this::deleteEmergencyContact);
        server.route("GET", "user/notification/{x}/{x}.json", true, this::notificationPage);
        server.route("DELETE", "user/notification.json", true, this::deleteNotification);
        server.route("GET", "user/clear-all-notifications.json", true, this::clearNotifications);
        server.route("POST", "notificationtimerecord.json", true, this::notificationsSeen);
        server.route("POST", "user/notification/{x}.json", true, this::pushSetting);
        server.route("GET", "contact-us.json", false, r -> store.seed.getAsJsonObject("contactUs"));
        server.route("PUT", "user/update-passenger.json", true, this::updateProfile);
        server.route("PUT", "user/tip.json", true, this::tip);
        server.route("POST", "user/password-update.json", true, this::changePassword);
        server.route("DELETE", "profile-image.json", true, this::removePhoto);
        seedNotifications();
    }

    /** The seeded notifications, dated minutesAgo before the server started. */
    private void seedNotifications() {
        JsonArray seeded = store.seedArray("notifications");
        if (seeded == null) {
            return;
        }
        for (JsonElement element : seeded) {
            JsonObject notification = element.getAsJsonObject();
            JsonObject user = store.userByLogin(Store.text(notification, "email"), null);
            if (user != null) {
                long createdAt = System.currentTimeMillis() - notification.get("minutesAgo").getAsLong() * 60000L;
                addNotification(store, user, Store.text(notification, "message"), createdAt);
            }
        }
    }

    // ---- Emergency contacts ----

    private Object emergencyContacts(Request r) {
        JsonObject answer = new JsonObject();
        answer.add("emergencyContact", emergencyContactsOf(r.user).deepCopy());
        return answer;
    }

    /** Adds every contact of contactNumberList; a number already on the list is refused. */
    private Object addEmergencyContacts(Request r) {
        JsonElement list = r.json().get("contactNumberList");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            throw new ApiError(400, "Choose a contact to add.");
        }
        JsonArray contacts = emergencyContactsOf(r.user);
        List<JsonObject> added = new ArrayList<>();
        for (JsonElement element : list.getAsJsonArray()) {
            JsonObject contact = element.getAsJsonObject();
            String name = Store.text(contact, "name");
            String phoneNo = Store.text(contact, "phoneNo");
            if (name == null || name.trim().isEmpty() || phoneNo == null || !PHONE.matcher(phoneNo.trim()).matches()) {
                throw new ApiError(400, "Each contact needs a name and a valid phone number.");
            }
            for (JsonElement existing : contacts) {
                if (phoneNo.trim().equals(Store.text(existing.getAsJsonObject(), "phoneNo"))) {
                    throw new ApiError(400, phoneNo.trim() + " is already one of your emergency contacts.");
                }
            }
            JsonObject stored = new JsonObject();
            stored.addProperty("emergencyNumberPersonalId", store.nextId());
            stored.addProperty("name", name.trim());
            stored.addProperty("phoneNo", phoneNo.trim());
            added.add(stored);
        }
        for (JsonObject stored : added) {
            contacts.add(stored);
        }
        return StandInServer.success(added.size() == 1 ? "Emergency contact added." : "Emergency contacts added.");
    }

    private Object deleteEmergencyContact(Request r) {
        if (!removeById(emergencyContactsOf(r.user), "emergencyNumberPersonalId", r.param(0))) {
            throw new ApiError(400, "No such emergency contact.");
        }
        return StandInServer.success("Emergency contact deleted.");
    }

    // ---- Notifications ----

    /** Page pageNo (from 1) of pageSize, newest first, with the page count and the unread count. */
    private Object notificationPage(Request r) {
        int pageNo;
        int pageSize;
        try {
            pageNo = Integer.parseInt(r.param(0));
            pageSize = Integer.parseInt(r.param(1));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Page number and page size must be numbers.");
        }
        if (pageNo < 1 || pageSize < 1) {
            throw new ApiError(400, "Page number and page size must be 1 or more.");
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement element : notificationsOf(r.user)) {
            all.add(element.getAsJsonObject());
        }
        all.sort((a, b) -> Long.compare(b.get("createdAt").getAsLong(), a.get("createdAt").getAsLong()));
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) {
            page.add(all.get(i).deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.add("notificationMap", page);
        answer.addProperty("totalPages", (all.size() + pageSize - 1) / pageSize);
        answer.addProperty("badgeCount", badgeCount(r.user));
        return answer;
    }

    private Object deleteNotification(Request r) {
        String id = r.query.get("apnsNotificationMessageId");
        if (id == null || !removeById(notificationsOf(r.user), "apnsNotificationMessageId", id)) {
            throw new ApiError(400, "No such notification.");
        }
        return StandInServer.success("Notification deleted.");
    }

    private Object clearNotifications(Request r) {
        r.user.add("notifications", new JsonArray());
        return StandInServer.success("All notifications cleared.");
    }

    /** The user has seen the notifications: the badge count starts again from now. */
    private Object notificationsSeen(Request r) {
        r.user.addProperty("notificationsSeenAt", System.currentTimeMillis());
        return StandInServer.success("Notification time recorded.");
    }

    /** user/notification/true.json or false.json: whether pushes are sent to the user. */
    private Object pushSetting(Request r) {
        String value = r.param(0);
        if (!"true".equals(value) && !"false".equals(value)) {
            throw new ApiError(400, "Push notifications can only be turned on (true) or off (false).");
        }
        r.user.addProperty("notificationStatus", value);
        return StandInServer.success("true".equals(value) ? "Push notifications are on." : "Push notifications are off.");
    }

    // ---- Contact details, profile, tip, password, photo ----

    /** Takes the names, e-mail and photo of the sent UserModel; answers the updated user. */
    private Object updateProfile(Request r) {
        JsonObject body = r.json();
        takeNames(store, r.user, body);
        if (body.has("photoUrl") && !body.get("photoUrl").isJsonNull()) {
            r.user.addProperty("photoUrl", body.get("photoUrl").getAsString());
        }
        return Store.sent(r.user);
    }

    /** The default tip added to the user's fares: a whole amount, 0 or more. */
    private Object tip(Request r) {
        String tip = trimmed(r.json(), "tip");
        if (!tip.matches("[0-9]{1,6}")) {
            throw new ApiError(400, "The tip must be a whole amount of 0 or more.");
        }
        r.user.addProperty("tip", String.valueOf(Integer.parseInt(tip)));
        return StandInServer.success("Your tip of " + Integer.parseInt(tip) + " is saved.");
    }

    private Object changePassword(Request r) {
        JsonObject body = r.json();
        String userId = Store.text(r.user, "userId");
        String oldPassword = Store.text(body, "oldPassword");
        String newPassword = Store.text(body, "newPassword");
        if (oldPassword == null || !oldPassword.equals(store.passwords.get(userId))) {
            throw new ApiError(400, "The old password is not correct.");
        }
        if (newPassword == null || newPassword.length() < MIN_PASSWORD_LENGTH) {
            throw new ApiError(400, "The new password must have at least " + MIN_PASSWORD_LENGTH + " characters.");
        }
        store.passwords.put(userId, newPassword);
        return StandInServer.success("Your password has been changed.");
    }

    private Object removePhoto(Request r) {
        String photoUrl = Store.text(r.user, "photoUrl");
        if (photoUrl == null || photoUrl.isEmpty()) {
            throw new ApiError(400, "You have no profile photo.");
        }
        r.user.addProperty("photoUrl", "");
        return StandInServer.success("Your profile photo is removed.");
    }

    /** The user's names and e-mail from the body, checked as the settings screens check them (the driver's too). */
    static void takeNames(Store store, JsonObject user, JsonObject body) {
        String firstName = trimmed(body, "firstName");
        String lastName = trimmed(body, "lastName");
        String email = trimmed(body, "email");
        if (firstName.isEmpty() || lastName.isEmpty()) {
            throw new ApiError(400, "First and last name are required.");
        }
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError(400, "Enter a valid e-mail address.");
        }
        JsonObject other = store.userByLogin(email, null);
        if (other != null && other != user) {
            throw new ApiError(400, "This e-mail is already registered.");
        }
        user.addProperty("firstName", firstName);
        user.addProperty("lastName", lastName);
        user.addProperty("email", email);
    }

    private static String trimmed(JsonObject body, String name) {
        String value = Store.text(body, name);
        return value == null ? "" : value.trim();
    }

    private static boolean removeById(JsonArray list, String idName, String id) {
        Iterator<JsonElement> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (id.equals(Store.text(iterator.next().getAsJsonObject(), idName))) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    // ---- Helpers for the other services ----

    /** The user's emergency contacts, as stored (the SOS sends its SMS to them). */
    public static JsonArray emergencyContactsOf(JsonObject user) {
        if (!user.has("emergencyContact")) {
            user.add("emergencyContact", new JsonArray());
        }
        return user.getAsJsonArray("emergencyContact");
    }

    static JsonArray notificationsOf(JsonObject user) {
        if (!user.has("notifications")) {
            user.add("notifications", new JsonArray());
        }
        return user.getAsJsonArray("notifications");
    }

    /** Stores a notification for the user (what the server also pushes), e.g. when a trip changes state. */
    public static JsonObject addNotification(Store store, JsonObject user, String message, long createdAt) {
        JsonObject notification = new JsonObject();
        notification.addProperty("apnsNotificationMessageId", store.nextId());
        notification.addProperty("message", message);
        notification.addProperty("createdAt", createdAt);
        notificationsOf(user).add(notification);
        return notification;
    }

    /** How many of the user's notifications came after the last notificationtimerecord call (user/badge-count). */
    public static int badgeCount(JsonObject user) {
        long seenAt = user.has("notificationsSeenAt") ? user.get("notificationsSeenAt").getAsLong() : 0;
        int count = 0;
        for (JsonElement element : notificationsOf(user)) {
            if (element.getAsJsonObject().get("createdAt").getAsLong() > seenAt) {
                count++;
            }
        }
        return count;
    }
}
