/*
 * Push-server request that registers or unregisters a device uuid, taking npsn and npToken from
 * the session manager.
 */
package kr.co.callalin.npaccount.push.request;

import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

import java.util.HashMap;
import java.util.Map;

/** Registers this device for the session user's pushes at the push server, or unregisters it. */
public class NXToyPushDeviceRequest extends NXToyPushRequest {

    public NXToyPushDeviceRequest(boolean register, String uuid) {
        // A true register goes to /push/register; false goes to /push/unregister.
        addPathToHttpURL(register ? "/push/register" : "/push/unregister");
        // The session is read once, when the request is built, so the body holds the npsn and
        // token current at that moment.
        NXToySession session = NXToySessionManager.getInstance().getSession();
        Map<String, Object> body = new HashMap<>();
        body.put("npsn", session.getNpsn());
        body.put("npToken", session.getNptoken());
        body.put("uuid", uuid);
        setMessageBody(body);
    }
}
