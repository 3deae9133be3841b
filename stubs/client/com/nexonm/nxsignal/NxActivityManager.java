// Stand-in for the MAP analytics SDK, which can't be had here (see README.md).
package com.nexonm.nxsignal;

import android.app.Activity;

/**
 * Stand-in for the MAP analytics SDK's activity tracker: it keeps the last resumed activity.
 */
public class NxActivityManager {
    private static final NxActivityManager instance = new NxActivityManager();
    public Activity resumedActivity;

    public static NxActivityManager getInstance() {
        return instance;
    }

    public void onResumeUpdate(Activity activity) {
        resumedActivity = activity;
    }
}
