package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;

/** The push menu of policy API 1: ad push and ad SMS switches. */
public class NPPushSettingDialog extends NPPushMenuDialog {

    public static NPPushSettingDialog newInstance(Activity activity, String title, String pushLabel, String smsLabel) {
        NPPushSettingDialog dialog = new NPPushSettingDialog();
        dialog.title = title;
        // The third label is null, so there is no night push switch and OK sends pushSetting's
        // night value as it was.
        dialog.labels = new String[]{pushLabel, smsLabel, null};
        return dialog;
    }
}
