package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;

/**
 * The password dialog for an email not yet registered: OK signs it up.
 */
public class NPEmailSignUpDialog extends NPEmailLoginDialog {

    public static NPEmailSignUpDialog newInstance(Activity activity, String emailId, String session) {
        NPEmailSignUpDialog dialog = new NPEmailSignUpDialog();
        // Set before the dialog is shown so title() and onOk() already see sign-up mode; usingType
        // keeps its default.
        dialog.signUp = true;
        dialog.emailId = emailId;
        dialog.session = session;
        return dialog;
    }
}
