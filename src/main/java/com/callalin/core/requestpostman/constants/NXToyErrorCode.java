/*
 * Numeric result codes carried in NXToyResult.errorCode: 0 is success, the others fall in the
 * 100xx and 200xx ranges, and 9999 is the unknown case.
 */
package com.callalin.core.requestpostman.constants;

public enum NXToyErrorCode {
    SUCCESS(0),
    UNKNOWN_ERROR(9999),
    NETWORK_UNAVAILABLE(10001),
    NETWORK_CONNECTION_LOST(10002),
    NETWORK_TIMEOUT(10003),
    INVALID_NETWORK(10004),
    INVALID_ARGS(10005),
    PARSE_ERR1(10011),
    PARSE_ERR2(10012),
    PARSE_ERR3(10013),
    PARSE_ERR5(10015),
    NEED_ADDITIONAL_ACTION(10020),
    TOYSERVER_TOKEN_EXPIRED(20001),
    TOYSERVER_INTERNAL_SERVER_ERROR(20002),
    TOYSERVER_AUTH_NOT_VALID(20003),
    NPSN_NOT_FOUND(20004),
    USER_CANCEL(20005);

    private final int code;

    NXToyErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
