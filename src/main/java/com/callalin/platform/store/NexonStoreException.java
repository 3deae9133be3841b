/*
 * Unchecked exception that carries only a message, for store failures.
 */
package com.callalin.platform.store;

public class NexonStoreException extends RuntimeException {
    public NexonStoreException(String message) {
        super(message);
    }
}
