/*
 * Password dialog that posts an email login request for emailId, or a sign-up request when signUp
 * is set, and reports to an NPEmailListener. A failure passes the server's code and text with a
 * null Bundle. On success, a new session is built from only the returned npsn and token. The
 * Bundle then carries the whole result and that session as JSON under NPEmail's keys.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.android.sns.email.NPEmail;
import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.npaccount.auth.request.NXToyEmailLoginRequest;
import kr.co.callalin.npaccount.auth.result.NXToyEmailLoginResult;

/**
 * Asks for the password and signs in at the Bolt server; a success answers the result and the
 * new session as JSON.
 */
public class NPEmailLoginDialog extends NPEmailInputDialog {
    /**
     * Protected so the sign-up subclass can set it. It changes the title and is passed as the
     * first argument of the login request.
     */
    protected boolean signUp;
    /**
     * Only compared with NPEmail.CODE_USING_TYPE_GET_NPSN, to choose the title.
     */
    private int usingType;
    private NPEmailListener listener;

    /**
     * emailId is shown as the dialog's message, since password mode leaves the field empty.
     */
    public static NPEmailLoginDialog newInstance(Activity activity, int usingType, String emailId, String session) {
        NPEmailLoginDialog dialog = new NPEmailLoginDialog();
        dialog.usingType = usingType;
        dialog.emailId = emailId;
        dialog.session = session;
        return dialog;
    }

    public void setResultListener(NPEmailListener listener) {
        this.listener = listener;
    }

    @Override
    protected String title() {
        // signUp takes precedence over usingType, so a sign-up dialog shows the choose-a-password
        // title whatever usingType holds.
        if (signUp) {
            return "Choose a password";
        }
        return usingType == NPEmail.CODE_USING_TYPE_GET_NPSN ? "Confirm your account" : "Password";
    }

    @Override
    protected boolean isPassword() {
        return true;
    }

    @Override
    protected void onOk(String password) {
        NXToyEmailLoginRequest request = new NXToyEmailLoginRequest(signUp, emailId, password, requestSession());
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The result body is only cast on success, so a failed request never reads it.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onComplete(result.errorCode, result.errorText, null);
                    return;
                }
                // Only npsn and token are set; other session fields keep their defaults, which is
                // why NPAccount.login sets the type afterwards.
                NXToySession newSession = new NXToySession();
                newSession.setNpsn(((NXToyEmailLoginResult) result).result.npsn);
                newSession.setNPToken(((NXToyEmailLoginResult) result).result.npToken);
                Bundle bundle = new Bundle();
                // The whole result is stored as JSON, so NPAccount.emailResult can rebuild it as
                // NXToyEmailLoginResult.
                bundle.putString(NPEmail.KEY_TOY_RESULT, NXJsonUtil.toJsonString(result));
                bundle.putString(NPEmail.KEY_TOY_SESSION, NXJsonUtil.toJsonString(newSession));
                listener.onComplete(result.errorCode, result.errorText, bundle);
            }
        });
    }

    @Override
    protected void onBack() {
        // The null Bundle makes NPAccount build a plain result from the back code and text.
        listener.onComplete(NPEmail.CODE_BACK_CLICK, "back", null);
    }
}
