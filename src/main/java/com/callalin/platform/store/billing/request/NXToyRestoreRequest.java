/*
 * Builds a POST request to the restore path whose body carries only the user id and the fixed
 * market and user types. The current session ticket goes in a header, and NXToyRestoreResult is
 * the result type.
 */
package com.callalin.platform.store.billing.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyRestoreResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyRestoreRequest extends NXToyStoreRequest {

    public NXToyRestoreRequest(String userId) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/restore");

        Map<String, Object> arguments = new HashMap<>();

        arguments.put("user_id", userId);
        arguments.put("market_type", NexonStore.MARKET_TYPE);
        arguments.put("user_type", NexonStore.USER_TYPE);

        super.setMessageBody(arguments);

        Map<String, String> headers = new ArrayMap<>();

        // Read at construction, so the header value is null if NexonStore has not been initialized
        // yet.
        headers.put(X_TOY_TICKET_HEADER_FIELD_NAME, NexonStore.getTicket());

        super.putMessageHeader(headers);

        super.setResultClass(NXToyRestoreResult.class);
    }
}
