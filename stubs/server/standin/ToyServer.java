// Stand-in for the game's servers, which can't be had here (see README.md).
package standin;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the game's servers (Bolt account API, push API, stamp API), which can't be had
 * here: one HTTP server on 127.0.0.1 that keeps accounts, tokens, push registrations and stamps
 * in memory. Bolt bodies and npparams are ciphered with the client's own NXCrypto.
 */
public class ToyServer {
    private final HttpServer server;
    private final NXCrypto crypto = new NXCrypto();

    private final Map<String, Long> npsnByEmail = new HashMap<>();
    private final Map<Long, String> emailByNpsn = new HashMap<>();
    private final Map<Long, String> passwords = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Set<String> expired = new HashSet<>();
    private final Set<String> revoked = new HashSet<>();
    /** push: device uuid to npsn, and each npsn's receive settings */
    public final Map<String, Long> devices = new HashMap<>();
    public final Map<Long, JsonObject> pushPolicies = new HashMap<>();
    /** stamps: ticket to client id, and each user's issued stamps */
    private final Map<String, String> openStores = new HashMap<>();
    private final Map<String, List<JsonObject>> stamps = new HashMap<>();
    private long nextNpsn = 1000;

    public ToyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    JsonObject error = new JsonObject();
                    error.addProperty("error", e.toString());
                    send(exchange, 500, error.toString().getBytes("UTF-8"));
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points every request class at this server through the Local environment. */
    public void pointClientHere() {
        NXToyServerURL.setServerEnvironments(NXToyServerURL.ServerEnvironment.Local);
        NXToyBoltRequest.LOCAL_URL_WITHOUT_PATH = url();
        NXToyPushRequest.LOCAL_URL_WITHOUT_PATH = url();
        NXToyStoreRequest.LOCAL_URL_WITHOUT_PATH = url();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized long addAccount(String email, String password) {
        long npsn = nextNpsn++;
        npsnByEmail.put(email, npsn);
        emailByNpsn.put(npsn, email);
        passwords.put(npsn, password);
        return npsn;
    }

    public synchronized String issueToken(long npsn) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, npsn);
        return token;
    }

    /** Calls with this token answer TOYSERVER_TOKEN_EXPIRED; the token can still be refreshed. */
    public synchronized void expire(String token) {
        expired.add(token);
    }

    /** Like expire, but the refresh is refused too. */
    public synchronized void revoke(String token) {
        expired.add(token);
        revoked.add(token);
    }

    public synchronized List<JsonObject> stampsOf(String userId) {
        return stamps.containsKey(userId) ? stamps.get(userId) : new ArrayList<JsonObject>();
    }

    private synchronized void route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (path.startsWith("/auth/")) {
            bolt(exchange, path, body);
        } else if (path.startsWith("/push/")) {
            push(exchange, path, JsonParser.parseString(new String(body, "UTF-8")).getAsJsonObject());
        } else if (path.startsWith("/sdk/v1/")) {
            store(exchange, path, body);
        } else {
            send(exchange, 404, ("no such path " + path).getBytes("UTF-8"));
        }
    }

    private void bolt(HttpExchange exchange, String path, byte[] body) throws Exception {
        String npsnHeader = exchange.getRequestHeaders().getFirst("npsn");
        long key = npsnHeader == null ? 0 : Long.parseLong(npsnHeader);
        JsonObject params = JsonParser.parseString(new String(crypto.decrypt(hex(exchange.getRequestHeaders().getFirst("npparams")),
                NXToyCryptoType.AES, key), "UTF-8")).getAsJsonObject();
        JsonObject in = JsonParser.parseString(new String(crypto.decrypt(body, NXToyCryptoType.AES, key), "UTF-8")).getAsJsonObject();
        String token = params.has("npToken") && !params.get("npToken").isJsonNull() ? params.get("npToken").getAsString() : "";
        JsonObject out = new JsonObject();
        JsonObject result = new JsonObject();

        if (path.equals("/auth/email/check")) {
            result.addProperty("registered", npsnByEmail.containsKey(in.get("email").getAsString()));
        } else if (path.equals("/auth/email/signup")) {
            String email = in.get("email").getAsString();
            if (npsnByEmail.containsKey(email)) {
                error(exchange, BOLT_ERROR, NXToyErrorCode.INVALID_ARGS.getCode(), "Email already registered.", email);
                return;
            }
            long npsn = addAccount(email, in.get("password").getAsString());
            result.addProperty("npsn", npsn);
            result.addProperty("npToken", issueToken(npsn));
        } else if (path.equals("/auth/email/signin")) {
            Long npsn = npsnByEmail.get(in.get("email").getAsString());
            if (npsn == null) {
                error(exchange, BOLT_ERROR, NXToyErrorCode.NPSN_NOT_FOUND.getCode(), "npsn not found", in.get("email").getAsString());
                return;
            }
            if (!passwords.get(npsn).equals(in.get("password").getAsString())) {
                error(exchange, BOLT_ERROR, NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "Wrong password.", "password does not match");
                return;
            }
            result.addProperty("npsn", npsn);
            result.addProperty("npToken", issueToken(npsn));
        } else if (path.equals("/auth/token") || path.equals("/auth/email/userinfo")) {
            Long owner = tokens.get(token);
            if (owner == null || owner != key || (path.equals("/auth/token") && revoked.contains(token))) {
                error(exchange, BOLT_ERROR, NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "Invalid token.", "no such token for npsn " + key);
                return;
            }
            if (path.equals("/auth/token")) {
                tokens.remove(token);
                result.addProperty("npToken", issueToken(key));
            } else if (expired.contains(token)) {
                out.addProperty("errorCode", NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode());
                out.addProperty("errorText", "Token expired.");
            } else {
                out.addProperty("email", emailByNpsn.get(key));
                JsonObject extend = new JsonObject();
                extend.addProperty("id", String.valueOf(key));
                out.add("extend", extend);
            }
        } else {
            send(exchange, 404, ("no such path " + path).getBytes("UTF-8"));
            return;
        }
        if (!out.has("errorCode")) {
            out.addProperty("errorCode", 0);
            out.add("result", result);
        }
        send(exchange, 200, crypto.encrypt(out.toString().getBytes("UTF-8"), NXToyCryptoType.AES, key));
    }

    private void push(HttpExchange exchange, String path, JsonObject in) throws Exception {
        long npsn = in.get("npsn").getAsLong();
        Long owner = tokens.get(in.get("npToken").getAsString());
        if (owner == null || owner != npsn) {
            error(exchange, PUSH_ERROR, NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "invalid_token", "no such token for npsn " + npsn);
            return;
        }
        if (path.equals("/push/register")) {
            devices.put(in.get("uuid").getAsString(), npsn);
        } else if (path.equals("/push/unregister")) {
            Long registered = devices.get(in.get("uuid").getAsString());
            if (registered == null || registered != npsn) {
                error(exchange, PUSH_ERROR, NXToyErrorCode.INVALID_ARGS.getCode(), "not_registered", "device is not registered");
                return;
            }
            devices.remove(in.get("uuid").getAsString());
        } else if (path.equals("/push/policy")) {
            pushPolicies.put(npsn, in.getAsJsonObject("policies"));
        } else {
            send(exchange, 404, ("no such path " + path).getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, "{\"errorCode\":0}".getBytes("UTF-8"));
    }

    private void store(HttpExchange exchange, String path, byte[] body) throws Exception {
        String ticket = exchange.getRequestHeaders().getFirst("X-Toy-Ticket");
        Map<String, String> form = form(path.endsWith("/enter") ? exchange.getRequestURI().getRawQuery() : new String(body, "UTF-8"));
        JsonObject out = new JsonObject();
        if (path.equals("/sdk/v1/enter")) {
            openStores.put(ticket, form.get("client_id"));
            out.addProperty("client_id", form.get("client_id"));
        } else if (!openStores.containsKey(ticket)) {
            error(exchange, STORE_ERROR, NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "store_not_entered", "enter the store first");
            return;
        } else if (path.equals("/sdk/v1/issue")) {
            JsonObject stamp = new JsonObject();
            stamp.addProperty("stamp_id", UUID.randomUUID().toString());
            stamp.addProperty("product_id", form.get("product_id"));
            stamp.addProperty("stamp_payload", form.get("stamp_payload"));
            List<JsonObject> list = stampsOf(form.get("user_id"));
            list.add(stamp);
            stamps.put(form.get("user_id"), list);
            out.addProperty("stamp_id", stamp.get("stamp_id").getAsString());
        } else if (path.equals("/sdk/v1/restore")) {
            com.google.gson.JsonArray array = new com.google.gson.JsonArray();
            for (JsonObject stamp : stampsOf(form.get("user_id"))) {
                array.add(stamp);
            }
            out.add("stamps", array);
        } else {
            send(exchange, 404, ("no such path " + path).getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, out.toString().getBytes("UTF-8"));
    }

    private static final String[] BOLT_ERROR = {"errorCode", "errorText", "errorDetail"};
    private static final String[] PUSH_ERROR = {"errorCode", "error", "errorDescription"};
    private static final String[] STORE_ERROR = {"error_code", "error", "error_description"};

    /** A 400 in the error form of the API (its three field names). */
    private static void error(HttpExchange exchange, String[] fields, int code, String text, String detail) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty(fields[0], code);
        error.addProperty(fields[1], text);
        error.addProperty(fields[2], detail);
        send(exchange, 400, error.toString().getBytes("UTF-8"));
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : (text == null ? "" : text).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
