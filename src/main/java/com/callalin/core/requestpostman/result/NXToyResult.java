package com.callalin.core.requestpostman.result;

import com.callalin.core.util.NXJsonUtil;

/**
 * The outcome of every request: the server's code and texts, and the tag of the call that asked.
 */
public class NXToyResult {
    public int errorCode;
    public String errorText;
    public String errorDetail;
    public int requestTag;

    /**
     * Gson and Class.newInstance in NXNetworkUtil need this no-arg constructor.
     */
    public NXToyResult() {
    }

    public NXToyResult(int errorCode, String errorText) {
        // The shorter constructors fill errorDetail with "" and requestTag with 0.
        this(errorCode, errorText, "");
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail) {
        this(errorCode, errorText, errorDetail, 0);
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
        this.requestTag = requestTag;
    }

    @Override
    public String toString() {
        // Gson serializes the runtime class, so subclass fields appear in the text too.
        return NXJsonUtil.toJsonString(this);
    }
}
