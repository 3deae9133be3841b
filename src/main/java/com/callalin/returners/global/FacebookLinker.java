package com.callalin.returners.global;

import android.content.Context;
import android.content.pm.PackageManager;

public class FacebookLinker {
	public static String Facebook = "com.facebook.katana";
	public static String RT_URL = "https://www.facebook.com/examplegamepage";

	public static String RT_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
	public static String FB_NEW = "fb://facewebmodal/f?href="+RT_URL;
	public static String FB_OLD = "fb://page/"+RT_PAGE_ID;

	/**
	 * Returns the app deep link whenever the Facebook package is installed, otherwise the web URL.
	 */
	public static String getFacebookPageURL(Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(Facebook, 0);
			return FB_OLD; 
		}
		catch (PackageManager.NameNotFoundException e) {
			return RT_URL; //normal web url
		}
		catch ( Exception e ) {
			return RT_URL; //normal web url
		}
	}

	/**
	 * Rebuilds FB_OLD because it is derived from RT_PAGE_ID only once, at class load.
	 */
	public static void setFacebookId(String fbId) {
		RT_PAGE_ID = fbId;
		FB_OLD = "fb://page/"+RT_PAGE_ID;
	}
}
