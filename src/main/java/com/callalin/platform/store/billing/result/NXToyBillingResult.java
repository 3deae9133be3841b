package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;
import java.util.Map;

/** Products the store sells, or the purchase a payment made with its stamp. */
public class NXToyBillingResult extends NXToyResult {
    /**
     * requestProducts fills products, and a successful payment fills stampId and purchase. Error
     * results leave all three null.
     */
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public List<Map<String, Object>> products;
        public String stampId;
        public Map<String, Object> purchase;
    }
}
