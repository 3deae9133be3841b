/*
 * Receives one outcome of an account plugin call: an error code, its text and a result Bundle.
 */
package kr.co.callalin.android.sns;

import android.os.Bundle;

public interface NPAuthListener {
    void onResult(int errorCode, String errorText, Bundle result);
}
