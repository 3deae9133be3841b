package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** The stamp server opened the store for this client. */
public class NXToyEnterResult extends NXToyResult {
    /**
     * Gson fills fields by name, so this snake_case name must match the JSON key.
     */
    public String client_id;
}
