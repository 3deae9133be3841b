/*
 * Helpers that build error results in the caller's result type and swap network error texts for
 * localized ones.
 */
package com.callalin.core.util;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXNetworkUtil {

    /**
     * Creates the caller's result class through its no-arg constructor so listeners can cast to
     * it. A null class, or any failure to instantiate, gives a plain NXToyResult instead.
     * requestTag stays 0.
     */
    public static NXToyResult makeErrorResult(int code, String text, String detail, Class<? extends NXToyResult> resultClass) {
        NXToyResult result;
        try {
            result = resultClass == null ? new NXToyResult() : resultClass.newInstance();
        } catch (Exception e) {
            result = new NXToyResult();
        }
        result.errorCode = code;
        result.errorText = text;
        result.errorDetail = detail;
        return result;
    }

    /**
     * Network failures get a message in the given locale; every other code keeps its text.
     */
    public static void convertLocalizedText(String locale, NXToyResult result) {
        int resId;
        if (result.errorCode == NXToyErrorCode.NETWORK_UNAVAILABLE.getCode()) {
            resId = R.string.npres_network_unavailable;
        } else if (result.errorCode == NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode()) {
            resId = R.string.npres_network_connection_lost;
        } else if (result.errorCode == NXToyErrorCode.NETWORK_TIMEOUT.getCode()) {
            resId = R.string.npres_network_timeout;
        } else if (result.errorCode == NXToyErrorCode.INVALID_NETWORK.getCode()) {
            resId = R.string.npres_invalid_network;
        } else {
            return;
        }
        // Looks the message up in the requested locale through the locale manager, using the
        // context the preference controller was initialized with.
        result.errorText = NXToyLocaleManager.getInstance(NXToyCommonPreferenceController.getInstance().getContext())
                .getString(locale, resId);
    }
}
