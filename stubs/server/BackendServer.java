/*
 * Stand-in for the app's own REST backend, which can't be had here: a small HTTP server on
 * 127.0.0.1 (JDK HttpServer and Gson only) that does the real work for exactly the calls the app
 * makes. It keeps what the app sends in memory (Store), answers in the app's envelopes, issues
 * tokens and OTPs (each OTP is printed to this server's log, standing in for the SMS or e-mail a
 * real backend sends), and serves the documents it was sent. Reference data that no call of the
 * app creates comes from seed.json beside this file.
 *
 * Start it alone:  mvn -B -q compile exec:java -Dexec.mainClass=server.BackendServer -Dexec.arguments=8081
 * (exec.arguments: the build's resource step already takes exec.args for itself).
 * Tests start it in-process with BackendServer.start(0).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** The API root the app's backend URL ends with; the token endpoint sits beside it. */
    public static final String API = "/b2c/v3";
    static final long ACCESS_TOKEN_LIFE = 60 * 60 * 1000L;
    static final long REFRESH_TOKEN_LIFE = 30L * 24 * 60 * 60 * 1000L;
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** What a route does with a call; it returns the body of an HTTP 200 answer. */
    public interface Handler {
        JsonElement handle(ApiCall call) throws Exception;
    }

    /**
     * What one kind of object adds when it is saved through {@link #crud}: computed fields, or a
     * refusal (a reply) instead of the save.
     */
    public interface Hook {
        JsonObject save(ApiCall call, JsonObject object, boolean created) throws Exception;
    }

    /** Thrown by a route to answer with another HTTP code (401 for an unknown token, 400 for a refused grant). */
    public static class HttpError extends RuntimeException {
        final int code;
        final JsonObject body;

        HttpError(int code, JsonObject body) {
            super(body.toString());
            this.code = code;
            this.body = body;
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.open = open;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(path.substring(last)));
            this.pattern = Pattern.compile(regex + "/?");
        }
    }

    private static class Token {
        final String userGuid;
        final boolean refresh;
        long expires;

        Token(String userGuid, boolean refresh, long life) {
            this.userGuid = userGuid;
            this.refresh = refresh;
            this.expires = System.currentTimeMillis() + life;
        }
    }

    public final Store store;
    public final JsonObject seed;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        store = new Store(Files.createTempDirectory("backend-files"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        AccountCalls.register(this);
        ProductCalls.register(this);
        DigitalKitCalls.register(this);
        EngineerCalls.register(this);
        ServiceRequestCalls.register(this);
        CampaignCalls.register(this);
        ProfileCalls.register(this);
        NotificationCalls.register(this);
        PaymentCalls.register(this);
        PurchaseCalls.register(this);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        log("listening on http://localhost:" + server.port() + API);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a route; {name} parts of the path are handed to the handler. The caller must bring a valid token. */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    /** Adds a route that a caller without a token may use (sign-up, OTP, files, crash logs). */
    public void open(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    /**
     * The outlet's own objects of one collection: POST path stores a new one (its documents saved
     * as files), PUT, GET and DELETE path/{guid} update, return and remove one of the caller's
     * outlet. The hook adds what the kind computes before the object is stored, or refuses it.
     */
    public void crud(String path, String collection, String noun, Hook hook) {
        route("POST", path, call -> {
            JsonObject object = call.newObject();
            JsonObject refusal = hook.save(call, object, true);
            return refusal != null ? refusal : message(store.insert(collection, object));
        });
        route("PUT", path + "/{guid}", call -> {
            if (call.owned(collection, call.param("guid")) == null) {
                return notFound(noun);
            }
            JsonObject changes = call.saveDocuments(call.body.deepCopy());
            changes.remove("tenantId");
            JsonObject refusal = hook.save(call, changes, false);
            return refusal != null ? refusal : message(store.update(collection, call.param("guid"), changes));
        });
        route("GET", path + "/{guid}", call -> {
            JsonObject stored = call.owned(collection, call.param("guid"));
            return stored == null ? notFound(noun) : message(stored);
        });
        route("DELETE", path + "/{guid}", call -> {
            JsonObject stored = call.owned(collection, call.param("guid"));
            return stored == null ? notFound(noun) : message(store.remove(collection, call.param("guid")));
        });
    }

    /** The entries of a seed list of objects (reference data). */
    List<JsonObject> seedObjects(String name) {
        List<JsonObject> objects = new ArrayList<>();
        seed.getAsJsonArray(name).forEach(entry -> objects.add(entry.getAsJsonObject()));
        return objects;
    }

    /** The prepaid plan (seed data) with this planCode, or null. */
    JsonObject plan(String planCode) {
        return seedObjects("prepaidPlans").stream().filter(p -> Store.str(p, "planCode").equals(planCode)).findFirst().orElse(null);
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    // ---- OTPs and tokens ----

    /** Makes a new 6-digit OTP for a mobile number or e-mail id and prints it, as the SMS or e-mail would carry it. */
    public String newOtp(String principal) {
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(principal, otp);
        log("OTP for " + principal + ": " + otp);
        return otp;
    }

    /** The OTP last sent to a mobile number or e-mail id, as its owner reads it from the SMS or e-mail. */
    public String otp(String principal) {
        return otps.get(principal);
    }

    /** True once for the OTP last sent to the principal. */
    boolean checkOtp(String principal, String otp) {
        return otp != null && otps.remove(principal, otp);
    }

    /** A token pair for the user: the access token carries the user's guid in its middle part. */
    JsonObject issueTokens(JsonObject user) {
        String guid = user.get("guid").getAsString();
        JsonObject payload = new JsonObject();
        payload.addProperty("sub", guid);
        payload.add("tenantId", user.get("tenantId"));
        payload.addProperty("exp", (System.currentTimeMillis() + ACCESS_TOKEN_LIFE) / 1000);
        String access = "hdr." + Base64.getEncoder().encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8))
                + "." + Long.toHexString(random.nextLong());
        String refresh = "rt." + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(access, new Token(guid, false, ACCESS_TOKEN_LIFE));
        tokens.put(refresh, new Token(guid, true, REFRESH_TOKEN_LIFE));
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", access);
        answer.addProperty("refresh_token", refresh);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", ACCESS_TOKEN_LIFE / 1000);
        return answer;
    }

    /** The user a live token of the given kind belongs to, or null. */
    JsonObject tokenUser(String token, boolean refresh) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.refresh != refresh || t.expires < System.currentTimeMillis()) {
            return null;
        }
        return store.get(Store.USERS, t.userGuid);
    }

    /** Ends a token, as its lifetime running out would. */
    public void expire(String token) {
        Token t = tokens.get(token);
        if (t != null) {
            t.expires = 0;
        }
    }

    /** Ends every token of a user (on sign-out). */
    void endSessions(String userGuid) {
        tokens.values().removeIf(t -> t.userGuid.equals(userGuid));
    }

    // ---- the payment gateway ----

    /**
     * The payment gateway reports the transaction paid. This is the gateway's part, which only a
     * test plays, in-process: no HTTP call, start option or seed reaches it. A paid plan runs for
     * the plan's interval from now; the master sync then reports its planCode, nextBillingDate and
     * billAmount (the plan's price).
     */
    public synchronized void markPaid(String txnId) {
        JsonObject payment = store.first(Store.PAYMENTS, p -> txnId.equals(Store.str(p, "txnDorbevioId")));
        payment.addProperty("txnPGStatus", "SUCCESS");
        JsonObject tenant = store.get(Store.TENANTS, Store.str(payment, "tenantId"));
        JsonObject plan = plan(Store.str(payment, "refDesc"));
        if (plan != null && tenant != null) {
            ZonedDateTime next = ZonedDateTime.now().plus(plan.get("interval").getAsLong(),
                    ChronoUnit.valueOf(plan.get("intervalUnit").getAsString().toUpperCase() + "S"));
            tenant.addProperty("planCode", plan.get("planCode").getAsString());
            tenant.addProperty("nextBillingDate", next.toInstant().toEpochMilli());
            tenant.addProperty("billAmount", plan.get("price").getAsDouble());
        }
    }

    // ---- answers ----

    /** {status}: statusCode 0 and nothing else. */
    public static JsonObject ok() {
        JsonObject status = new JsonObject();
        status.addProperty("statusCode", 0);
        JsonObject reply = new JsonObject();
        reply.add("status", status);
        return reply;
    }

    /** {status, message}: one object. */
    public static JsonObject message(JsonElement message) {
        JsonObject reply = ok();
        reply.add("message", message);
        return reply;
    }

    /** {status, results, count, lastSyncTime}: a list, whole. */
    public static JsonObject results(List<? extends JsonElement> results) {
        JsonObject reply = ok();
        JsonArray array = new JsonArray();
        results.forEach(array::add);
        reply.add("results", array);
        reply.addProperty("count", results.size());
        reply.addProperty("lastSyncTime", System.currentTimeMillis());
        return reply;
    }

    /** An ItemList entry {key, value}. */
    public static JsonObject item(String key, String value) {
        JsonObject item = new JsonObject();
        item.addProperty("key", key);
        item.addProperty("value", value);
        return item;
    }

    /** A refusal the app shows as a server error: statusCode 1 with one error message. */
    public static JsonObject error(String code, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("messageDescription", description);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject status = new JsonObject();
        status.addProperty("statusCode", 1);
        status.add("errorMessages", errors);
        JsonObject reply = new JsonObject();
        reply.add("status", status);
        return reply;
    }

    /** The refusal of a call about an object the caller has none of: "No such <noun>." */
    public static JsonObject notFound(String noun) {
        return error("not_found", "No such " + noun + ".");
    }

    /** An OAuth-style refusal ({error, error_description}) with the given HTTP code. */
    static HttpError refusal(int code, String error, String description) {
        JsonObject body = BackendServer.error(error, description);
        body.addProperty("error", error);
        body.addProperty("error_description", description);
        return new HttpError(code, body);
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        byte[] answer;
        String type = "application/json";
        try {
            if ("GET".equals(method) && path.startsWith("/files/")) {
                Path file = store.file(path.substring("/files/".length()));
                if (file == null) {
                    throw refusal(404, "not_found", "No such file");
                }
                answer = Files.readAllBytes(file);
                type = Files.probeContentType(file) != null ? Files.probeContentType(file) : "application/octet-stream";
            } else {
                answer = GSON.toJson(dispatch(exchange, method, path)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            code = e.code;
            answer = e.body.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            log(method + " " + path + " failed: " + e);
            e.printStackTrace();
            code = 500;
            answer = error("server_error", String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JsonElement dispatch(HttpExchange exchange, String method, String path) throws Exception {
        String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!route.method.equals(method) || !m.matches()) {
                continue;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < route.names.size(); i++) {
                params.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
            }
            JsonObject user = tokenUser(bearer(exchange), false);
            if (user == null && !route.open) {
                throw refusal(401, "token_expired", "Your session has expired. Please sign in again.");
            }
            JsonObject body = raw.trim().startsWith("{") ? JsonParser.parseString(raw).getAsJsonObject() : new JsonObject();
            String baseUrl = "http://" + exchange.getRequestHeaders().getFirst("Host");
            log(method + " " + path);
            return route.handler.handle(new ApiCall(this, params, body, raw, user, baseUrl));
        }
        throw refusal(404, "not_found", "No such call: " + method + " " + path);
    }

    /** The caller's token: Authorization: Bearer when present (the refresh retry), else the app's nhanceat header. */
    private static String bearer(HttpExchange exchange) {
        String value = exchange.getRequestHeaders().getFirst("Authorization");
        if (value == null || !value.startsWith("Bearer ")) {
            value = exchange.getRequestHeaders().getFirst("nhanceat");
        }
        return value != null && value.startsWith("Bearer ") ? value.substring("Bearer ".length()).trim() : null;
    }
}
