package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** The stamp kept for a purchase about to be made. */
public class NXToyIssueResult extends NXToyResult {
    /**
     * Gson fills fields by name, so this snake_case name must match the JSON key.
     */
    public String stamp_id;
}
