/*
 * Stand-in for the Braintree gateway, a server that can't be had here: a small HTTP server on
 * 127.0.0.1 that serves the configuration that its client token points at (PayPal enabled, itself
 * as the client API) and tokenizes PayPal accounts with a fresh nonce each time.
 */
package braintree;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public final class BraintreeGateway implements AutoCloseable {

    private final HttpServer server;
    private final String url;

    /** The authorization code and the nonce of the PayPal account tokenized last. */
    public volatile String lastCode;
    public volatile String lastNonce;

    public BraintreeGateway() throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        String configuration = configuration();
        server.createContext("/config", exchange -> respond(exchange, 200, configuration));
        server.createContext("/client_api/v1/payment_methods/paypal_accounts", this::tokenizePayPalAccount);
        server.start();
    }

    /** A client token that points the Braintree library at this gateway. */
    public String clientToken() {
        // The fingerprint is a fresh random UUID that this gateway never checks, unlike the
        // Braintree gateway, which authorizes client API calls by it.
        String token = "{\"configUrl\":\"" + url + "/config\",\"authorizationFingerprint\":\"" + UUID.randomUUID() + "\"}";
        return Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8));
    }

    private String configuration() throws JSONException {
        JSONObject payPal = new JSONObject()
                .put("displayName", "PelvoFen")
                .put("clientId", "pelvofen-client")
                .put("privacyUrl", url + "/privacy")
                .put("userAgreementUrl", url + "/terms")
                .put("environment", "offline")
                .put("billingAgreementsEnabled", false);
        return new JSONObject()
                .put("clientApiUrl", url + "/client_api")
                .put("environment", "development")
                .put("merchantId", "pelvofen")
                .put("challenges", new JSONArray())
                .put("paypalEnabled", true)
                .put("paypal", payPal)
                .toString();
    }

    private void tokenizePayPalAccount(HttpExchange exchange) throws IOException {
        try {
            // Any authorization code is accepted and only recorded, whereas the Braintree gateway
            // exchanges it with PayPal and rejects a code that PayPal refuses.
            JSONObject account = new JSONObject(read(exchange.getRequestBody())).getJSONObject("paypalAccount");
            lastCode = account.getJSONObject("response").getString("code");
            lastNonce = UUID.randomUUID().toString();
            JSONObject tokenized = new JSONObject()
                    .put("type", "PayPalAccount")
                    .put("nonce", lastNonce)
                    .put("description", "PayPal")
                    .put("consumed", false)
                    .put("details", new JSONObject());
            respond(exchange, 201, new JSONObject().put("paypalAccounts", new JSONArray().put(tokenized)).toString());
        } catch (JSONException e) {
            respond(exchange, 422, JSONObject.quote(e.getMessage()));
        }
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
