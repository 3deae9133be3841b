/*
 * Process-wide singleton that supplies device and app values and keeps the SDK's locale, country
 * and a generated install id in one private SharedPreferences file. initialize must run first:
 * most other methods read the stored context and throw NullPointerException without it. Locale and
 * country fall back to the device default until they are set. Every write uses commit, so it is on
 * disk before the setter returns.
 */
package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

/**
 * The device and app values every request sends, and the SDK's own locale and country.
 */
public class NXToyCommonPreferenceController {
    private static final String PREF_NAME = "NXToyCommonPreference";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_UUID = "uuid";
    private static final NXToyCommonPreferenceController instance = new NXToyCommonPreferenceController();

    private Context context;
    private String appId;

    public static NXToyCommonPreferenceController getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        // Keeps the application context so the long-lived singleton doesn't hold onto a caller's
        // Activity.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getLocale() {
        // A stored value wins; otherwise it is the device default in Locale.toString form, such as
        // en_US, the same shape as the LOCALE codes.
        return getPreferences().getString(KEY_LOCALE, Locale.getDefault().toString());
    }

    public void setLocale(String locale) {
        getPreferences().edit().putString(KEY_LOCALE, locale).commit();
    }

    public String getCountry() {
        return getPreferences().getString(KEY_COUNTRY, Locale.getDefault().getCountry());
    }

    public void setCountry(String country) {
        getPreferences().edit().putString(KEY_COUNTRY, country).commit();
    }

    public String getOs() {
        return "android";
    }

    public int getAppVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the app's own package can't be looked up.
            return 0;
        }
    }

    public String getAppId() {
        // An id given to setAppId overrides the package name, and setAppId(null) brings the
        // fallback back.
        return appId != null ? appId : context.getPackageName();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUUID() {
        String uuid = getPreferences().getString(KEY_UUID, null);
        // The id is created on the first call and stored, so later calls and later launches return
        // the same value until app data is cleared.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            getPreferences().edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    public String getUUID2() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Empty string instead of null when the setting is missing, so callers can send it as it
        // is.
        return androidId != null ? androidId : "";
    }

    public String getAdvertisingId() {
        String advertisingId = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        return advertisingId != null ? advertisingId : "";
    }

    public int getPolicyApiVer() {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Reads an integer from the manifest meta-data under the PolicyApiVer key; a missing
            // bundle, a missing key or a failed lookup all give 1.
            return ai.metaData == null ? 1 : ai.metaData.getInt("com.callalin.platform.PolicyApiVer", 1);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
