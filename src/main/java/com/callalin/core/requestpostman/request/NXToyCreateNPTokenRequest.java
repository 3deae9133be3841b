/*
 * Builds a token request for the current session: /auth/token is appended to the request's URL,
 * both the body and the answer are marked for AES, and the JSON answer is parsed into
 * NXToyCreateTokenResult.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the Bolt server for a fresh npToken for the session's npsn.
 */
public class NXToyCreateNPTokenRequest extends NXToyBoltRequest {

    public NXToyCreateNPTokenRequest() {
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        addPathToHttpURL("/auth/token");
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        // The npsn is read when the request is built, so a request made with no saved session
        // sends npsn 0.
        body.put("npsn", NXToySessionManager.getInstance().getSession().getNpsn());
        setMessageBody(body);
        setResultClass(NXToyCreateTokenResult.class);
    }
}
