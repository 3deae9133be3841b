/*
 * Builds a GET request to the enter path, adding the market type and the given client id to the
 * query string and sending the session ticket in a header; the response is parsed as
 * NXToyEnterResult.
 */
package com.callalin.platform.store.billing.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyEnterResult;

import java.util.Map;

public class NXToyEnterRequest extends NXToyStoreRequest {
    public NXToyEnterRequest(String clientId) {
        super.setMethod(NXToyRequestMethod.GET);
        super.addPathToHttpURL("/sdk/v1/enter?market_type="
                + NexonStore.MARKET_TYPE + "&client_id=" + clientId);

        Map<String, String> headers = new ArrayMap<>();

        // The ticket is read once at construction, so it is null unless NexonStore.initialize has
        // already run.
        headers.put(X_TOY_TICKET_HEADER_FIELD_NAME, NexonStore.getTicket());

        super.putMessageHeader(headers);
        super.setResultClass(NXToyEnterResult.class);
    }
}
