/*
 * Builds a POST request to the issue path. Its body holds the user, product, client and issue
 * type, the fixed user and market types, and the three JSON payloads as Base64 of their JSON text.
 * The session ticket goes in a header, and the response is parsed as NXToyIssueResult.
 */
package com.callalin.platform.store.billing.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.result.NXToyIssueResult;
import com.callalin.platform.store.internal.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NXToyIssueRequest extends NXToyStoreRequest {

    public NXToyIssueRequest(String userId, String productId,
                             String clientId, JSONObject game_meta, JSONObject service_payload, JSONObject stamp_payload,
                             String issueType) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/sdk/v1/issue");

        // toString is called on each JSON object, so all three payloads must be non-null; an empty
        // object still encodes its "{}" text.
        String base64_game_meta = Utility.base64EncodeStr(game_meta.toString());
        String base64_service_payload = Utility.base64EncodeStr(service_payload.toString());
        String base64_stamp_payload = Utility.base64EncodeStr(stamp_payload.toString());

        Map<String, Object> arguments = new HashMap<>();
        arguments.put("user_id", userId);
        arguments.put("user_type", NexonStore.USER_TYPE);
        arguments.put("market_type", NexonStore.MARKET_TYPE);
        arguments.put("product_id", productId);
        arguments.put("client_id", clientId);
        arguments.put("issue_type", issueType);
        arguments.put("game_meta", base64_game_meta);
        arguments.put("service_payload", base64_service_payload);
        arguments.put("stamp_payload", base64_stamp_payload);
        super.setMessageBody(arguments);

        Map<String, String> headers = new ArrayMap<>();

        // The ticket is taken once, here, when the request is built.
        headers.put(X_TOY_TICKET_HEADER_FIELD_NAME, NexonStore.getTicket());

        super.putMessageHeader(headers);
        super.setResultClass(NXToyIssueResult.class);
    }
}
