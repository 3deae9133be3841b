/*
 * Shared push menu dialog: subclasses set title and labels, and callers supply the starting
 * settings and the result listener before showing it. onCreateDialog adds a switch for each
 * non-empty label, checked from the settings. OK builds NXPPushPolicies from the switches, uses
 * the starting value for any hidden entry, posts it to the push server and answers with the
 * server's result. The cancel button, back press and an outside touch answer USER_CANCEL, and the
 * answered flag makes sure this happens at most once.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;
import kr.co.callalin.npaccount.push.request.NXToyPushPolicyRequest;
import kr.co.callalin.toy.listener.NPListener;

/**
 * A title and one switch per non-empty label (ad push, ad SMS, night push); OK sends the settings
 * to the push server and answers its result, cancel answers USER_CANCEL.
 */
abstract class NPPushMenuDialog extends NPDialog {
    protected String title;
    /**
     * Index 0 is ad push, 1 is ad SMS and 2 is night push. A null or empty entry hides that
     * switch, as NPPushSettingDialog does with index 2.
     */
    protected String[] labels = new String[3];
    /**
     * Starts as policies with every flag false until setPushSetting supplies the user's settings,
     * which must happen before onCreateDialog runs.
     */
    private NXPPushSetting pushSetting = new NXPPushPolicies();
    private NPListener listener;
    /**
     * Set by OK or by the first cancel, so a later cancel path does not answer a second time.
     */
    private boolean answered;

    public void setResultListener(NPListener listener) {
        this.listener = listener;
    }

    public void setPushSetting(NXPPushSetting pushSetting) {
        this.pushSetting = pushSetting;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setId(android.R.id.list);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Starting values, in the same index order as labels.
        boolean[] values = {pushSetting.isAdPushEnabled(), pushSetting.isAdSmsEnabled(), pushSetting.isNightPushEnabled()};
        final Switch[] switches = new Switch[3];
        for (int i = 0; i < labels.length; i++) {
            // Example: labels {"Push", "SMS", null} create two switches and leave switches[2]
            // null.
            if (labels[i] != null && labels[i].length() > 0) {
                switches[i] = new Switch(getActivity());
                switches[i].setText(labels[i]);
                switches[i].setChecked(values[i]);
                layout.addView(switches[i]);
            }
        }
        // Kept for the OK handler so that a hidden entry keeps its starting value instead of being
        // sent as false.
        final boolean[] current = values;
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the request so that no later cancel path can add a
                        // USER_CANCEL answer next to the server result.
                        answered = true;
                        NXPPushPolicies policies = new NXPPushPolicies();
                        // Example: with night push hidden and starting true, and the two shown
                        // switches on and off, the dialog sends adPush true, adSms false,
                        // nightPush true.
                        policies.adPush = switches[0] != null ? switches[0].isChecked() : current[0];
                        policies.adSms = switches[1] != null ? switches[1].isChecked() : current[1];
                        policies.nightPush = switches[2] != null ? switches[2].isChecked() : current[2];
                        // The postman answers asynchronously, after the dialog has closed. The
                        // listener gets whatever result the request produced, error or not.
                        NXToyRequestPostman.getInstance().postRequest(new NXToyPushPolicyRequest(policies), new NXToyRequestListener() {
                            @Override
                            public void onComplete(NXToyResult result) {
                                answer(result);
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button goes through the same once-only cancel as a back
                        // press.
                        cancel();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or an outside touch answers USER_CANCEL unless OK has already answered.
        cancel();
    }

    private void cancel() {
        if (!answered) {
            answered = true;
            answer(new NXToyResult(NXToyErrorCode.USER_CANCEL.getCode(), "Canceled.", ""));
        }
    }

    private void answer(NXToyResult result) {
        // With no listener set, the result is dropped.
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
