/*
 * Sends HTTP requests described by NXToyRequest objects through Volley and turns their outcomes,
 * success or failure, into NXToyResult objects. postSyncRequest blocks on a RequestFuture, while
 * postRequest passes the result to a listener. Both wrap the request in an NXToyByteArrayRequest
 * that reads headers and body from the NXToyRequest when Volley sends it. Bolt responses are
 * decrypted with the request's key or the session npsn before JSON parsing, and failures go
 * through convertVolleyErrorToToyResult. A TOYSERVER_TOKEN_EXPIRED reply triggers an NP token
 * request, stores the new token in the shared session and re-posts the original; initialize must
 * run before either post method.
 */
package com.callalin.core.requestpostman;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;
import com.callalin.core.requestpostman.request.NXToyCreateNPTokenRequest;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXNetworkUtil;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Request sender reached through getInstance. It holds two Volley queues, one used only by
 * postSyncRequest and one only by postRequest, and both stay null until initialize runs.
 */
public class NXToyRequestPostman {
    /**
     * Initial per-attempt timeout in milliseconds, passed to DefaultRetryPolicy for both post
     * methods.
     */
    private final int TIME_OUT_MILLISECONDS = 30000;

    /**
     * Filled by postSyncRequest only; its calling thread blocks on a future that this queue
     * completes.
     */
    private RequestQueue syncRequestQueue;
    private RequestQueue requestQueue;

    /**
     * Returns the shared instance, which is built on the first call. It still needs initialize
     * before any request is posted.
     */
    public static NXToyRequestPostman getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The JVM creates the instance when this holder class is first loaded, and that happens on the
     * first getInstance call.
     */
    private static class SingletonHolder {
        private static final NXToyRequestPostman instance = new NXToyRequestPostman();
    }

    /**
     * Public, so other instances can exist besides the shared one. Each needs its own initialize
     * call because the queues belong to the instance.
     */
    public NXToyRequestPostman() {
    }

    /**
     * Builds both queues from the context and initializes the preference controller, whose locale
     * every later convertLocalizedText call reads. Posting before this leaves the queue fields
     * null.
     */
    public void initialize(Context context) {
        syncRequestQueue = Volley.newRequestQueue(context);
        requestQueue = Volley.newRequestQueue(context);
        NXToyCommonPreferenceController.getInstance().initialize(context);
    }

    /**
     * Blocks the calling thread until the request and its retries finish, then returns the parsed
     * result. Volley delivers to the future on the main thread by default and get() has no
     * timeout, so this must run off the main thread. On success, a request type other than Bolt,
     * Push or Store leaves toyResult null, and null is returned.
     */
    public NXToyResult postSyncRequest(final NXToyRequest request) {
        // The future serves as both success and error listener. A response completes get(), while
        // a VolleyError surfaces as the cause of an ExecutionException.
        final RequestFuture<byte[]> futureCallback = RequestFuture.newFuture();
        NXToyByteArrayRequest nxToyRequest = new NXToyByteArrayRequest(request.getMethod().getValue(),
                request.getHttpURL(),
                futureCallback,
                futureCallback) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are read from the NXToyRequest each time Volley asks, so a
                // setRequestHeader call made before a re-post is picked up.
                Map<String, String> messageHeader = request.getMessageHeader();
                NXLog.debug("Set request header : \n" + messageHeader.toString());
                return messageHeader;
            }

