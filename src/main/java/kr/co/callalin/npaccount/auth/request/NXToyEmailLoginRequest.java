/*
 * Builds one AES-encrypted bolt request for email sign-in or sign-up. The signUp flag only picks
 * the path; the email-and-password body and the result type stay the same.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.model.NXToySession;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyEmailLoginResult;

/** Signs in to an email account, or signs one up. A null session signs with the current one. */
public class NXToyEmailLoginRequest extends NXToyBoltRequest {

    public NXToyEmailLoginRequest(boolean signUp, String email, String password, NXToySession session) {
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        // true posts to /auth/email/signup, false to /auth/email/signin.
        addPathToHttpURL(signUp ? "/auth/email/signup" : "/auth/email/signin");
        setRequestHeader(session);

        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        setMessageBody(body);
        // The reply's npsn and npToken land in NXToyEmailLoginResult.result.
        setResultClass(NXToyEmailLoginResult.class);
    }
}
