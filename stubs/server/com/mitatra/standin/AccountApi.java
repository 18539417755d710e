package com.mitatra.standin;

import com.google.gson.JsonObject;
import com.mitatra.standin.StandInServer.ApiError;
import com.mitatra.standin.StandInServer.Request;

import java.nio.file.Files;
import java.nio.file.Path;

/** The stand-in server's account services: settings, log in and out, sign-up, photo, verification, legal pages. */
class AccountApi {

    private final StandInServer server;
    private final Store store;

    AccountApi(StandInServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("GET", "app-settings.json", false, r -> store.settings);
        server.route("POST", "login.json", false, this::login);
        server.route("DELETE", "logout.json", true, this::logout);
        server.route("POST", "user.json", false, this::signUp);
        server.route("POST", "/lssl/userimage.do", false, this::uploadImage);
        server.route("GET", "/lssl/images/{x}", false, this::image);
        server.route("POST", "user/forgot-password.json", false, this::forgotPassword);
        server.route("PUT", "user/verification.json", true, this::verify);
        server.route("POST", "user/code-resent.json", true, this::resendCode);
        server.route("PUT", "user/phone-update.json", true, this::updatePhone);
        server.route("GET", "user/user-details.json", true, r -> Store.sent(r.user));
        server.route("GET", "user/credits.json", true, this::credits);
        server.route("GET", "privacy-policy.json", false, r -> legal("privacyPolicy"));
        server.route("GET", "terms-conditions.json", false, r -> legal("termsConditions"));
        server.route("GET", "about-us.json", false, r -> legal("aboutUs"));
        server.route("GET", "refund-policy.json", false, r -> legal("refundPolicy"));
    }

    /**
     * The login field holds an e-mail address or a phone number (with its country code); the role must match, where an
     * operator or business owner logs in with the passenger role "5" (they use the passenger app).
     */
    private Object login(Request r) {
        JsonObject body = r.json();
        JsonObject user = userByLogin(body);
        String role = Store.text(body, "roleId");
        String userRole = user == null ? null : Store.text(user, "userRole");
        if ("operator".equalsIgnoreCase(userRole) || "business owner".equalsIgnoreCase(userRole)) {
            userRole = "5";
        }
        if (user == null || !store.passwords.get(Store.text(user, "userId")).equals(Store.text(body, "password"))
                || (role != null && !role.equals(userRole))) {
            throw new ApiError(400, "Invalid e-mail, phone number or password.");
        }
        store.openSession(user);
        return Store.sent(user);
    }

    /** The user that a login form names: "email" holds the e-mail or the phone number, a phone with "phoneNoCode". */
    private JsonObject userByLogin(JsonObject body) {
        String login = Store.text(body, "email");
        String phoneNoCode = Store.text(body, "phoneNoCode");
        JsonObject user = store.userByLogin(login, login);
        if (user != null && phoneNoCode != null && !phoneNoCode.isEmpty() && login.equals(Store.text(user, "phoneNo"))
                && !phoneNoCode.equals(Store.text(user, "phoneNoCode"))) {
            return null;
        }
        return user;
    }

    private Object logout(Request r) {
        store.closeSession(r.headers.get("x-api-key"));
        return StandInServer.success("You have been logged out.");
    }

    /**
     * A new passenger: unverified, with a verification code sent, a session open and a referral code of their own; the
     * code typed at sign-up is the friend's who referred them.
     */
    private Object signUp(Request r) {
        JsonObject body = r.json();
        String email = Store.text(body, "email");
        String phoneNo = Store.text(body, "phoneNo");
        String password = Store.text(body, "password");
        if (email == null || phoneNo == null || password == null || Store.text(body, "firstName") == null) {
            throw new ApiError(400, "First name, e-mail, phone number and password are required.");
        }
        if (store.userByLogin(email, phoneNo) != null) {
            throw new ApiError(400, "This e-mail or phone number is already registered.");
        }
        String friendsCode = Store.text(body, "referralCode");
        if (friendsCode != null && !friendsCode.trim().isEmpty()) {
            JsonObject friend = userByReferralCode(friendsCode.trim());
            if (friend == null) {
                throw new ApiError(400, "The referral code " + friendsCode.trim() + " is not valid.");
            }
            body.addProperty("referredBy", Store.text(friend, "userId"));
        }
        body.addProperty("referralCode", newReferralCode());
        body.remove("password");
        body.remove("apiSessionKey");
        body.addProperty("userRole", "5");
        body.addProperty("verified", false);
        body.addProperty("status", "active");
        body.addProperty("notificationStatus", "true");
        if (!body.has("photoUrl")) {
            body.addProperty("photoUrl", "");
        }
        JsonObject user = store.addUser(body, password);
        store.newVerificationCode(user);
        store.openSession(user);
        return Store.sent(user);
    }

