/*
 * Mutable holder of three push receive flags, each exposed unchanged by its getter.
 * NPPushMenuDialog fills the fields from its switches, and NXToyPushPolicyRequest sends the object
 * as the policies value of its body.
 */
package kr.co.callalin.npaccount.push;

import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;

/** Receive settings: ad push, ad SMS/email and night push. */
public class NXPPushPolicies implements NXPPushSetting {
    public boolean adPush;
    public boolean adSms;
    public boolean nightPush;

    @Override
    public boolean isAdPushEnabled() {
        return adPush;
    }

    @Override
    public boolean isAdSmsEnabled() {
        return adSms;
    }

    @Override
    public boolean isNightPushEnabled() {
        return nightPush;
    }
}
