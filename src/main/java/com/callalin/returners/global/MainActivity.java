/*
 * Game activity built on the Unity player base class. It passes creation, permission, new-intent
 * and activity-result events to NPAccountForUnity. Its public methods give the version code, a
 * synthetic touch release, logging stubs, and opening or setting the Facebook page; none of them
 * is called from inside this class. The version code is cached in a field after its first lookup.
 */
package com.callalin.returners.global;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import kr.co.callalin.npaccount.NPAccountForUnity;

public class MainActivity extends UnityPlayerCustomActivity {
    private static final String TAG = "Returners";
    
    private int versionCode = 0;
    
    @Override protected void onCreate (Bundle savedInstanceState)
    {
    	// super.onCreate must run first, because the base class creates the Unity player and makes
    	// it the content view.
    	super.onCreate(savedInstanceState);
        Log.d(TAG, "TestOnCreate!");

        initializeVersionCode();
        
        //--------------------------------------------------------------
        // for NPAccount
        //--------------------------------------------------------------
        NPAccountForUnity.getInstance(this).onActivityCreated(this, savedInstanceState);
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        // The immersive flags are applied again on every resume because the system can clear them
        // while the activity is away; SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            findViewById(android.R.id.content).setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    // The back key is ignored.
    @Override public void onBackPressed() { 
	}
    
    //------------------------------------------------------------------------
    // Test call that sends a message to Unity.
    //------------------------------------------------------------------------
    public void javaCallTest() {
        Log.d(TAG, "TestJavaCallTest!");
        // Calls the CallFromJavaTest method on the Unity object named _SceneHandler, passing the
        // text as its argument.
        UnityPlayer.UnitySendMessage("_SceneHandler", "CallFromJavaTest", "Called From Java!");
    }

    //--------------------------------------------------------------
    // for NPAccount
    //--------------------------------------------------------------

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission results are handed straight to NPAccount along with this activity.
		NPAccountForUnity.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		NPAccountForUnity.getInstance(this).onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		// super runs first, then NPAccount receives the same result with this activity.
		super.onActivityResult(reqCode, resCode, data);
		NPAccountForUnity.getInstance(this).onActivityResult(this, reqCode, resCode, data);
	}

	//------------------------------------------------------------------------
    // Returns the version code defined in the manifest.
    //------------------------------------------------------------------------
    public int getApplicationVersionCode() {
    	// Zero marks the cache as empty, so an app whose real version code is 0 looks it up again
    	// on every call.
    	if (versionCode == 0) initializeVersionCode(); 
    	return versionCode;
    }
    
    // initialize the version code value.
    private void initializeVersionCode()
	{
		try {
			String pName = this.getPackageName();
			Log.v(TAG, "Package=" + pName);
			// Uses a fixed package name when getPackageName returns null or an empty string.
			if (pName == null || pName.isEmpty()) pName = "com.callalin.returners";
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(pName, 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
			// 99 is stored on failure, and because it is not 0, later calls do not retry the
			// lookup.
			versionCode = 99; // fallback version on error
		}
	}
	
	//------------------------------------------------------------------------
    // Simulate UP Touch Event
    //------------------------------------------------------------------------
    public void simulateTouchUp(float x, float y)
    {
    	// make touch event
    	long downTime = SystemClock.uptimeMillis();
        // The event time is 100 ms after the down time. Only an ACTION_UP is built, with no
        // ACTION_DOWN before it, and metaState 0 means no modifier keys.
        long eventTime = SystemClock.uptimeMillis() + 100;
        int metaState = 0;
        MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, metaState);

        // The event goes straight to the content view, not through the activity's own
        // onTouchEvent.
        getWindow().getDecorView().findViewById(android.R.id.content).dispatchTouchEvent(motionEvent);
    }

    //------------------------------------------------------------------------
    // Network Related Java Codes.
    //------------------------------------------------------------------------
    public void OnLog(String strMsg) {
    	Log.v(TAG, "OnLog=" + strMsg);
    }
    
    // Only logs the packet size; always returns 0.
    public int SendPacket(byte[] data) {
    	// A null array is logged as -1 bytes instead of causing an exception.
    	String log = "SendPacket, bytes count = " + (data == null ? -1 : data.length);
    	Log.v(TAG, log);
    	return 0;
    }
    
    //------------------------------------------------------------------------
    // Facebook Related Java Codes.
    //------------------------------------------------------------------------
    // Opens the Facebook page.
    public void openFacebook() {
    	Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
    	// FacebookLinker returns the page link for the app when the Facebook package is installed,
    	// and the web page URL otherwise.
    	String FBURL = FacebookLinker.getFacebookPageURL(this);
    	facebookIntent.setData(Uri.parse(FBURL));
        Log.v(TAG, "Facebook URL=" + FBURL);
        startActivity(facebookIntent);
    }

   	public void setFacebookId(String fbId) {
    	// Changes the static page id in FacebookLinker, so later openFacebook calls on devices
    	// with the app use the new id.
    	FacebookLinker.setFacebookId(fbId);
    } 
}