    /** The user whose own referral code this is (in any case), or null. */
    private JsonObject userByReferralCode(String code) {
        for (JsonObject user : store.users) {
            if (code.equalsIgnoreCase(Store.text(user, "referralCode"))) {
                return user;
            }
        }
        return null;
    }

    /** A referral code that no user has yet. */
    private String newReferralCode() {
        String code;
        do {
            code = Store.token(6).toUpperCase();
        } while (userByReferralCode(code) != null);
        return code;
    }

    /** Keeps the uploaded photo (the multipart part's bytes) and answers the URL it is served at. */
    private Object uploadImage(Request r) throws Exception {
        String contentType = r.headers.get("content-type");
        if (contentType == null || !contentType.contains("boundary=")) {
            throw new ApiError(400, "No image was sent.");
        }
        byte[] image = Multipart.firstFile(r.rawBody, contentType.substring(contentType.indexOf("boundary=") + 9));
        if (image == null || image.length == 0) {
            throw new ApiError(400, "No image was sent.");
        }
        String name = Store.token(12) + ".jpg";
        Files.write(imageDir().resolve(name), image);
        JsonObject answer = new JsonObject();
        // relative to the server base and /lssl, as the app builds photo addresses
        answer.addProperty("profileImageURL", "/images/" + name);
        if (r.user != null) {
            r.user.addProperty("photoUrl", answer.get("profileImageURL").getAsString());
        }
        return answer;
    }

    private Object image(Request r) throws Exception {
        Path file = imageDir().resolve(r.param(0).replace("/", ""));
        if (!Files.exists(file)) {
            throw new ApiError(404, "No such image.");
        }
        return new StandInServer.Response(200, "image/jpeg", Files.readAllBytes(file));
    }

    private static Path imageDir() throws Exception {
        Path dir = Path.of(System.getProperty("java.io.tmpdir"), "mitatra-standin-images");
        Files.createDirectories(dir);
        return dir;
    }

    /** Sends a new password to the user's e-mail or phone (the stand-in stores it as the password). */
    private Object forgotPassword(Request r) {
        JsonObject user = userByLogin(r.json());
        if (user == null) {
            throw new ApiError(400, "No account is registered with this e-mail or phone number.");
        }
        store.passwords.put(Store.text(user, "userId"), Store.token(8));
        return StandInServer.success("A new password has been sent to your registered e-mail and phone.");
    }

    private Object verify(Request r) {
        String code = r.query.get("verificationCode");
        if (code == null || !code.equals(store.verificationCodeOf(Store.text(r.user, "userId")))) {
            throw new ApiError(400, "The verification code is not correct.");
        }
        r.user.addProperty("verified", true);
        return StandInServer.success("Your phone number is verified.");
    }

    private Object resendCode(Request r) {
        store.newVerificationCode(r.user);
        return StandInServer.success("A new verification code has been sent to " + Store.text(r.user, "phoneNoCode") + " "
                + Store.text(r.user, "phoneNo") + ".");
    }

    /** A new number before verification: it must be free; a new code goes to it. */
    private Object updatePhone(Request r) {
        String phoneNo = r.query.get("phoneNo");
        String phoneNoCode = r.query.get("phoneNoCode");
        if (phoneNo == null || phoneNo.trim().isEmpty()) {
            throw new ApiError(400, "Enter a phone number.");
        }
        JsonObject other = store.userByLogin(null, phoneNo.trim());
        if (other != null && other != r.user) {
            throw new ApiError(400, "This phone number is already registered.");
        }
        r.user.addProperty("phoneNo", phoneNo.trim());
        if (phoneNoCode != null) {
            r.user.addProperty("phoneNoCode", phoneNoCode.trim());
        }
        r.user.addProperty("verified", false);
        store.newVerificationCode(r.user);
        return StandInServer.success("Your phone number is updated. A verification code has been sent to it.");
    }

    /** The user's app credit, under both names the app reads it by. */
    private Object credits(Request r) {
        double credit = r.user.has("credit") ? r.user.get("credit").getAsDouble() : 0;
        JsonObject answer = new JsonObject();
        answer.addProperty("credit", credit);
        answer.addProperty("taxijetCredits", String.valueOf(credit));
        return answer;
    }

    private JsonObject legal(String page) {
        JsonObject answer = new JsonObject();
        answer.add(page, store.seed.getAsJsonObject("legal").get(page));
        return answer;
    }
}
