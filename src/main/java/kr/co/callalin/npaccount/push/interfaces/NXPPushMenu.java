/*
 * Contract for showing a push menu on an activity, starting from the current settings and a menu
 * option and reporting to an NPListener.
 */
package kr.co.callalin.npaccount.push.interfaces;

import android.app.Activity;

import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.toy.listener.NPListener;

public interface NXPPushMenu {
    void showMenu(Activity activity, NXPPushSetting pushSetting, NXPPushMenuOption option, NPListener listener);
}
