/*
 * Builds an AES-encrypted bolt request that sends an npToken to /auth/email/userinfo and parses
 * the reply into NXToyEmailUserInfoResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyEmailUserInfoResult;

public class NXToyGetEmailUserInfoRequest extends NXToyBoltRequest {

    public NXToyGetEmailUserInfoRequest(String npToken) {
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        addPathToHttpURL("/auth/email/userinfo");
        // This request takes no session argument, unlike the other email requests, so the header
        // comes from the no-argument overload.
        setRequestHeader();

        Map<String, Object> body = new HashMap<>();
        body.put("npToken", npToken);
        setMessageBody(body);
        setResultClass(NXToyEmailUserInfoResult.class);
    }
}
