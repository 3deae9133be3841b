/*
 * Callbacks for a banner: a failure result, its dismissal, or a click that hands over the banner
 * activity and its land info.
 */
package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;

public interface NPBannerListener {
    void onFailed(NXToyResult result);

    void onDismissBanner();

    void onBannerClick(Activity bannerActivity, String landInfo);
}