            @Override
            public byte[] getBody() {
                // Returns the body the request holds at send time. clearMessageBody runs only
                // after the final response, so Volley's retries still send the full body.
                return request.getMessageBody();
            }
        };

        // With the default backoff multiplier of 1, each retry doubles the timeout. The first
        // attempt and three retries get 30000, 60000, 120000 and 240000 ms before the future
        // fails.
        nxToyRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_MILLISECONDS, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        syncRequestQueue.add(nxToyRequest);
        byte[] futureCallbackResult;
        try {
            futureCallbackResult = futureCallback.get();
        } catch (ExecutionException e) {
            // Volley failures are mapped by error type, HTTP status and response body in
            // convertVolleyErrorToToyResult.
            if (e.getCause() instanceof VolleyError) {
                VolleyError volleyError = (VolleyError) e.getCause();
                NXToyResult toyResult = convertVolleyErrorToToyResult(volleyError, request);
                clearMessageBody(request);
                return toyResult;
            } else {
                // Any cause that is not a VolleyError is reported as NETWORK_CONNECTION_LOST.
                NXLog.error("Catch exception. message is " + e.getMessage());
                NXToyResult errorResult = NXNetworkUtil.makeErrorResult(
                        NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(),
                        "Fail to post request.",
                        NXToyRequestPostman.class.getSimpleName() + " fail to post "+request.getClass().getSimpleName()+" message is " + e.getMessage(),
                        request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
                clearMessageBody(request);
                return errorResult;
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting is also reported as NETWORK_CONNECTION_LOST. Nothing here
            // cancels the queued Volley request.
            NXLog.error("Catch interrupt signal exception, but not receive response, message : " + e.getMessage());
            NXToyResult errorResult = NXNetworkUtil.makeErrorResult(
                    NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(),
                    "Catch interrupt signal exception, but not receive response.",
                    request.getClass().getSimpleName()+" catch interrupt signal exception, but not receive response. fail to post "+request.getClass().getSimpleName()+" message is " + e.getMessage(),
                    request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
            clearMessageBody(request);
            return errorResult;
        }

        NXToyResult toyResult = null;
        // Bolt responses are decrypted before parsing, while the Push and Store branches below
        // read the bytes directly.
        if (request instanceof NXToyBoltRequest) {
            String decryptedResultString = null;
            try {
                NXToyBoltRequest req = (NXToyBoltRequest) request;
                long decryptKey = req.getCryptoKey();
                // A key of 0 or below falls back to the current session's npsn. Example:
                // getCryptoKey() returning 0 decrypts with the session npsn.
                if (decryptKey < 1) {
                    decryptKey = NXToySessionManager.getInstance().getSession().getNpsn();
                }
                decryptedResultString = decryptResponse(futureCallbackResult, req.getDecryptType(), decryptKey);
                NXLog.debug("Decrypt response : \n " + decryptedResultString);
            } catch (Exception e) {
                e.printStackTrace();
                NXLog.error("Catch exception. during decryption. message : " + e.getMessage());

                // Any exception during decryption ends the call here with PARSE_ERR1. postRequest
                // reports the same case as PARSE_ERR5.
                NXToyResult errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                        "Response decrypt fail.",
                        NXToyRequestPostman.class.getSimpleName()+" fail to decrypt, message is "+e.getMessage(),
                        request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
                clearMessageBody(request);
                return errorResult;
            }

            // An empty decrypted string yields a SUCCESS result rather than a parse error, as
            // convertSuccessResponseToResult shows.
            toyResult = convertSuccessResponseToResult(decryptedResultString, request.getResultClass());

            // On an expired token, the NP token request is posted synchronously on this same
            // thread. The original request is then resent with the new token.
            if (toyResult.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()) {
                NXToyCreateNPTokenRequest createNpTokenRequest = new NXToyCreateNPTokenRequest();
                NXToyResult result = postSyncRequest(createNpTokenRequest);
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // The cast relies on the token request's result class being
                    // NXToyCreateTokenResult.
                    NXToyCreateTokenResult npTokenResult = (NXToyCreateTokenResult) result;
                    String npToken = npTokenResult.result.npToken;
                    NXLog.debug("Refresh token.");
                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                    sessionManager.getSession().setNPToken(npToken);
                    // The token is set on the shared session and saved before the request header
                    // is rebuilt from that session.
                    sessionManager.saveSession();

                    NXToyBoltRequest nxToyRequestRefresh = (NXToyBoltRequest) request;
                    nxToyRequestRefresh.setRequestHeader(sessionManager.getSession());
                    // The body is still intact because clearMessageBody has not yet run on this
                    // path, and the recursive call clears it when it finishes. Its response passes
                    // the same checks, so another expired-token reply starts another refresh.
                    return postSyncRequest(request);

                } else {
                    NXLog.error("Refresh token fail.");
                    // A failed refresh replaces the server's result with INVALID_NETWORK and does
                    // not resend the original request.
                    toyResult = new NXToyResult(NXToyErrorCode.INVALID_NETWORK.getCode(), "Refresh token fail.");
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);
                    clearMessageBody(request);
                    return toyResult;
                }
            }
        } else if (request instanceof NXToyPushRequest) {
            // Push and Store responses are plain text, decoded with the platform default charset.
            String responseString = new String(futureCallbackResult);
            toyResult = convertSuccessResponseToResult(responseString, request.getResultClass());
        } else if (request instanceof NXToyStoreRequest) {
            String responseString = new String(futureCallbackResult);
            toyResult = convertSuccessResponseToResult(responseString, request.getResultClass());
        }

        // Clearing waits until the final response because Volley's retries call getBody again.
        clearMessageBody(request);
        return toyResult;
    }

    /**
     * Asynchronous form of postSyncRequest. It enqueues the request and calls completionCallback
     * with the final result on Volley's delivery thread, which is the main thread by default. A
     * null callback is allowed: the request still runs and its body is still cleared.
     */
    public void postRequest(final NXToyRequest request, final NXToyRequestListener completionCallback ) {
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley calls this once the request has failed after the retry policy is used up.
                // The mapped error goes straight to the caller.
                NXToyResult toyErrorResult = convertVolleyErrorToToyResult(volleyError, request);
                clearMessageBody(request);
                if (completionCallback != null)
                    completionCallback.onComplete(toyErrorResult);
            }
        };

        Response.Listener<byte[]> successListener = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                NXToyResult toyResult = null;
                // Bolt responses are decrypted as in postSyncRequest, with the same npsn fallback
                // for a key below 1.
                if (request instanceof NXToyBoltRequest) {
                    String decryptedResultString = null;
                    NXToyBoltRequest req = (NXToyBoltRequest) request;
                    try {
                        long decryptKey = req.getCryptoKey();
                        if (decryptKey < 1) {
                            decryptKey = NXToySessionManager.getInstance().getSession().getNpsn();
                        }
                        decryptedResultString = decryptResponse(response, req.getDecryptType(), decryptKey);
                        NXLog.debug("Decrypt result : \n " + decryptedResultString);
                    } catch (Exception e) {
                        e.printStackTrace();
                        NXLog.debug("Decrypt fail, and catch exception. message is : " + e.getMessage());
                        // Decryption failure is reported as PARSE_ERR5, whereas postSyncRequest
                        // uses PARSE_ERR1 for the same case.
                        NXToyResult decryptFailResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR5.getCode(),
                                " fail to decrypt.", NXToyRequestPostman.class.getSimpleName()+" decrypt fail, and catch exception. message is : " + e.getMessage(),
                                req.getResultClass());
                        NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), decryptFailResult);
                        clearMessageBody(request);
                        if (completionCallback != null) {
                            completionCallback.onComplete(decryptFailResult);
                        }
                        return;
                    }

                    toyResult = convertSuccessResponseToResult(decryptedResultString, req.getResultClass());

                    // An expired token posts an NP token request on the async queue and returns
                    // without calling the caller's callback. That callback is handed to the
                    // re-post or called with the refresh failure, so the caller still hears once,
                    // with the final outcome.
                    if (toyResult.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()) {
                        NXLog.debug("Refresh token due to token expired.");
                        NXToyCreateNPTokenRequest createNpTokenRequest = new NXToyCreateNPTokenRequest();
                        postRequest(createNpTokenRequest, new NXToyRequestListener() {
                            @Override
                            public void onComplete(NXToyResult result) {
                                // Runs on the delivery thread. On success the session token is
                                // updated and saved, and the original request, whose body has not
                                // been cleared yet, is re-posted with rebuilt headers.
                                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                    NXToyCreateTokenResult npTokenResult = (NXToyCreateTokenResult) result;
                                    String npToken = npTokenResult.result.npToken;
                                    NXLog.debug("Refresh token success.");
                                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                                    sessionManager.getSession().setNPToken(npToken);
                                    sessionManager.saveSession();

                                    NXToyBoltRequest nxToyRequestRefresh = (NXToyBoltRequest) request;
                                    nxToyRequestRefresh.setRequestHeader(sessionManager.getSession());
                                    postRequest(request, completionCallback);
                                } else {
                                    NXLog.error("Fail to refresh token.");
                                    // Refresh failure is reported as INVALID_NETWORK, matching
                                    // postSyncRequest.
                                    NXToyResult refreshFailResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_NETWORK.getCode(),
                                            "Token refresh fail.", "Token refresh fail.",
                                            request.getResultClass());
                                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), refreshFailResult);
                                    clearMessageBody(request);
                                    if (completionCallback != null)
                                        completionCallback.onComplete(refreshFailResult);
                                }
                            }
                        });
                        return;
                    }
                } else {
                    // Unlike postSyncRequest, every non-Bolt type reaches this branch, not only
                    // Push and Store, and is decoded as plain text.
                    String responseString = new String(response);
                    toyResult = convertSuccessResponseToResult(responseString, request.getResultClass());
                }

                NXLog.debug("Post "+request.getClass().getSimpleName()+" and receive success result : \n" + toyResult);
                clearMessageBody(request);
                // Every path that finishes here has already cleared the body.
                if (completionCallback != null)
                    completionCallback.onComplete(toyResult);
            }
        };

        // Uses the same header and body delegation as postSyncRequest: the wrapper reads the
        // NXToyRequest at send time.
        NXToyByteArrayRequest nxToyRequest = new NXToyByteArrayRequest(request.getMethod().getValue(),
                request.getHttpURL(),
                successListener,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> messageHeader = request.getMessageHeader();
                NXLog.debug("Request header : \n" + messageHeader.toString());
                return messageHeader;
            }

            @Override
            public byte[] getBody() {
                return request.getMessageBody();
            }
        };

        // Same retry policy as the synchronous path: at most four attempts, with the timeout
        // doubling each time.
        nxToyRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_MILLISECONDS, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(nxToyRequest);
    }

    /**
     * Turns a response string into an instance of resultClass. A null resultClass gives
     * PARSE_ERR3. A null or empty string gives a SUCCESS result built for resultClass, so an empty
     * body counts as success. Otherwise NXJsonUtil parses the JSON, and any exception yields
     * PARSE_ERR1 with the raw response string included in the result.
     */
    private NXToyResult convertSuccessResponseToResult(String responseString, Class<? extends NXToyResult> resultClass) {
        NXToyResult toyResult;
        if (resultClass == null) {
            toyResult = NXNetworkUtil.makeErrorResult(
                    NXToyErrorCode.PARSE_ERR3.getCode(),
                    NXToyRequestPostman.class.getSimpleName()+" fail to convert result. ResultClass is null, parsing fail",
                    "Response parsing fail",
                    resultClass);
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);
        } else if (responseString == null || responseString.length() == 0) {
            // makeErrorResult also builds success results; the SUCCESS code, not the method name,
            // decides the outcome.
            toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.SUCCESS.getCode(), "Success", "Success", resultClass);
        } else {
            try {
                toyResult = NXJsonUtil.fromObject(responseString, resultClass);
            } catch (Exception e) {
                if ((responseString != null) && (responseString.length() > 0)) {
                    toyResult = NXNetworkUtil.makeErrorResult(
                            NXToyErrorCode.PARSE_ERR1.getCode(),
                            NXToyRequestPostman.class.getSimpleName()+" fail to convert result. Can not convert response to result class",
                            responseString, resultClass);
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);
                } else {
                    toyResult = NXNetworkUtil.makeErrorResult(
                            NXToyErrorCode.PARSE_ERR2.getCode(),
                            NXToyRequestPostman.class.getSimpleName()+" fail to convert result. Response parsing fail",
                            "Response parsing fail",
                            resultClass);
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);
                }
            }
        }
        return toyResult;
    }

    /**
     * Maps a VolleyError to an NXToyResult built for the request's result class; the first
     * matching branch wins. Example: a 404 whose body is a JSON object with the request type's own
     * error fields returns the server's code and texts. A 502 with an HTML body returns PARSE_ERR1
     * rather than TOYSERVER_INTERNAL_SERVER_ERROR, because the body is parsed before the status is
     * examined.
     */
    private NXToyResult convertVolleyErrorToToyResult(VolleyError volleyError, NXToyRequest request) {
        NXToyResult errorResult = null;
        if ((volleyError == null) || (request == null)) {
            NXLog.error("VolleyError is null or request is null");
            // With a null request, the result class passed on is null as well.
            errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(),
                    "VolleyError or request is null.",
                    NXToyRequestPostman.class.getSimpleName()+"'s VolleyError or request is null.",
                    request != null ? request.getResultClass() : null);
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
        } else if (volleyError.getCause() instanceof UnknownHostException) {
            // Tested before the NoConnectionError branch because Volley wraps a failed host lookup
            // in NoConnectionError with UnknownHostException as its cause. In the other order it
            // would be reported as NETWORK_CONNECTION_LOST.
            UnknownHostException e = (UnknownHostException) volleyError.getCause();
            NXLog.error("Catch Network unavailable exception, Please check your network environment. " + e.getMessage());
            errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_UNAVAILABLE.getCode(), "Network unavailable.",
                    NXToyRequestPostman.class.getSimpleName()+" catch unknown host exception, Please check your network environment. : " + e.getMessage(),
                    request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
        } else if ((volleyError.getCause() instanceof ConnectException) ||
                (volleyError instanceof NoConnectionError)) {
            // A refused connection, or any other NoConnectionError, maps to
            // NETWORK_CONNECTION_LOST.
            NXLog.error("Catch Connect exception, Please check Toy Server environment. " + volleyError.getMessage());
            errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), "Network connection exception.",
                    NXToyRequestPostman.class.getSimpleName()+" catch Connection exception, Please check Toy Server environment.: " + volleyError,
                    request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
        } else if (volleyError instanceof TimeoutError) {
            // Volley delivers a TimeoutError only after every attempt allowed by the retry policy
            // has timed out.
            NXLog.error("Catch Network time out, Please check your network environment. " + volleyError.getMessage());
            errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_TIMEOUT.getCode(), "Network time out.",
                    NXToyRequestPostman.class.getSimpleName()+" catch Network time out exception, Please check your network environment. : " + volleyError,
                    request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
        } else if (volleyError instanceof ServerError) {
            if ((volleyError.networkResponse == null) || (volleyError == null)) {
                // Without a networkResponse there is no status or body to read, so INVALID_ARGS is
                // returned.
                NXLog.error("Catch Server error, but not returns more detail info. " + volleyError.getMessage());
                errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(),
                        "Server error, but not returns more detail info.",
                        NXToyRequestPostman.class.getSimpleName()+"catch Server error, but not returns more detail info. : " + volleyError.getMessage(),
                        request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
            } else {
                JsonObject errorJson = null;
                // The body is decoded with the platform default charset and must parse as a JSON
                // object. Anything else, including a JSON array or a bare literal, returns
                // PARSE_ERR1 early and skips the status branches and the final log.
                String errorJsonString = new String(volleyError.networkResponse.data);
                JsonParser errorParser = new JsonParser();

                try {
                    JsonElement errorElement = errorParser.parse(errorJsonString);
                    if (errorElement.isJsonNull() || !errorElement.isJsonObject()) {
                        NXLog.error("Catch Server error, but Error string is null or not Json String. " + errorJsonString);
                        errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                                "Error string is null or not Json String.",
                                NXToyRequestPostman.class.getSimpleName()+"catch Server error, but string is null or not Json String. : " + errorJsonString,
                                request.getResultClass());
                        NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
                        return errorResult;
                    }

                    errorJson = errorElement.getAsJsonObject();
                    NXLog.error("Server error, Json Error String : " + errorJson);
                } catch (JsonParseException e) {
                    // Malformed JSON also returns PARSE_ERR1 before the status code is checked.
                    NXLog.error("Catch Server error, but string is not Json String. " + errorJsonString);
                    errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                            "Error string is not Json String.",
                            NXToyRequestPostman.class.getSimpleName()+"catch Server error, but Error string is not Json String. : " + errorJsonString,
                            request.getResultClass());
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
                    return errorResult;
                }

                // Volley reports most 4xx replies as ClientError, a subclass of ServerError, so
                // they arrive here alongside 5xx. 401 and 403 arrive as AuthFailureError instead
                // and fall through to the final UNKNOWN_ERROR branch.
                int httpStatusCode = volleyError.networkResponse.statusCode;
                // For 4xx responses, the server's own code and text are passed through. Each
                // request type uses different field names: Push uses errorCode, error and
                // errorDescription; Bolt uses errorCode, errorText and errorDetail; Store uses
                // error_code, error and error_description. A body that lacks one of them returns
                // PARSE_ERR1, because JsonObject.get returns null for a missing key.
                if (400 <= httpStatusCode && httpStatusCode < 500) {
                    // http status error
                    try {
                        if (request instanceof NXToyPushRequest) {
                            errorResult = NXNetworkUtil.makeErrorResult(errorJson.get("errorCode").getAsInt(),
                                    errorJson.get("error").getAsString(),
                                    errorJson.get("errorDescription").getAsString(), request.getResultClass());
                        } else if (request instanceof NXToyBoltRequest) {
                            errorResult = NXNetworkUtil.makeErrorResult(errorJson.get("errorCode").getAsInt(),
                                    errorJson.get("errorText").getAsString(),
                                    errorJson.get("errorDetail").getAsString(), request.getResultClass());
                        } else if (request instanceof NXToyStoreRequest) {
                            errorResult = NXNetworkUtil.makeErrorResult(errorJson.get("error_code").getAsInt(),
                                    errorJson.get("error").getAsString(),
                                    errorJson.get("error_description").getAsString(), request.getResultClass());
                        } else {
                            // A 4xx for a request that is not Push, Bolt or Store has no known
                            // field layout, so UNKNOWN_ERROR is returned.
                            errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(),
                                    "Unknown request type.",
                                    NXToyRequestPostman.class.getSimpleName()+" can not make error result, due to Unknown request type.",
                                    request.getResultClass());
                        }
                    } catch (NullPointerException e) {
                        NXLog.error("Catch Server error, but Error string lacks a field. " + errorJsonString);
                        errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                                "Error string lacks a field.",
                                NXToyRequestPostman.class.getSimpleName()+"catch Server error, but Error string lacks a field. : " + errorJsonString,
                                request.getResultClass());
                    }
                } else if (500 <= httpStatusCode && httpStatusCode < 600) {
                    // Any 5xx maps to TOYSERVER_INTERNAL_SERVER_ERROR; the parsed body is only
                    // logged above.
                    errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(),
                            "Internal server error.",
                            "Request success but toy internal server error. Please Check Toy Server environment.",
                            request.getResultClass());
                } else if (200 <= httpStatusCode && httpStatusCode < 300) {
                    // A 2xx that reaches the error path is still reported with the SUCCESS code.
                    errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.SUCCESS.getCode(),
                            "Need to redirection.",
                            "Request success but need to redirection. Please Check Toy's request postman.",
                            request.getResultClass());
                } else if (300 <= httpStatusCode && httpStatusCode < 400) {
                    // Any 3xx maps to NEED_ADDITIONAL_ACTION.
                    errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NEED_ADDITIONAL_ACTION.getCode(),
                            "Need to additional action.",
                            "Request success but need to additional action. Please Check Toy's request postman.",
                            request.getResultClass());
                } else {
                    // A status outside 200 to 599, such as 100, maps to INVALID_ARGS.
                    errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(),
                            request.getResultClass()+"Unknown error",
                            "Please Check toy's request postman.",
                            request.getResultClass());
                }
                // Each status branch, including the missing-field fallback, is localized here
                // exactly once.
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
                NXLog.error("Convert Error response to error Result, HttpStatusCode : " + httpStatusCode + ", Error result is : \n " + errorResult.toString());
            }
        } else if (volleyError instanceof ParseError) {
            NXLog.error("Fail to parsing ErrorResponse.");
            // Volley's ParseError maps to PARSE_ERR1, the same code used for unreadable error
            // bodies.
            errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
                    "Fail to parsing ErrorResponse.",
                    NXToyRequestPostman.class.getSimpleName()+" fail to parsing ErrorResponse. Volley's response parsingError. : " + volleyError,
                    request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), errorResult);
        } else {
            NXLog.error("Fail to convert error result. UnknownError.");
            // Anything else, such as AuthFailureError or a plain VolleyError, maps to
            // UNKNOWN_ERROR.
            errorResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(),
                    "Fail to convert errorResponse ", request.getResultClass()+" fail to convert error result. UnknownError.",
                    request.getResultClass());
        }
        return errorResult;
    }


    /**
     * Decrypts the raw response with a new NXCrypto, using the given crypto type and the npsn as
     * key. The bytes are decoded with the platform default charset, and any exception propagates
     * to the caller, which reports it as a parse error.
     */
    private String decryptResponse(byte[] toyResponse, NXToyCryptoType cryptoType, long npsn) throws Exception {
        NXLog.debug("Decrypt response, using decrypt npsn key.");
        NXCrypto nxCrypto = new NXCrypto();
        byte[] decrypt = nxCrypto.decrypt(toyResponse, cryptoType, npsn);
        return new String(decrypt);
    }

    /**
     * Replaces the body with an empty array once a request has its final result, so the request no
     * longer holds the payload. A null request is ignored.
     */
    private void clearMessageBody(NXToyRequest nxToyRequest) {
        if (nxToyRequest != null)
            nxToyRequest.setMessageBody(new byte[0]);
    }

    /**
     * Copies each header entry into a new HashMap, so changes to the copy leave the source map
     * untouched. headerMap must not be null because it is logged before the copy.
     */
    private Map<String, String> convertObjectMapToStringMap(Map<String, String> headerMap) {
        Map<String, String> stringStringMap = new HashMap<>();

        NXLog.debug("Convert message header : \n" + headerMap.toString());
        Set<String> keySet = headerMap.keySet();
        for (String key : keySet) {
            stringStringMap.put(key, headerMap.get(key));
        }

        return stringStringMap;
    }

}
