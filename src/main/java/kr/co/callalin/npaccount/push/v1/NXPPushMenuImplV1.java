/*
 * Shows a push-notification settings dialog, but only when a session is logged in. If the session
 * type is -1, the listener gets an auth error and no dialog opens. Otherwise the title and labels
 * come from the option. When the option is null, the title comes from a localized string and both
 * labels stay empty. The policy API version then picks one of two dialogs, and each gets the
 * listener and push setting before it is shown.
 */
package kr.co.callalin.npaccount.push.v1;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.push.interfaces.NXPPushMenu;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;
import kr.co.callalin.toy.android.ui.baseplate.NPAdInformationDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPPushSettingDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Has no fields, so each call works only from its arguments and from the shared session and
 * preference singletons.
 */
public class NXPPushMenuImplV1 implements NXPPushMenu {

    public NXPPushMenuImplV1() {
    }

    /**
     * Push 설정 메뉴를 보여준다.<br/>
     * <p>
     * {@link NXPPushMenuOption#getTitle() option.title}, {@link NXPPushMenuOption#getPushLabelName() option.pushLabel},
     * {@link NXPPushMenuOption#getSmsLabelName() option.smsLabel}로 Settings 메뉴를 구성한다.
     *
     * @param activity    메뉴를 보여줄 activity
     * @param pushSetting Push 설정 데이터
     * @param option      구성할 Push 설정 option
     * @param listener    결과를 전달 받는 리스너
     * optional : option를 null로 세팅할 수 있다.
     * optional : listener를 null로 세팅할 수 있다.
     */
    @Override
    public void showMenu(@NonNull final Activity activity,
                         @NonNull NXPPushSetting pushSetting,
                         NXPPushMenuOption option,
                         NPListener listener) {
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        // The session type is read fresh on each call, so a login or logout between calls changes
        // the result.
        int sessionType = sessionManager.getSession().getType();

        // -1: not logged in
        if (sessionType == -1) {
            // The listener is optional, so with a null listener this error result is simply
            // dropped.
            NXToyResult result = new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "Not loggined user.", "");
            if (listener != null) {
                listener.onResult(result);
            }
        } else {
            String title = "";
            String pushLabel = "";
            String smsLabel = "";

            // The option's values are used as they are; only the null-option case falls back to
            // the localized title.
            if (option != null) {
                title = option.getTitle();
                pushLabel = option.getPushLabelName();
                smsLabel = option.getSmsLabelName();
            } else {
                title = NXToyLocaleManager.getInstance(activity).getString(R.string.npres_advertisement_receiption_setting_title);
            }

            int apiVer = NXToyCommonPreferenceController.getInstance().getPolicyApiVer();
            // Only version 1 selects NPPushSettingDialog; any other value, such as 0 or 2, goes to
            // NPAdInformationDialog.
            if (apiVer == 1) {
                NPPushSettingDialog npPushSettingDialog = NPPushSettingDialog.newInstance(activity, title, pushLabel, smsLabel);
                npPushSettingDialog.setResultListener(listener);
                npPushSettingDialog.setPushSetting(pushSetting);
                npPushSettingDialog.showDialog(activity, "NPPushSettingDialog");
            } else {
                // Goes through the three-argument constructor, which passes null for the
                // night-push and email names, so both become "".
                NXPPushMenuOption menuOption = new NXPPushMenuOption(title, pushLabel, smsLabel);

                NPAdInformationDialog npAdInformationDialog = NPAdInformationDialog.newInstance(activity, menuOption);
                npAdInformationDialog.setResultListener(listener);
                npAdInformationDialog.setPushSetting(pushSetting);
                npAdInformationDialog.showDialog(activity, "NPAdInformationDialog");
            }
        }
    }
}
