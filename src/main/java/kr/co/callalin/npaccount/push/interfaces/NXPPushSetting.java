package kr.co.callalin.npaccount.push.interfaces;

/** The push receive settings a user can switch. */
public interface NXPPushSetting {
    /**
     * The push dialog reads these once, to set each switch's starting state.
     */
    boolean isAdPushEnabled();

    boolean isAdSmsEnabled();

    boolean isNightPushEnabled();
}
