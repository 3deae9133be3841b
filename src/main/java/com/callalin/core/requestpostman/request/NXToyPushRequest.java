/*
 * Builds requests for the push service. The constructor picks a base URL from the server
 * environment and adds a JSON Content-Type header. setMessageBody then sends the argument map as
 * plain, unencrypted JSON bytes. Stage and development share the same base URL.
 */
package com.callalin.core.requestpostman.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.util.NXJsonUtil;

import java.util.Map;

public class NXToyPushRequest extends NXToyRequest {

    public static final String           QA_URL_WITHOUT_PATH               = "http://qa-sdk-push.sdk.example";
    public static final String           STAGE_URL_WITHOUT_PATH                     = "http://203.0.113.10:8080";
    public static final String           LIVE_URL_WITHOUT_PATH                      = "https://sdk-push.sdk.example";

    public static final String           DEVELOPMENT_URL_WITHOUT_PATH               = "http://203.0.113.10:8080";
    /**
     * Not final, so it can be repointed at run time; it starts out equal to the stage URL.
     */
    public static String                 LOCAL_URL_WITHOUT_PATH                     = STAGE_URL_WITHOUT_PATH;

    private static final String          CONTENT_TYPE_HEADER_FIELD_NAME                  = "Content-Type";
    private static final String          CONTENT_TYPE_HEADER_FIELD_VALUE                     = "application/json";

    public NXToyPushRequest() {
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

        // The content type is fixed once here, so every body set later has to be JSON, as
        // setMessageBody produces.
        Map<String, String> requestHeader = new ArrayMap<>();
        requestHeader.put(CONTENT_TYPE_HEADER_FIELD_NAME, CONTENT_TYPE_HEADER_FIELD_VALUE);
        super.putMessageHeader(requestHeader);
    }

    @Override
    protected void setMessageBody(final Map<String, Object> bodyArguments) {
        // Expects a non-null map, since toString is called on it for logging before serializing,
        // and the log includes all values.
        NXLog.debug("BodyArguments : \n "+bodyArguments.toString());

        byte[] messageBody = NXJsonUtil.toJsonString(bodyArguments).getBytes();

        super.setMessageBody(messageBody);
    }
}
