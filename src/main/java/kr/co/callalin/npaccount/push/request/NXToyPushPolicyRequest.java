/*
 * Push-server request to /push/policy. Its body carries the session's npsn and npToken plus the
 * settings object that NPPushMenuDialog builds when OK is pressed.
 */
package kr.co.callalin.npaccount.push.request;

import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;

/** Sends the session user's receive settings to the push server. */
public class NXToyPushPolicyRequest extends NXToyPushRequest {

    public NXToyPushPolicyRequest(NXPPushSetting policies) {
        addPathToHttpURL("/push/policy");
        // As with device registration, the session is read when the request is built, not when it
        // is sent.
        NXToySession session = NXToySessionManager.getInstance().getSession();
        Map<String, Object> body = new HashMap<>();
        body.put("npsn", session.getNpsn());
        body.put("npToken", session.getNptoken());
        // The settings object goes into the map unchanged rather than as separate flags.
        body.put("policies", policies);
        setMessageBody(body);
    }
}
