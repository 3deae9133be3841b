/*
 * Robolectric tests of NXToyRequestPostman against ToyServer. Before each test, setUp points the
 * client at the server, creates one account and token, installs them as the current session and
 * sets the SDK locale to en_US; tearDown stops the server. Requests go out either through
 * postSync, which runs the blocking call through Wait.onThread, or through post, which waits until
 * the asynchronous listener has filled a holder. The tests cover bolt, push and store round trips,
 * token refresh, error mapping, localized network errors, store form bodies and NXDateUtil
 * fallbacks.
 */
package com.callalin.core.requestpostman;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXDateUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import kr.co.callalin.npaccount.auth.request.NXToyGetEmailUserInfoRequest;
import kr.co.callalin.npaccount.auth.result.NXToyEmailUserInfoResult;
import standin.ToyServer;
import standin.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NXToyRequestPostmanTest {
    private ToyServer server;
    private final NXToyRequestPostman postman = NXToyRequestPostman.getInstance();
    private long npsn;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = new ToyServer();
        server.pointClientHere();
        // The postman needs the application context before any request is posted.
        postman.initialize(RuntimeEnvironment.getApplication());
        npsn = server.addAccount("user@example.com", "secret");
        token = server.issueToken(npsn);
        NXToySession session = new NXToySession();
        session.setNpsn(npsn);
        session.setNPToken(token);
        session.setType(1);
        // Requests whose header comes from the current session, such as
        // NXToyGetEmailUserInfoRequest, are signed with this token.
        NXToySessionManager.getInstance().setSession(session);
        // en_US fixes the language of error texts; one test switches to ko_KR.
        NXToyCommonPreferenceController.getInstance().setLocale("en_US");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private NXToyResult postSync(final NXToyRequest request) throws Exception {
        // The blocking postSyncRequest runs through Wait.onThread, whose return value is the
        // result.
        return Wait.onThread(new Callable<NXToyResult>() {
            @Override
            public NXToyResult call() {
                return postman.postSyncRequest(request);
            }
        });
    }

    private NXToyResult post(NXToyRequest request) throws Exception {
        // One-element array so the anonymous listener can hand its result to the waiting code.
        final NXToyResult[] out = new NXToyResult[1];
        postman.postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                out[0] = result;
            }
        });
        // Waits until the listener has run; a listener that never runs keeps this waiting.
        Wait.until(new Wait.Condition() {
            @Override
            public boolean done() {
                return out[0] != null;
            }
        });
        return out[0];
    }

    private static NXToyRequest push(final String path, final Map<String, Object> body) {
        // Anonymous subclass with an instance initializer, so any path and body can be posted as a
        // push request.
        return new NXToyPushRequest() {
            {
                addPathToHttpURL(path);
                setMessageBody(body);
            }
        };
    }

    private static NXToyRequest store(final NXToyRequestMethod method, final String path, final Map<String, Object> body) {
        return new NXToyStoreRequest() {
            {
                setMethod(method);
                addPathToHttpURL(path);
                // Each store request carries the ticket header under
                // X_TOY_TICKET_HEADER_FIELD_NAME with the value ticket-1.
                putMessageHeader(java.util.Collections.singletonMap(X_TOY_TICKET_HEADER_FIELD_NAME, "ticket-1"));
                setMessageBody(body);
            }
        };
    }

    @Test
    public void boltRoundTripWithCipherSyncAndAsync() throws Exception {
        // The same request type is sent once blocking and once asynchronously, both over the AES
        // bolt path.
        NXToyEmailUserInfoResult sync = (NXToyEmailUserInfoResult) postSync(new NXToyGetEmailUserInfoRequest(token));
        assertEquals(0, sync.errorCode);
        assertEquals("user@example.com", sync.email);
        // The server reports the account number as extend.id, in text form.
        assertEquals(String.valueOf(npsn), sync.extend.id);

        NXToyEmailUserInfoResult async = (NXToyEmailUserInfoResult) post(new NXToyGetEmailUserInfoRequest(token));
        assertEquals("user@example.com", async.email);
    }

    @Test
    public void pushAndStoreRequests() throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("npsn", npsn);
        body.put("npToken", token);
        body.put("uuid", "device-1");
        assertEquals(0, postSync(push("/push/register", body)).errorCode);
        // The server's devices map ties the registered uuid to the account that sent it.
        assertEquals(Long.valueOf(npsn), server.devices.get("device-1"));

        // A GET store request with no body; the query string travels in the path.
        NXToyResult entered = post(store(NXToyRequestMethod.GET, "/sdk/v1/enter?client_id=c1", null));
        assertEquals(0, entered.errorCode);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestResent() throws Exception {
        // After expiry the postman is expected to get a new token, store it in the session and
        // resend, so the caller sees success.
        server.expire(token);
        NXToyResult sync = postSync(new NXToyGetEmailUserInfoRequest(token));
        assertEquals(0, sync.errorCode);
        String refreshed = NXToySessionManager.getInstance().getSession().getNptoken();
        // The session now holds a token different from the expired one.
        assertNotEquals(token, refreshed);

        // The asynchronous path is checked the same way, starting from the refreshed token.
        server.expire(refreshed);
        NXToyEmailUserInfoResult async = (NXToyEmailUserInfoResult) post(new NXToyGetEmailUserInfoRequest(refreshed));
        assertEquals("user@example.com", async.email);
        assertNotEquals(refreshed, NXToySessionManager.getInstance().getSession().getNptoken());
    }

    @Test
    public void refusedRefreshAnswersInvalidNetwork() throws Exception {
        // A revoked token cannot be refreshed, and both paths then answer INVALID_NETWORK rather
        // than the server's error.
        server.revoke(token);
        assertEquals(NXToyErrorCode.INVALID_NETWORK.getCode(), postSync(new NXToyGetEmailUserInfoRequest(token)).errorCode);
        assertEquals(NXToyErrorCode.INVALID_NETWORK.getCode(), post(new NXToyGetEmailUserInfoRequest(token)).errorCode);
    }

    @Test
    public void errorsMapToResults() throws Exception {
        // With an unknown token in the session, each request kind fails authentication; the checks
        // show how each server error format maps to errorCode, errorText and errorDetail.
        NXToySessionManager.getInstance().getSession().setNPToken("unknown");
        NXToyResult bolt = postSync(new NXToyGetEmailUserInfoRequest("unknown"));
        // A bolt error maps to TOYSERVER_AUTH_NOT_VALID with the readable message as errorText.
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), bolt.errorCode);
        assertEquals("Invalid token.", bolt.errorText);

        Map<String, Object> body = new HashMap<>();
        body.put("npsn", npsn);
        body.put("npToken", "unknown");
        NXToyResult push = post(push("/push/register", body));
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), push.errorCode);
        // A push error keeps the server's error string as errorText.
        assertEquals("invalid_token", push.errorText);

        Map<String, Object> form = new HashMap<>();
        form.put("user_id", "u1");
        // A store POST made before entering the store yields the store error string and its detail
        // text.
        NXToyResult store = postSync(store(NXToyRequestMethod.POST, "/sdk/v1/restore", form));
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), store.errorCode);
        assertEquals("store_not_entered", store.errorText);
        assertEquals("enter the store first", store.errorDetail);

        // A push with an empty body is expected to come back as TOYSERVER_INTERNAL_SERVER_ERROR.
        NXToyResult internal = post(push("/push/register", new HashMap<String, Object>()));
        assertEquals(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), internal.errorCode);

        // A path the server does not serve is expected to return a body that is not JSON, which
        // maps to PARSE_ERR1.
        NXToyResult notJson = postSync(push("/nowhere", body));
        assertEquals(NXToyErrorCode.PARSE_ERR1.getCode(), notJson.errorCode);

        // A one-off server on a free port answers 400 with a partial error body of only errorCode
        // and error; the postman is expected to report this as PARSE_ERR1.
        HttpServer partial = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        partial.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] answer = "{\"errorCode\":20003,\"error\":\"invalid_token\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(400, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        partial.start();
        // Push requests take their base URL from this static field, so setting it sends the next
        // push request to the one-off server.
        NXToyPushRequest.LOCAL_URL_WITHOUT_PATH = "http://127.0.0.1:" + partial.getAddress().getPort();
        NXToyResult lacking = post(push("/push/register", body));
        // The one-off server is stopped as soon as the answer has arrived, before the assertion.
        partial.stop(0);
        assertEquals(NXToyErrorCode.PARSE_ERR1.getCode(), lacking.errorCode);
    }

    @Test
    public void refusedConnectionIsReportedInTheSdkLocale() throws Exception {
        // With the server stopped the connection fails, which maps to NETWORK_CONNECTION_LOST.
        server.stop();
        // The error text comes from resources in the SDK locale, so the expected message is the
        // Korean lost-connection text, whatever the device locale.
        NXToyCommonPreferenceController.getInstance().setLocale("ko_KR");
        NXToyResult result = post(new NXToyGetEmailUserInfoRequest(token));
        assertEquals(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), result.errorCode);
        assertEquals("서버와의 연결이 끊어졌습니다. 다시 시도해 주세요.", result.errorText);
    }

    @Test
    public void storeRequestSendsAFormBodyExceptOnGet() {
        // LinkedHashMap keeps insertion order, which the expected form string depends on.
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("user_id", "a b");
        form.put("product_id", "gem&1");
        // Each pair is URL-encoded and followed by "&": the space becomes "+", "&" becomes "%26",
        // and a trailing "&" remains.
        assertEquals("user_id=a+b&product_id=gem%261&",
                new String(store(NXToyRequestMethod.POST, "/sdk/v1/restore", form).getMessageBody()));
        // GET sends an empty body even though a form is given.
        assertEquals(0, store(NXToyRequestMethod.GET, "/sdk/v1/enter", form).getMessageBody().length);
    }

    @Test
    public void dateUtilFallsBackOnParseFailureAndUsesUtcOnlyForNoDate() {
        // On a parse failure formattedDate falls back to formatting the current time, so the
        // expected value is the current year.
        String year = new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime());
        assertEquals(year, NXDateUtil.formattedDate("not a date", "yyyy-MM-dd", "yyyy"));
        // addHour answers null when the input cannot be parsed.
        assertNull(NXDateUtil.addHour("not a date", "HH", 1));
        // changeHour adds hours to a parsed value: 10 plus 3 gives 13.
        assertEquals("13", NXDateUtil.changeHour("10", "HH", 3));

        // With a null input, changeHour starts from the current UTC hour; the expectation is built
        // the same way and padded to two digits.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.add(Calendar.HOUR_OF_DAY, 3);
        assertEquals(String.format("%02d", utc.get(Calendar.HOUR_OF_DAY)), NXDateUtil.changeHour(null, "HH", 3));
    }
}
