/*
 * Hosts a UnityPlayer as the whole content view and passes lifecycle, focus, configuration and
 * input events on to it. The multi-window flag moves pause and resume from onPause/onResume to
 * onStop/onStart, so the player keeps running while it is visible but not focused.
 */
package com.callalin.returners.global;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerCustomActivity extends Activity {
    protected UnityPlayer mUnityPlayer;
    private boolean mEnableMultiWindow = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override protected void onDestroy() {
        // The player is quit before super.onDestroy, while the activity is still alive.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override protected void onPause() {
        super.onPause();
        // Change the flag only while the activity is resumed, since each pause must be matched by
        // a resume from the same pair of callbacks.
        if (!mEnableMultiWindow) {
            mUnityPlayer.pause();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        if (!mEnableMultiWindow) {
            mUnityPlayer.resume();
        }
    }

    @Override protected void onStart() {
        super.onStart();
        if (mEnableMultiWindow) {
            mUnityPlayer.resume();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        if (mEnableMultiWindow) {
            mUnityPlayer.pause();
        }
    }

    public void setEnableMultiWindow(boolean enable) {
        mEnableMultiWindow = enable;
    }
    public boolean getEnableMultiWindow() {
        return mEnableMultiWindow;
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to the player; all other key events follow normal
        // dispatch into onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)                         
    { 
        // Every key release goes to the player, and its return value decides whether the event
        // counts as handled.
        return mUnityPlayer.injectEvent(event); 
    }
    
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
    
    @Override public boolean onTouchEvent(MotionEvent event)                             
    { 
        return mUnityPlayer.injectEvent(event); 
    }

    /*API12*/ public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
}
