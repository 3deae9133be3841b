package com.callalin.core.requestpostman.constants;

/**
 * NONE passes bytes through; AES is AES-128/CBC keyed from the npsn (see NXCrypto).
 */
public enum NXToyCryptoType {
    /**
     * NXCrypto treats NONE and a null type the same way and returns the data unchanged.
     */
    NONE,
    AES
}
