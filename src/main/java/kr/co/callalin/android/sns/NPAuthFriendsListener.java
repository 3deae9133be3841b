/*
 * Receives a friends result: an error code and its text, a hasNext flag and one Bundle per friend.
 */
package kr.co.callalin.android.sns;

import android.os.Bundle;

import java.util.List;

public interface NPAuthFriendsListener {
    void onResult(int errorCode, String errorText, boolean hasNext, List<Bundle> friends);
}
