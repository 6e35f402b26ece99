// Stand-in server: the SDK config endpoint, mini-app pages and templates, and a plain sign-on service, on 127.0.0.1.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to, run on this machine only (127.0.0.1, a free port):
 * the SDK config endpoint, the mini-app pages and templates, and the two sign-on endpoints
 * (OpenAPI short-URL call and visitor login). Data comes from {@code config.json} beside this
 * class; a string there that starts with "/" is a path on this server and is answered as its
 * full URL.
 *
 * <pre>
 * StubServer server = StubServer.start();   // listens on server.baseUrl()
 * server.applySettings();                   // sets the system properties below for the app
 * ...                                       // run the app / test
 * server.stop();                            // stops and clears those properties
 * </pre>
 * Tests in one JVM should rather share {@link #shared()}.
 *
 * Routes: GET {@code /sdk/...} config (a path segment or query value must be a known client id,
 * else {@code state "0"}); GET {@code /apps/<app>} the app's template, {@code /apps/<app>/<file>}
 * its pages; POST {@code /sso/openapi} and POST {@code /sso/visitor/login}.
 */
public final class StubServer {
    /** Base URL of the SDK config host, read where DPSDK picks the host. */
    public static final String PROP_DPSDK_HOST = "dpsdk.host";
    public static final String PROP_CLIENT_ID = "dpsdk.clientId";
    public static final String PROP_ENV = "dpsdk.env";
    public static final String PROP_FLIGHT_APP_ID = "sparkapp.flightAppId";
    public static final String PROP_HOTEL_APP_ID = "sparkapp.hotelAppId";
    /** Sign-on settings: "sso." plus the SsoConfig field name, read through SsoConfig.Companion.getPropertyOrNull. */
    public static final String PROP_SSO_PREFIX = "sso.";

    private static final String DATA = "config.json";
    private static final String VISITOR_LOGIN_PATH = "visitor/login";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final SsoCrypto crypto = new SsoCrypto();
    /** Short code minted by the OpenAPI endpoint, mapped to the tenant it was minted for. */
    private final Map<String, String> shortCodes = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> settings = new LinkedHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(DATA)) {
            data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static StubServer shared;

    /**
     * One server for the whole JVM, settings applied, never stopped: for tests in one run, since
     * the app keeps some settings in process-wide caches (e.g. the sign-on client).
     */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = start();
            shared.applySettings();
        }
        return shared;
    }

    /** Starts a new server on 127.0.0.1 with a free port. */
    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        stub.executor = Executors.newCachedThreadPool();
        stub.server.setExecutor(stub.executor);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String clientId() {
        return data.getAsJsonObject("clients").keySet().iterator().next();
    }

    public String flightAppId() {
        return data.getAsJsonObject("entries").get("flight").getAsString();
    }

    public String hotelAppId() {
        return data.getAsJsonObject("entries").get("hotel").getAsString();
    }

    /** Auth codes (visitor-login tokens) handed out so far. */
    public Collection<String> tokens() {
        return Collections.unmodifiableSet(tokens);
    }

    /** Points the app at this server through system properties; returns what it set. */
    public Map<String, String> applySettings() {
        JsonObject sso = data.getAsJsonObject("sso");
        settings.put(PROP_DPSDK_HOST, baseUrl() + "/sdk");
        settings.put(PROP_CLIENT_ID, clientId());
        settings.put(PROP_ENV, "test");
        settings.put(PROP_FLIGHT_APP_ID, flightAppId());
        settings.put(PROP_HOTEL_APP_ID, hotelAppId());
        settings.put(PROP_SSO_PREFIX + "openapiBaseURL", baseUrl() + "/sso/openapi");
        settings.put(PROP_SSO_PREFIX + "visitorLoginBaseURL", baseUrl() + "/sso");
        settings.put(PROP_SSO_PREFIX + "visitorLoginPath", VISITOR_LOGIN_PATH);
        settings.put(PROP_SSO_PREFIX + "saasPublicKey", crypto.saasPublicKey());
        settings.put(PROP_SSO_PREFIX + "customerPrivateKey", crypto.customerPrivateKey());
        for (String key : sso.keySet()) {
            settings.put(PROP_SSO_PREFIX + key, local(sso.get(key)).getAsString());
        }
        settings.forEach(System::setProperty);
        return Collections.unmodifiableMap(settings);
    }

    /** Stops the server and clears the properties {@link #applySettings()} set. */
    public void stop() {
        settings.keySet().forEach(System::clearProperty);
        settings.clear();
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/sdk/") && "GET".equals(method)) {
                config(exchange);
            } else if (path.startsWith("/apps/") && "GET".equals(method)) {
                page(exchange, path.substring("/apps/".length()));
            } else if (path.equals("/sso/openapi") && "POST".equals(method)) {
                openApi(exchange);
            } else if (path.equals("/sso/" + VISITOR_LOGIN_PATH) && "POST".equals(method)) {
                visitorLogin(exchange);
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The SDK config: the client's mini-apps with their paths made into URLs on this server. */
    private void config(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        JsonObject clients = data.getAsJsonObject("clients");
        String clientId = null;
        for (String part : (uri.getRawPath() + "/" + (uri.getRawQuery() == null ? "" : uri.getRawQuery())).split("[/&=]")) {
            String value = URLDecoder.decode(part, StandardCharsets.UTF_8);
            if (clients.has(value)) {
                clientId = value;
            }
        }
        JsonObject answer = new JsonObject();
        if (clientId == null) {
            answer.addProperty("state", "0");
            answer.addProperty("errorCode", "CLIENT_NOT_FOUND");
            answer.addProperty("msg", "unknown client id");
        } else {
            JsonObject result = new JsonObject();
            for (JsonElement appId : clients.getAsJsonArray(clientId)) {
                result.add(appId.getAsString(), local(data.getAsJsonObject("apps").get(appId.getAsString())));
            }
            answer.addProperty("state", "1");
            answer.addProperty("result", gson.toJson(result));
        }
        send(exchange, 200, "application/json", gson.toJson(answer));
    }

    /** A copy of the data element in which every string starting with "/" becomes a URL on this server. */
    private JsonElement local(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            element.getAsJsonObject().entrySet().forEach(e -> copy.add(e.getKey(), local(e.getValue())));
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            element.getAsJsonArray().forEach(e -> copy.add(local(e)));
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().startsWith("/")) {
            return new JsonPrimitive(baseUrl() + element.getAsString());
        }
        return element;
    }

    /** Pages and templates: /apps/flight is the app's template (its index.html), /apps/flight/x.html a page. */
    private void page(HttpExchange exchange, String file) throws IOException {
        String name = file.contains(".") ? file : file.replaceAll("/$", "") + "/index.html";
        InputStream in = name.contains("..") ? null : StubServer.class.getResourceAsStream("web/" + name);
        if (in == null) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        try (in) {
            send(exchange, 200, name.endsWith(".js") ? "application/javascript" : "text/html; charset=utf-8",
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** OpenAPI: checks the signed, encrypted request and answers a short URL it mints, signed and encrypted. */
    private void openApi(HttpExchange exchange) throws Exception {
        JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
        String tenantCode = exchange.getRequestHeaders().getFirst("X-Tenant-Code");
        String signed = exchange.getRequestHeaders().getFirst("X-Timestamp") + exchange.getRequestHeaders().getFirst("X-Nonce")
                + tenantCode + request.get("encryptKey").getAsString() + request.get("iv").getAsString() + request.get("body").getAsString();
        if (!crypto.verifyFromCustomer(signed, exchange.getRequestHeaders().getFirst("X-Sign"))) {
            send(exchange, 401, "application/json", "{\"code\":\"401\",\"msg\":\"signature verification failed\"}");
            return;
        }
        JsonObject plain = JsonParser.parseString(crypto.decryptFromCustomer(
                request.get("encryptKey").getAsString(), request.get("iv").getAsString(), request.get("body").getAsString())).getAsJsonObject();
        JsonObject reply = new JsonObject();
        if (!"get_login_free_redirect_url".equals(request.get("operationCode").getAsString())
                || !data.getAsJsonObject("sso").get("tenantCode").getAsString().equals(plain.get("tenantCode").getAsString())) {
            reply.addProperty("code", "400");
            reply.addProperty("msg", "unknown operation or tenant");
        } else {
            String shortCode = mint(8);
            shortCodes.put(shortCode, tenantCode);
            JsonObject shortUrl = new JsonObject();
            shortUrl.addProperty("shortUrl", baseUrl() + "/" + shortCode);
            reply.addProperty("code", "200");
            reply.addProperty("msg", "success");
            reply.add("data", shortUrl);
        }
        send(exchange, 200, "application/json", gson.toJson(crypto.encryptToCustomer(tenantCode, gson.toJson(reply))));
    }

    /** Visitor login: a token for a short code this server minted, an error for any other. */
    private void visitorLogin(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
        String shortCode = request.has("params") ? request.get("params").getAsString() : "";
        String tenantCode = request.has("tenantCode") ? request.get("tenantCode").getAsString() : "";
        JsonObject reply = new JsonObject();
        if (!tenantCode.equals(shortCodes.get(shortCode))) {
            reply.addProperty("code", "401");
            reply.addProperty("msg", "invalid short code");
        } else {
            String token = mint(32);
            tokens.add(token);
            JsonObject tokenData = new JsonObject();
            tokenData.addProperty("token", token);
            reply.addProperty("code", "200");
            reply.addProperty("msg", "success");
            reply.add("data", tokenData);
        }
        send(exchange, 200, "application/json", gson.toJson(reply));
    }

    private String mint(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        return code.toString();
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
