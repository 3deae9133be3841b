// Stand-in for the Unity engine, which can't be had here (see README.md).
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view (Unity can't be had here): an empty view that
 * logs and keeps every message sent to the game, and counts key and touch events.
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Every UnitySendMessage as "object.method: message", in order. */
    public static final List<String> messages = new ArrayList<>();
    public boolean paused;
    public int injectedEvents;

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
    }

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        Log.i("Unity", line);
        messages.add(line);
    }

    public void quit() {
        paused = true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Empty in this stub, unlike Unity's player, which passes configuration and focus changes on
     * to the engine.
     */
    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(KeyEvent event) {
        injectedEvents++;
        return true;
    }

    public boolean injectEvent(MotionEvent event) {
        injectedEvents++;
        return true;
    }
}
