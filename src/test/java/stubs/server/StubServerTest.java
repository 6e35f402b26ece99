package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stub server's own error answers, which no app or SDK test reaches. */
public class StubServerTest {
    private final HttpClient client = HttpClient.newHttpClient();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject send(HttpRequest.Builder request) throws Exception {
        String body = client.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
        return JsonParser.parseString(body).getAsJsonObject();
    }

    @Test
    public void configForUnknownClientIdIsErrorState() throws Exception {
        JsonObject known = send(HttpRequest.newBuilder(URI.create(server.baseUrl() + "/sdk/web/" + server.clientId() + "/config")));
        JsonObject unknown = send(HttpRequest.newBuilder(URI.create(server.baseUrl() + "/sdk/web/someone-else/config")));

        assertEquals("1", known.get("state").getAsString());
        assertEquals("0", unknown.get("state").getAsString());
        assertFalse(unknown.has("result"));
    }

    @Test
    public void visitorLoginWithNeverMintedCodeGetsNoToken() throws Exception {
        String body = "{\"params\":\"neverMinted\",\"tenantCode\":\"0435\",\"productCode\":\"IL0435000001\"}";
        JsonObject answer = send(HttpRequest.newBuilder(URI.create(server.baseUrl() + "/sso/visitor/login"))
                .POST(HttpRequest.BodyPublishers.ofString(body)));

        assertEquals("401", answer.get("code").getAsString());
        assertFalse(answer.has("data"));
    }
}
