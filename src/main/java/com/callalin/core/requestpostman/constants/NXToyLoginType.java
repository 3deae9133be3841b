/*
 * Login types and the integer each is sent as; email is 1.
 */
package com.callalin.core.requestpostman.constants;

public enum NXToyLoginType {
    LoginTypeEmail(1);

    private final int value;

    NXToyLoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
