/*
 * Builds a bolt request to /auth/email/check that asks whether the given email is registered. The
 * reply is parsed into NXToyCheckEmailResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.model.NXToySession;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyCheckEmailResult;

/** Asks whether an email has an account. A null session signs with the current one. */
public class NXToyCheckEmailRequest extends NXToyBoltRequest {

    public NXToyCheckEmailRequest(String email, NXToySession session) {
        // AES in both directions: the body is encrypted when sent and the reply is decrypted
        // before it is parsed.
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        addPathToHttpURL("/auth/email/check");
        setRequestHeader(session);

        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        setMessageBody(body);
        setResultClass(NXToyCheckEmailResult.class);
    }
}
