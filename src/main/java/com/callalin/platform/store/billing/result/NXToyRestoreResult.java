/*
 * Gson fills these fields by name, so stamp_id and product_id must match the JSON keys of the
 * answer.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

/** The user's stamps not yet used. */
public class NXToyRestoreResult extends NXToyResult {
    public List<Stamp> stamps;

    public static class Stamp {
        public String stamp_id;
        public String product_id;
    }
}
