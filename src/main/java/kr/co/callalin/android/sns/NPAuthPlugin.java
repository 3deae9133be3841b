/*
 * Abstract base for account plugins. Subclasses implement login, logout, user info, friends, token
 * and connection checks, and each of these answers through a listener. The base class supplies a
 * private SharedPreferences store for each service, named from a fixed prefix plus
 * getServiceName(). Plugins that report different service names therefore keep separate preference
 * files.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the account plugins. extraData is the current session as JSON, set by NPAccount.
 */
public abstract class NPAuthPlugin {
    private static final String PREF_NAME = "NPAuthPlugin";
    protected final Context context;
    public String extraData;

    public NPAuthPlugin(Context context) {
        // Keeps the application context rather than the one passed in, so the plugin does not hold
        // on to an Activity after it is destroyed.
        this.context = context.getApplicationContext();
    }

    public SharedPreferences getPref() {
        // getServiceName() is called on each access, so subclasses must return a stable name or
        // their stored values will appear to vanish.
        return context.getSharedPreferences(PREF_NAME + "." + getServiceName(), Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor() {
        return getPref().edit();
    }

    public abstract void login(Activity activity, NPAuthListener listener);

    public abstract void logout(Context context, NPAuthListener listener);

    public abstract void getUserInfo(Context context, NPAuthListener listener);

    public abstract void getFriends(Context context, boolean paging, NPAuthFriendsListener listener);

    public abstract void getAccessToken(Context context, NPAuthListener listener);

    public abstract void isConnect(Context context, NPAuthListener listener);

    public abstract boolean isConnected();

    public abstract String getServiceName();
}
