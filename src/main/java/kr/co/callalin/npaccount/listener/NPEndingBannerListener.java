/*
 * Callbacks for an ending banner. Besides the click, failure and dismiss callbacks that
 * NPBannerListener also has, it adds onExit, which hands over the banner activity.
 */
package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;

public interface NPEndingBannerListener {
    void onBannerClick(Activity bannerActivity, String landInfo);

    void onFailed(NXToyResult result);

    void onDismissBanner();

    void onExit(Activity bannerActivity);
}
