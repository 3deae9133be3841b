package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.DialogFragment;

/**
 * Base of the SDK's dialogs: shown on an activity under a tag.
 */
public class NPDialog extends DialogFragment {

    public void showDialog(Activity activity, String tag) {
        // Uses the platform fragment manager, so the tag finds this dialog again through
        // activity.getFragmentManager().
        show(activity.getFragmentManager(), tag);
    }
}
