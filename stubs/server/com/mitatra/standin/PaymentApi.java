package com.mitatra.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitatra.standin.StandInServer.ApiError;
import com.mitatra.standin.StandInServer.Request;
import com.mitatra.standin.StandInServer.Response;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * The stand-in server's payment services: the wallet (balance, top-up, history), pending trip payments through
 * DirectPayOnline (DPO) and CCAvenue, Stripe card tokens and the stored card, credit packs, the transaction history,
 * and the gateways' own pages (the DPO payment page, the CCAvenue transaction page) with the server's return pages.
 *
 * The gateways are billing services and answer unpaid: a payment submitted on a gateway page is declined, a card
 * given to the card service is declined, a credit pack order is not paid. Only a test may see the paid path, by
 * setting {@link #paidByTest}; nothing in the stand-in or the app sets it.
 */
public class PaymentApi {

    /** Set by test code alone: while true, the gateways accept payments and the card service issues tokens. */
    public static volatile boolean paidByTest;

    private static final String DPO_PAGE = "/dpo/payv2.php";
    private static final String DPO_RETURN = "/lssl/dpo/response.do";
    private static final String CCAVENUE_PAGE = "/ccavenue/transaction/transaction.do";
    private static final String CCAVENUE_PAY = "/ccavenue/transaction/pay.do";
    private static final String CCAVENUE_RETURN = "/lssl/ccavenue/response.do";

    private final StandInServer server;
    private final Store store;
    /** The key pair whose public half get-rsa hands out; the CCAvenue page decrypts the order with the other. */
    private final KeyPair rsaKeys;
    /** Every payment made through a gateway (wallet top-ups, trip payments, credit packs), oldest first. */
    private final List<JsonObject> transactions = new ArrayList<>();
    /** Card tokens the card service issued and no one has used yet, with the card they stand for. */
    private final Map<String, JsonObject> cardTokens = new HashMap<>();

    PaymentApi(StandInServer server) {
        this.server = server;
        this.store = server.store;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            rsaKeys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    void register() {
        server.route("GET", "user/wallet/balance.json", true, this::walletBalance);
        server.route("POST", "user/wallet/recharge.json", true, this::walletRecharge);
        server.route("GET", "user/wallet/history/{x}/{x}.json", true, this::walletHistory);
        server.route("GET", "transaction/{x}/{x}.json", true, this::transactionHistory);
        server.route("GET", "dpo/payment/pending.json", true, r -> pending(r, false));
        server.route("GET", "dpo/payment/pay-now.json", true, this::dpoPayNow);
        server.route("GET", "dpo/transaction.json", true, this::dpoTransaction);
        server.route("GET", DPO_PAGE, false, this::dpoPage);
        server.route("POST", DPO_PAGE, false, this::dpoPay);
        server.route("GET", DPO_RETURN, false, this::dpoReturn);
        server.route("GET", "ccavenue/payment/pending.json", true, r -> pending(r, true));
        server.route("POST", "ccavenue/get-rsa.json", true, this::rsaKey);
        server.route("GET", "ccavenue/transaction.json", true, this::ccAvenueTransaction);
        server.route("POST", CCAVENUE_PAGE, false, this::ccAvenuePage);
        server.route("POST", CCAVENUE_PAY, false, this::ccAvenuePay);
        server.route("GET", CCAVENUE_RETURN, false, this::ccAvenueReturn);
        server.route("POST", "/stripe/v1/tokens", false, this::cardToken);
        server.route("POST", "user/add-stripe-card.json", true, this::addCard);
        // the app's URL for this one starts with a slash, after the API's own
        server.route("POST", StandInServer.API + "/payment_gateway_logo-recharge.json", true, this::creditOrder);
        server.route("POST", "recharge/transaction.json", true, this::creditOrderStatus);
    }

    // ---------- wallet ----------

    /** The wallet is the user's credit; an empty or negative one comes with a note. */
    private Object walletBalance(Request r) {
        double credit = credit(r.user);
        JsonObject answer = new JsonObject();
        answer.addProperty("credit", credit);
        JsonArray messages = new JsonArray();
        messages.add(credit <= 0 ? "Your wallet is empty. Top up to pay for rides from it." : "");
        answer.add("messages", messages);
        return answer;
    }

    /** A top-up of a whole amount of at least 1 opens a DPO payment for it. */
    private Object walletRecharge(Request r) {
        String amount = Store.text(r.json(), "amount");
        if (amount == null || !amount.trim().matches("\\d+") || Long.parseLong(amount.trim()) < 1) {
            throw new ApiError(400, "Enter a whole amount of at least 1.");
        }
        JsonObject transaction = newTransaction(r.user, "wallet", "DPO", Long.parseLong(amount.trim()));
        return dpoPaymentLinks(transaction);
    }

    /** The user's wallet top-ups, newest first, from the offset in the path, as many as asked. */
    private Object walletHistory(Request r) {
        JsonArray page = new JsonArray();
        for (JsonObject transaction : page(userTransactions(r.user, "wallet"), r)) {
            JsonObject row = new JsonObject();
            row.addProperty("createdAt", transaction.get("createdAt").getAsString());
            row.addProperty("amount", transaction.get("amount").getAsDouble());
            row.addProperty("transactionStatus", statusText(transaction));
            page.add(row);
        }
        return page;
    }

    /** Every gateway payment of the user, newest first, paged as the wallet history. */
    private Object transactionHistory(Request r) {
        JsonArray page = new JsonArray();
        for (JsonObject transaction : page(userTransactions(r.user, null), r)) {
            JsonObject row = transaction.deepCopy();
            row.addProperty("transactionStatus", statusText(transaction));
            page.add(row);
        }
        return page;
    }

    // ---------- pending trip payments ----------

    /**
     * The user's oldest ended trip that is not paid, as the pending payment screens read it; tourId "-1" and paid
     * when there is none. The CCAvenue answer adds the merchant's credentials and the gateway's transaction pages.
     */
    private Object pending(Request r, boolean ccAvenue) {
        JsonObject tour = unpaidTour(r.user);
        JsonObject details = new JsonObject();
        if (tour == null) {
            details.addProperty("tourId", "-1");
            details.addProperty("isPaymentPaid", true);
        } else {
            details.addProperty("tourId", Store.text(tour, "tourId"));
            details.addProperty("userTourId", Store.text(tour, "userTourId"));
            details.addProperty("customerIdentifier", Store.text(r.user, "userId"));
            details.addProperty("sourceAddress", Store.text(tour, "sourceAddress"));
            details.addProperty("destinationAddress", Store.text(tour, "destinationAddress"));
            details.addProperty("dPhotoUrl", Store.text(tour, "dPhotoUrl"));
            details.addProperty("firstName", Store.text(tour, "firstName"));
            details.addProperty("finalAmountCollected", amountDue(tour));
            details.addProperty("dateTime", tour.has("dateTime") ? tour.get("dateTime").getAsLong() : 0);
            details.addProperty("isPaymentPaid", false);
            details.addProperty("pFirstName", Store.text(r.user, "firstName"));
            details.addProperty("pLastName", Store.text(r.user, "lastName"));
            details.addProperty("pEmail", Store.text(r.user, "email"));
            details.addProperty("pPhoneNo", Store.text(r.user, "phoneNo"));
            details.addProperty("pPhoneNoCode", Store.text(r.user, "phoneNoCode"));
        }
        JsonObject answer = new JsonObject();
        answer.add("pendingPaymentDetails", details);
        if (ccAvenue) {
            JsonObject credentials = store.seed.getAsJsonObject("ccAvenue").deepCopy();
            credentials.addProperty("testCCavenueTransURL", server.baseUrl() + CCAVENUE_PAGE + "?command=initiateTransaction");
            credentials.addProperty("liveCCavenueTransURL", server.baseUrl() + CCAVENUE_PAGE + "?command=initiateTransaction");
            credentials.addProperty("isLiveEnv", false);
            answer.add("ccAvenueDetails", credentials);
        }
        return answer;
    }

    /** Opens a DPO payment for the user's unpaid trip. */
    private Object dpoPayNow(Request r) {
        JsonObject tour = unpaidTour(r.user);
        if (tour == null) {
            throw new ApiError(400, "You have no trip payment to make.");
        }
        JsonObject transaction = newTransaction(r.user, "tour", "DPO", amountDue(tour));
        transaction.addProperty("tourId", Store.text(tour, "tourId"));
        return dpoPaymentLinks(transaction);
    }

    /** The status of one of the user's DPO payments: SUCCESS once paid. */
    private Object dpoTransaction(Request r) {
        JsonObject transaction = transaction(r.query.get("transactionToken"));
        if (transaction == null || !Store.text(transaction, "userId").equals(Store.text(r.user, "userId"))) {
            throw new ApiError(400, "No such transaction.");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", Store.text(transaction, "status"));
        answer.addProperty("message", statusMessage(transaction));
        return answer;
    }

    // ---------- the DPO gateway's page ----------

    /** Where the payer pays the transaction, and where the gateway sends the payer back to; typed as a success. */
    private JsonObject dpoPaymentLinks(JsonObject transaction) {
        JsonObject answer = StandInServer.success("Pay " + amountText(transaction) + " on the payment page.");
        answer.addProperty("paymentUrl", server.baseUrl() + DPO_PAGE + "?ID=" + Store.text(transaction, "reference"));
        answer.addProperty("backUrl", server.baseUrl() + DPO_RETURN);
        return answer;
    }

    /** The payment page: what is paid and a button that pays it. */
    private Object dpoPage(Request r) {
        JsonObject transaction = openTransaction(r.query.get("ID"), "DPO");
        return page("DirectPayOnline", "<p>Amount: " + amountText(transaction) + "</p>"
                + "<form method=\"post\" action=\"" + DPO_PAGE + "\">"
                + "<input type=\"hidden\" name=\"ID\" value=\"" + Store.text(transaction, "reference") + "\"/>"
                + "<input type=\"submit\" value=\"Pay\"/></form>");
    }

    /** The gateway tries the payment and sends the payer back to the merchant with the transaction id. */
    private Object dpoPay(Request r) {
        JsonObject transaction = openTransaction(form(r).get("ID"), "DPO");
        attempt(transaction);
        String reference = Store.text(transaction, "reference");
        return redirectPage(server.baseUrl() + DPO_RETURN + "?TransID=" + reference + "&TransactionToken=" + reference);
    }

    /** The merchant's return page, which the app leaves at once for its own status screen. */
    private Object dpoReturn(Request r) {
        JsonObject transaction = transaction(r.query.get("TransID"));
        return page("Payment", "<p>" + (transaction == null ? "No such transaction." : statusMessage(transaction)) + "</p>");
    }

    // ---------- CCAvenue ----------

    /** The public key to encrypt an order for an unpaid trip of the user; an ERROR text for any other order. */
    private Object rsaKey(Request r) {
        String orderId = Store.text(r.json(), "orderId");
        JsonObject tour = unpaidTour(r.user);
        JsonObject answer = new JsonObject();
        if (tour == null || !Store.text(tour, "tourId").equals(orderId)) {
            answer.addProperty("rsaKey", "ERROR: no payment is pending for order " + orderId + ".");
        } else {
            answer.addProperty("rsaKey", Base64.getEncoder().encodeToString(rsaKeys.getPublic().getEncoded()));
        }
        return answer;
    }

    /** Paid when the trip's payment was received, else an error saying it was not. */
    private Object ccAvenueTransaction(Request r) {
        JsonObject tour = TripApi.tour(store, r.query.get("tripId"));
        if (tour == null || !Store.text(tour, "passengerId").equals(Store.text(r.user, "userId"))) {
            throw new ApiError(400, "No such trip.");
        }
        if (paid(tour)) {
            return StandInServer.success("The payment for trip " + Store.text(tour, "userTourId") + " was received.");
        }
        throw new ApiError(400, "The payment for trip " + Store.text(tour, "userTourId") + " was not received.");
    }

    /**
     * The transaction page the app posts the order to: the merchant's credentials, the trip as order id, and the
     * amount encrypted with the get-rsa key. The order must match the unpaid trip; then the page offers to pay.
     */
    private Object ccAvenuePage(Request r) throws GeneralSecurityException {
        Map<String, String> order = form(r);
        JsonObject credentials = store.seed.getAsJsonObject("ccAvenue");
        if (!Store.text(credentials, "accessCode").equals(order.get("access_code"))
                || !Store.text(credentials, "merchantId").equals(order.get("merchant_id"))) {
            return page("CCAvenue", "<p>Error: the merchant's access code or id is wrong.</p>");
        }
        Map<String, String> encrypted = decodeForm(decrypt(order.get("enc_val")));
        JsonObject tour = TripApi.tour(store, order.get("order_id"));
        if (tour == null || paid(tour)) {
            return page("CCAvenue", "<p>Error: order " + html(order.get("order_id")) + " has nothing to pay.</p>");
        }
        double amount = Double.parseDouble(encrypted.get("amount"));
        if (Math.abs(amount - amountDue(tour)) > 0.005) {
            return page("CCAvenue", "<p>Error: the amount does not match the order.</p>");
        }
        JsonObject transaction = newTransaction(store.userById(Store.text(tour, "passengerId")), "tour", "CCAvenue", amount);
        transaction.addProperty("tourId", Store.text(tour, "tourId"));
        transaction.addProperty("returnUrl", order.get("redirect_url"));
        return page("CCAvenue", "<p>Order " + html(order.get("order_id")) + ": " + html(encrypted.get("currency")) + " "
                + html(encrypted.get("amount")) + "</p><form method=\"post\" action=\"" + CCAVENUE_PAY + "\">"
                + "<input type=\"hidden\" name=\"reference\" value=\"" + Store.text(transaction, "reference") + "\"/>"
                + "<input type=\"submit\" value=\"Pay\"/></form>");
    }

    /** The gateway tries the payment and sends the payer back to the merchant's return page. */
    private Object ccAvenuePay(Request r) {
        JsonObject transaction = openTransaction(form(r).get("reference"), "CCAvenue");
        attempt(transaction);
        return redirectPage(Store.text(transaction, "returnUrl") + "?order_id=" + Store.text(transaction, "tourId"));
    }

    private Object ccAvenueReturn(Request r) {
        JsonObject tour = TripApi.tour(store, r.query.get("order_id"));
        return page("Payment", "<p>" + (tour != null && paid(tour) ? "Payment received." : "Payment not received.") + "</p>");
    }

    private String decrypt(String encrypted) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsaKeys.getPrivate());
        return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    // ---------- cards ----------

    /**
     * The card service (Stripe's token API): needs a publishable key, checks the card as Stripe does, and then
     * declines it, being a billing service; while paidByTest is set it issues a token for the card.
     */
    private Object cardToken(Request r) {
        String authorization = r.headers.get("authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return cardError(401, "invalid_request_error", null, "You did not provide an API key.");
        }
        if (!authorization.substring(7).startsWith("pk_")) {
            return cardError(401, "invalid_request_error", null, "Invalid API Key provided.");
        }
        Map<String, String> card = form(r);
        String number = card.getOrDefault("card[number]", "");
        String month = card.getOrDefault("card[exp_month]", "");
        String year = card.getOrDefault("card[exp_year]", "");
        if (!luhn(number)) {
            return cardError(402, "card_error", "incorrect_number", "Your card number is incorrect.");
        }
        if (!month.matches("\\d{1,2}") || !year.matches("\\d{4}") || expired(Integer.parseInt(month), Integer.parseInt(year))) {
            return cardError(402, "card_error", "invalid_expiry_year", "Your card's expiration date is invalid.");
        }
        if (!card.getOrDefault("card[cvc]", "").matches("\\d{3,4}")) {
            return cardError(402, "card_error", "invalid_cvc", "Your card's security code is invalid.");
        }
        if (!paidByTest) {
            return cardError(402, "card_error", "card_declined", "Your card was declined.");
        }
        JsonObject cardAnswer = new JsonObject();
        cardAnswer.addProperty("brand", brand(number));
        cardAnswer.addProperty("last4", number.substring(number.length() - 4));
        cardAnswer.addProperty("exp_month", Integer.parseInt(month));
        cardAnswer.addProperty("exp_year", Integer.parseInt(year));
        JsonObject token = new JsonObject();
        token.addProperty("id", "tok_" + Store.token(24));
        token.addProperty("object", "token");
        token.add("card", cardAnswer);
        cardTokens.put(Store.text(token, "id"), cardAnswer);
        return token;
    }

    /** Stores the card a token stands for as the user's card; the token must be unused and for that number. */
    private Object addCard(Request r) {
        JsonObject body = r.json();
        String number = Store.text(body, "cardNumber");
        JsonObject card = cardTokens.get(Store.text(body, "stripeToken"));
        if (card == null || number == null || !number.endsWith(Store.text(card, "last4"))) {
            throw new ApiError(400, "The card could not be verified. Please add it again.");
        }
        cardTokens.remove(Store.text(body, "stripeToken"));
        JsonObject details = new JsonObject();
        details.addProperty("cardNumber", "************" + Store.text(card, "last4"));
        details.addProperty("cardType", Store.text(card, "brand"));
        r.user.add("creditCardDetails", details);
        r.user.addProperty("cardAvailable", true);
        return StandInServer.success("Your " + Store.text(card, "brand") + " card ending " + Store.text(card, "last4") + " is saved.");
    }

    private static Response cardError(int status, String type, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("type", type);
        if (code != null) {
            error.addProperty("code", code);
        }
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return StandInServer.json(status, answer);
    }

    static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static boolean expired(int month, int year) {
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return month < 1 || month > 12 || year < thisYear || (year == thisYear && month < now.get(Calendar.MONTH) + 1);
    }

    private static String brand(String number) {
        if (number.startsWith("4")) {
            return "Visa";
        }
        if (number.matches("5[1-5].*")) {
            return "MasterCard";
        }
        return number.matches("3[47].*") ? "American Express" : "Unknown";
    }

    // ---------- credit packs ----------

    /** Places an order for a credit pack and charges it at the gateway at once. */
    private Object creditOrder(Request r) {
        JsonObject body = r.json();
        long amount = body.has("amount") ? body.get("amount").getAsLong() : 0;
        if (amount < 1) {
            throw new ApiError(400, "Choose a credit pack to buy.");
        }
        JsonObject transaction = newTransaction(r.user, "credits", "card", amount);
        attempt(transaction);
        JsonObject answer = new JsonObject();
        answer.addProperty("rechargeOrderId", Store.text(transaction, "reference"));
        return answer;
    }

    private Object creditOrderStatus(Request r) {
        JsonObject transaction = transaction(Store.text(r.json(), "rechargeOrderId"));
        if (transaction == null || !Store.text(transaction, "userId").equals(Store.text(r.user, "userId"))) {
            throw new ApiError(400, "No such order.");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", Store.text(transaction, "status"));
        answer.addProperty("message", statusMessage(transaction));
        return answer;
    }

    // ---------- transactions ----------

    private JsonObject newTransaction(JsonObject user, String purpose, String gateway, double amount) {
        JsonObject transaction = new JsonObject();
        transaction.addProperty("reference", Store.token(20).toUpperCase(Locale.ROOT));
        transaction.addProperty("userId", Store.text(user, "userId"));
        transaction.addProperty("purpose", purpose);
        transaction.addProperty("gateway", gateway);
        transaction.addProperty("amount", amount);
        transaction.addProperty("status", "PENDING");
        transaction.addProperty("createdAt", String.valueOf(System.currentTimeMillis()));
        transactions.add(transaction);
        return transaction;
    }

    private JsonObject transaction(String reference) {
        for (JsonObject transaction : transactions) {
            if (Store.text(transaction, "reference").equals(reference)) {
                return transaction;
            }
        }
        return null;
    }

    /** A transaction of this gateway still waiting for its payment. */
    private JsonObject openTransaction(String reference, String gateway) {
        JsonObject transaction = transaction(reference);
        if (transaction == null || !gateway.equals(Store.text(transaction, "gateway"))
                || !"PENDING".equals(Store.text(transaction, "status"))) {
            throw new ApiError(400, "This payment is not open.");
        }
        return transaction;
    }

    /**
     * The gateway's answer to a payment: declined, or, while a test sets paidByTest, paid; a paid top-up or credit
     * pack adds to the user's credit and a paid trip is marked paid.
     */
    private void attempt(JsonObject transaction) {
        if (!paidByTest) {
            transaction.addProperty("status", "DECLINED");
            return;
        }
        transaction.addProperty("status", "SUCCESS");
        if ("tour".equals(Store.text(transaction, "purpose"))) {
            JsonObject tour = TripApi.tour(store, Store.text(transaction, "tourId"));
            tour.addProperty("paymentPaid", true);
            tour.addProperty("paymentStatus", "paid");
        } else {
            JsonObject user = store.userById(Store.text(transaction, "userId"));
            user.addProperty("credit", credit(user) + transaction.get("amount").getAsDouble());
        }
    }

    private List<JsonObject> userTransactions(JsonObject user, String purpose) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject transaction : transactions) {
            if (Store.text(transaction, "userId").equals(Store.text(user, "userId"))
                    && (purpose == null || purpose.equals(Store.text(transaction, "purpose")))) {
                found.add(0, transaction);
            }
        }
        return found;
    }

    /** The rows from the path's offset, at most the path's page size. */
    private static List<JsonObject> page(List<JsonObject> rows, Request r) {
        int start = Math.max(0, Integer.parseInt(r.param(0)));
        int size = Integer.parseInt(r.param(1));
        return rows.subList(Math.min(start, rows.size()), Math.min(start + size, rows.size()));
    }

    private static String statusText(JsonObject transaction) {
        switch (Store.text(transaction, "status")) {
            case "SUCCESS":
                return "Paid";
            case "DECLINED":
                return "Declined";
            default:
                return "Pending";
        }
    }

    private String statusMessage(JsonObject transaction) {
        switch (Store.text(transaction, "status")) {
            case "SUCCESS":
                return "Payment of " + amountText(transaction) + " received.";
            case "DECLINED":
                return "The payment of " + amountText(transaction) + " was declined.";
            default:
                return "The payment of " + amountText(transaction) + " has not been made.";
        }
    }

    private String amountText(JsonObject transaction) {
        return Store.text(store.settings, "currencySymbol").trim() + " "
                + String.format(Locale.US, "%.2f", transaction.get("amount").getAsDouble());
    }

    // ---------- tours and users ----------

    /** The user's oldest ended card trip not yet paid (as TripApi counts it). */
    private JsonObject unpaidTour(JsonObject user) {
        for (JsonObject tour : store.tours) {
            if (Store.text(user, "userId").equals(Store.text(tour, "passengerId")) && "ended".equals(Store.text(tour, "status"))
                    && tour.has("paymentType") && tour.get("paymentType").getAsInt() == 2 && !paid(tour)) {
                return tour;
            }
        }
        return null;
    }

    private static boolean paid(JsonObject tour) {
        return "paid".equals(Store.text(tour, "paymentStatus"));
    }

    private static double amountDue(JsonObject tour) {
        return tour.has("finalAmountCollected") ? tour.get("finalAmountCollected").getAsDouble() : 0;
    }

    private static double credit(JsonObject user) {
        return user.has("credit") ? user.get("credit").getAsDouble() : 0;
    }

    // ---------- pages and forms ----------

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body
                + "</body></html>";
    }

    /** A page that sends the browser on to the URL, as the gateways return the payer to the merchant. */
    private static String redirectPage(String url) {
        return "<!DOCTYPE html><html><head><meta http-equiv=\"refresh\" content=\"0;url=" + html(url) + "\"/></head>"
                + "<body><a href=\"" + html(url) + "\">Continue</a></body></html>";
    }

    private static Map<String, String> form(Request r) {
        return decodeForm(new String(r.rawBody, StandardCharsets.UTF_8));
    }

    private static Map<String, String> decodeForm(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
