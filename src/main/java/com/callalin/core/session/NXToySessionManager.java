/*
 * Singleton that loads the session lazily from JSON in the shared preferences on first access, and
 * writes it back on every set or save. All public methods synchronize on the instance, so loading
 * and saving don't interleave across threads. Changes made to the returned session object are only
 * persisted once saveSession runs.
 */
package com.callalin.core.session;

import android.content.SharedPreferences;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;

/**
 * Holds the current session and keeps it in SharedPreferences, so it outlives the process.
 */
public class NXToySessionManager {
    private static final String SESSION_KEY = "NXToySession";
    private static final NXToySessionManager instance = new NXToySessionManager();
    private NXToySession session;

    public static NXToySessionManager getInstance() {
        return instance;
    }

    public synchronized NXToySession getSession() {
        if (session == null) {
            String saved = preferences().getString(SESSION_KEY, null);
            // With no saved JSON a fresh signed-out session is created, so getSession doesn't
            // return null in that case.
            session = saved == null ? new NXToySession() : NXJsonUtil.fromObject(saved, NXToySession.class);
        }
        return session;
    }

    public synchronized void setSession(NXToySession session) {
        this.session = session;
        saveSession();
    }

    public synchronized void saveSession() {
        preferences().edit().putString(SESSION_KEY, NXJsonUtil.toJsonString(getSession())).commit();
    }

    public synchronized void clear() {
        // Clearing stores an empty session rather than removing the key.
        setSession(new NXToySession());
    }

    private SharedPreferences preferences() {
        return NXToyCommonPreferenceController.getInstance().getPreferences();
    }
}
