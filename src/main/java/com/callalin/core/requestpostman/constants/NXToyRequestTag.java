/*
 * Numeric tags that name which call a result answers, as in NXToyResult.requestTag.
 */
package com.callalin.core.requestpostman.constants;

public enum NXToyRequestTag {
    GetNPSN(1),
    GetLoginType(2);

    private final int value;

    NXToyRequestTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
