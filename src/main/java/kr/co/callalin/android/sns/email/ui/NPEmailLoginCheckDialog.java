/*
 * Email-entry dialog that posts an email check request for the typed address. It then tells its
 * listener whether the address is registered, along with the address itself. Back reports
 * NPEmail.CODE_BACK_CLICK with the preset email. The listener must be set before the user answers,
 * because both paths call it without a null check.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.android.sns.email.NPEmail;
import kr.co.callalin.npaccount.auth.request.NXToyCheckEmailRequest;
import kr.co.callalin.npaccount.auth.result.NXToyCheckEmailResult;

/**
 * Asks for the email and whether the Bolt server knows it.
 */
public class NPEmailLoginCheckDialog extends NPEmailInputDialog {
    private NXPEmailLoginCheckListener listener;

    public interface NXPEmailLoginCheckListener {
        void onComplete(int errorCode, String errorText, boolean isEmailRegistered, String emailId);
    }

    /**
     * No email is preset here, so the field starts empty; session is the JSON that requestSession
     * reads.
     */
    public static NPEmailLoginCheckDialog newInstance(Activity activity, String session) {
        NPEmailLoginCheckDialog dialog = new NPEmailLoginCheckDialog();
        dialog.session = session;
        return dialog;
    }

    public void setResultListener(NXPEmailLoginCheckListener listener) {
        this.listener = listener;
    }

    @Override
    protected String title() {
        return "Email";
    }

    @Override
    protected boolean isPassword() {
        return false;
    }

    @Override
    protected void onOk(final String email) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyCheckEmailRequest(email, requestSession()), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The result body is only cast and read on success, so any failure yields false
                // along with that failure's code and text.
                boolean registered = result.errorCode == NXToyErrorCode.SUCCESS.getCode()
                        && ((NXToyCheckEmailResult) result).result.registered;
                listener.onComplete(result.errorCode, result.errorText, registered, email);
            }
        });
    }

    @Override
    protected void onBack() {
        // Reports the preset emailId, not whatever was typed before going back.
        listener.onComplete(NPEmail.CODE_BACK_CLICK, "back", false, emailId);
    }
}
