/*
 * Receives the outcome of one email dialog step as an error code, its text and a result Bundle.
 */
package kr.co.callalin.android.sns.email;

import android.os.Bundle;

public interface NPEmailListener {
    void onComplete(int errorCode, String errorText, Bundle result);
}
