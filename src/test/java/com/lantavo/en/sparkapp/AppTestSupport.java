package com.lantavo.en.sparkapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Shared set-up of the app tests: the stand-in server with the settings pointed at it, and a
 * sign-on front that passes requests on to it unless a test asks it to answer a fault. The
 * sign-on client reads its settings once per process, so every app test starts here.
 */
public final class AppTestSupport {
    /** Fault the sign-on front answers instead of passing on: null, or one of the names below. */
    public static volatile String ssoFault;
    /**
     * Fault names. Each one applies only to its own endpoint, openapi or visitor.
     */
    public static final String OPENAPI_HTTP_500 = "openapi 500";
    public static final String OPENAPI_BAD_SIGN = "openapi bad sign";
    public static final String VISITOR_HTTP_500 = "visitor 500";
    public static final String VISITOR_NO_TOKEN = "visitor no token";

    private static StubServer stub;

    private AppTestSupport() {
    }

    /**
     * Built once per process. The first call starts the front and sets the properties; later calls
     * return the same stub. The front is never stopped.
     */
    public static synchronized StubServer server() throws Exception {
        if (stub == null) {
            stub = StubServer.shared();
            HttpClient client = HttpClient.newHttpClient();
            // Port 0 lets the system pick a free loopback port.
            HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            front.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                boolean openApi = path.endsWith("/openapi");
                // Every request is passed on as a POST to the same path on the stub, whatever
                // method it arrived with.
                HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(stub.baseUrl() + path))
                        .POST(HttpRequest.BodyPublishers.ofByteArray(exchange.getRequestBody().readAllBytes()));
                exchange.getRequestHeaders().forEach((name, values) -> {
                    // Only X- headers and Content-Type are passed on, each with its first value
                    // only.
                    if (name.startsWith("X-") || name.equalsIgnoreCase("Content-Type")) {
                        request.header(name, values.get(0));
                    }
                });
                int status;
                String body;
                try {
                    // The stub is always called, even when a fault will replace its answer.
                    HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
                    status = response.statusCode();
                    body = response.body();
                } catch (InterruptedException e) {
                    // The handler may only throw IOException, so the interrupt is wrapped in one.
                    throw new java.io.IOException(e);
                }
                String fault = ssoFault;
                if (openApi ? OPENAPI_HTTP_500.equals(fault) : VISITOR_HTTP_500.equals(fault)) {
                    status = 500;
                    body = "server error";
                } else if (openApi && OPENAPI_BAD_SIGN.equals(fault)) {
                    // Same length, one character changed: a well-formed signature that does not verify.
                    int at = body.indexOf("\"sign\":\"") + 8;
                    // The 8 skips the characters of "sign":" to reach the first character of the
                    // value. The stub's openapi reply must carry that field.
                    body = body.substring(0, at) + (body.charAt(at) == 'A' ? 'B' : 'A') + body.substring(at + 1);
                } else if (!openApi && VISITOR_NO_TOKEN.equals(fault)) {
                    // A success code with an empty data object: a well-formed reply that has no
                    // token.
                    body = "{\"code\":\"200\",\"msg\":\"success\",\"data\":{}}";
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // The length is that of the UTF-8 bytes, not of the string.
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            front.start();
            String base = "http://127.0.0.1:" + front.getAddress().getPort();
            // Set once, before any sign-on client reads them, because that client reads its
            // settings only once per process.
            System.setProperty("sso.openapiBaseURL", base + "/sso/openapi");
            System.setProperty("sso.visitorLoginBaseURL", base + "/sso");
        }
        return stub;
    }

    /** Runs the main looper until the condition holds (background replies post to it), at most 15 s. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Returns false on timeout rather than throwing, so the caller asserts on the result.
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            // The looper is run before each check, so replies posted since the last pass count.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
