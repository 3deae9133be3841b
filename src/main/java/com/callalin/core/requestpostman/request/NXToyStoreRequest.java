/*
 * Builds requests for the store service as form posts. The constructor picks a base URL from the
 * server environment and sets a form-urlencoded Content-Type. setMessageBody turns the argument
 * map into a key=value body. The body is built only for non-GET methods, so the request method
 * must be set before setMessageBody is called; stage and development use the same base URL.
 */
package com.callalin.core.requestpostman.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.constants.NXToyServerURL;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class NXToyStoreRequest extends NXToyRequest {

    public static final String X_TOY_TICKET_HEADER_FIELD_NAME            = "X-Toy-Ticket";

    public static final String           STAGE_URL_WITHOUT_PATH                     = "http://alpha-stamp.sdk.example";
    public static final String           DEVELOPMENT_URL_WITHOUT_PATH               = "http://alpha-stamp.sdk.example";
    public static final String           LIVE_URL_WITHOUT_PATH                      = "https://stamp.sdk.example";
    public static String                 LOCAL_URL_WITHOUT_PATH                     = STAGE_URL_WITHOUT_PATH;

    private static final String          CONTENT_TYPE_HEADER_FIELD_NAME                  = "Content-Type";
    private static final String          CONTENT_TYPE_HEADER_FIELD_VALUE                  = "application/x-www-form-urlencoded";

    private static final String          CHARSET_HEADER_FIELD_VALUE                  = "UTF-8";

    public NXToyStoreRequest() {
        switch (NXToyServerURL.getServerEnvironments()) {
            case Live:
                super.setHttpURLWithoutPath(LIVE_URL_WITHOUT_PATH);
                break;
            case Stage:
                super.setHttpURLWithoutPath(STAGE_URL_WITHOUT_PATH);
                break;
            case Development:
                super.setHttpURLWithoutPath(DEVELOPMENT_URL_WITHOUT_PATH);
                break;
            case Local:
                super.setHttpURLWithoutPath(LOCAL_URL_WITHOUT_PATH);
                break;
        }

        Map<String, String> requestHeader = new ArrayMap<>();
        requestHeader.put(CONTENT_TYPE_HEADER_FIELD_NAME, CONTENT_TYPE_HEADER_FIELD_VALUE);
        super.putMessageHeader(requestHeader);
    }

    @Override
    protected void setMessageBody(final Map<String, Object> bodyArguments) {

        byte[] messageBody = null;

        // With GET or a null map, this method sets no body at all.
        if (getMethod() != NXToyRequestMethod.GET && bodyArguments != null) {
            StringBuilder postData = new StringBuilder();
            try {
                // Each key and value is URL-encoded in UTF-8 and followed by '&', so the body
                // keeps a trailing separator: {a="1", b="x y"} gives "a=1&b=x+y&", in the map's
                // iteration order.
                for (Map.Entry<String, Object> param : bodyArguments.entrySet()) {
                    postData.append(URLEncoder.encode(param.getKey(), CHARSET_HEADER_FIELD_VALUE));
                    postData.append('=');
                    // Values must be Strings; any other type fails this cast with a
                    // ClassCastException.
                    String value = (String) param.getValue();
                    postData.append(URLEncoder.encode(value, CHARSET_HEADER_FIELD_VALUE));
                    postData.append('&');
                }

                messageBody = postData.toString().getBytes();
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported, so this is not expected to happen.
            }

            // If encoding failed, messageBody is still null here and null is what gets passed on.
            super.setMessageBody(messageBody);
        }
    }
}
