package com.mitatra.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own server, which can't be had here. It answers on 127.0.0.1 only: the REST API under
 * /lssl/api/ (JSON named as the app's Gson models), the photo upload, the Google web services the app calls over
 * HTTP and the payment gateways' pages, with in-memory state seeded from seed.json beside this file; the real-time
 * socket runs beside it (SocketHub). Start alone: see the README.
 */
public class StandInServer {

    public static final String API = "/lssl/api/";
    static final Gson GSON = new Gson();

    /** A request as the handlers see it: the path after /lssl/api/ (or the service root), its parts and the caller. */
    public static class Request {
        public String method;
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, String> headers = new LinkedHashMap<>();
        public byte[] rawBody = new byte[0];
        public List<String> params = new ArrayList<>();
        /** The user whose x-api-key came with the request, or null. */
        public JsonObject user;

        public JsonObject json() {
            String text = new String(rawBody, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return new JsonObject();
            }
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        public String param(int index) {
            return params.get(index);
        }
    }

    /** An answer: status, content type and body. */
    public static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** What a route does; it may return a JsonElement, a Response or a String. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A business error: answered as {"type":"error","messages":[...],"statusCode":...}. */
    public static class ApiError extends RuntimeException {
        final int statusCode;

        public ApiError(int statusCode, String message) {
            super(message);
            this.statusCode = statusCode;
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final boolean needsSession;
        final Handler handler;

        Route(String method, Pattern pattern, boolean needsSession, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.needsSession = needsSession;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private SocketHub socketHub;
    public final Store store;

    public StandInServer() throws IOException {
        store = new Store(loadSeed());
    }

    static JsonObject loadSeed() throws IOException {
        String path = System.getProperty("mitatra.seed", "stubs/server/seed.json");
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * Adds a route. The pattern is a path after /lssl/api/ (or from the root when it starts with "/"), where {x}
     * stands for one path segment handed to the handler as a parameter.
     */
    public void route(String method, String pattern, boolean needsSession, Handler handler) {
        String root = pattern.startsWith("/") ? "" : API;
        String regex = Pattern.quote(root + pattern).replace("{x}", "\\E([^/]*?)\\Q");
        routes.add(new Route(method, Pattern.compile(regex), needsSession, handler));
    }

    /** Starts HTTP on httpPort and the socket on socketPort (0 picks free ports). */
    public void start(int httpPort, int socketPort) throws IOException {
        socketHub = new SocketHub(store, socketPort);
        socketHub.start();
        store.socketHub = socketHub;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        new AccountApi(this).register();
        new GoogleApi(this).register();
        new HomeApi(this).register();
        new TripApi(this).register();
        new HistoryApi(this).register();
        new PaymentApi(this).register();
        new MenuApi(this).register();
        new DriverApi(this).register();
        http.start();
        store.settings.addProperty("webSocketPath", "ws://127.0.0.1:" + socketHub.awaitPort() + "/websocket");
    }

    public void stop() {
        http.stop(0);
        socketHub.shutdown();
    }

    /** The base URL of the app server and of the Google web services: http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = dispatch(exchange);
        } catch (ApiError e) {
            response = json(e.statusCode == 401 ? 401 : 400, error(e.statusCode, e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            response = json(500, error(500, "Server error: " + e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private Response dispatch(HttpExchange exchange) throws Exception {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        request.path = path;
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                // the app puts values such as "+255" into URLs unencoded: a '+' stays a '+'
                request.query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value.replace("+", "%2B"), "UTF-8"));
            }
        }
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        request.rawBody = readAll(exchange.getRequestBody());
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (!route.method.equals(request.method) || !matcher.matches()) {
                continue;
            }
            for (int i = 1; i <= matcher.groupCount(); i++) {
                request.params.add(URLDecoder.decode(matcher.group(i), "UTF-8"));
            }
            request.user = store.userBySession(request.headers.get("x-api-key"));
            if (route.needsSession && request.user == null) {
                throw new ApiError(401, "Your session has expired. Please log in again.");
            }
            Object answer;
            synchronized (store) {
                answer = route.handler.handle(request);
            }
            if (answer instanceof Response) {
                return (Response) answer;
            }
            if (answer instanceof String) {
                return new Response(200, "text/html; charset=utf-8", (String) answer);
            }
            return json(200, (JsonElement) answer);
        }
        return json(404, error(404, "No such service: " + request.method + " " + path));
    }

    static Response json(int status, JsonElement body) {
        return new Response(status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    /** The error shape ResponseParser reads. */
    static JsonObject error(int statusCode, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("type", "error");
        JsonArray messages = new JsonArray();
        messages.add(message);
        error.add("messages", messages);
        error.addProperty("statusCode", statusCode);
        return error;
    }

    /** The success shape ResponseParser reads as a MessageModel. */
    public static JsonObject success(String message) {
        JsonObject success = error(200, message);
        success.addProperty("type", "success");
        return success;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the stand-in alone: java ... com.mitatra.standin.StandInServer [httpPort [socketPort]] */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8081);
        System.out.println("Stand-in server at " + server.baseUrl() + API + ", socket " + server.store.settings.get("webSocketPath").getAsString());
        System.out.println("Point the app at it with -Dmitatra.server.base=" + server.baseUrl() + " -Dmitatra.maps.base=" + server.baseUrl());
    }
}
