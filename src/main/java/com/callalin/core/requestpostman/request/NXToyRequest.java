/*
 * Mutable description of one HTTP call that subclasses fill in from their constructors: the method
 * (POST by default), a URL built from a base plus paths, headers, body bytes and the result class
 * the answer is parsed into. The defaults are an empty URL, an empty body and a plain NXToyResult,
 * so an unconfigured request has no null fields.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * What the postman sends: method, URL, headers, body bytes and the class the answer parses into.
 */
public class NXToyRequest {
    private NXToyRequestMethod method = NXToyRequestMethod.POST;
    private String httpURL = "";
    private final Map<String, String> messageHeader = new HashMap<>();
    private byte[] messageBody = new byte[0];
    private Class<? extends NXToyResult> resultClass = NXToyResult.class;

    public NXToyRequestMethod getMethod() {
        return method;
    }

    public void setMethod(NXToyRequestMethod method) {
        this.method = method;
    }

    public void setHttpURLWithoutPath(String url) {
        this.httpURL = url;
    }

    public void addPathToHttpURL(String path) {
        // Plain concatenation with no separator handling, so a path must start with a slash: base
        // host plus /auth/token gives host/auth/token.
        this.httpURL = httpURL + path;
    }

    public String getHttpURL() {
        return httpURL;
    }

    public void putMessageHeader(Map<String, String> headers) {
        // Merges into the existing headers; a header with a name already present replaces the
        // earlier value.
        messageHeader.putAll(headers);
    }

    public Map<String, String> getMessageHeader() {
        return messageHeader;
    }

    public void setMessageBody(byte[] body) {
        this.messageBody = body;
    }

    protected void setMessageBody(Map<String, Object> bodyArguments) {
        // Serializes the map to JSON and encodes it with the platform default charset, which is
        // UTF-8 on Android.
        setMessageBody(NXJsonUtil.toJsonString(bodyArguments).getBytes());
    }

    public byte[] getMessageBody() {
        return messageBody;
    }

    public void setResultClass(Class<? extends NXToyResult> resultClass) {
        this.resultClass = resultClass;
    }

    public Class<? extends NXToyResult> getResultClass() {
        return resultClass;
    }
}
