/*
 * Base for the email dialogs. It builds an AlertDialog around a single EditText, and subclasses
 * choose the title, whether the field takes a password, and what OK and back do. OK passes the
 * trimmed text to onOk, and the cancel button or a cancel with no button pressed goes to onBack.
 * The answered flag ensures that a button answer and a later cancel never both report.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.toy.android.ui.baseplate.NPDialog;

/**
 * One input field with OK and back; the email dialogs say what the input is and what OK does.
 */
abstract class NPEmailInputDialog extends NPDialog {
    /**
     * Starts empty rather than null, so the email field and the password dialog's message show
     * nothing when no email has been set.
     */
    protected String emailId = "";
    /**
     * A session in JSON form, read by requestSession.
     */
    protected String session;
    /**
     * Set by either button, so onCancel does not report back a second time.
     */
    private boolean answered;

    protected abstract String title();

    protected abstract boolean isPassword();

    protected abstract void onOk(String input);

    protected abstract void onBack();

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    /** The session that signs the request, or null for the current one. */
    protected NXToySession requestSession() {
        // The JSON is parsed again on every call rather than cached.
        return NXStringUtil.isNull(session) ? null : NXJsonUtil.fromObject(session, NXToySession.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        // A fixed id lets Android save and restore the typed text when the dialog is recreated.
        input.setId(android.R.id.edit);
        // Password mode leaves the field empty and shows emailId as the message instead; email
        // mode pre-fills the field with emailId.
        if (isPassword()) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            input.setText(emailId);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(title())
                .setMessage(isPassword() ? emailId : null)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered = true;
                        onOk(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered = true;
                        onBack();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel with no button pressed, such as the back key, reports onBack once; after a
        // button has answered, it does nothing.
        if (!answered) {
            answered = true;
            onBack();
        }
    }
}
