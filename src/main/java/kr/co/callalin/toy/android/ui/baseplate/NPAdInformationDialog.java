package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;

import kr.co.callalin.npaccount.push.NXPPushMenuOption;

/** The push menu of later policy APIs, built from a menu option (night push too). */
public class NPAdInformationDialog extends NPPushMenuDialog {

    public static NPAdInformationDialog newInstance(Activity activity, NXPPushMenuOption option) {
        NPAdInformationDialog dialog = new NPAdInformationDialog();
        dialog.title = option.getTitle();
        // This order must stay ad push, ad SMS, night push to match the settings by index. An
        // empty label hides its switch.
        dialog.labels = new String[]{option.getPushLabelName(), option.getSmsLabelName(), option.getNightPushName()};
        return dialog;
    }
}
