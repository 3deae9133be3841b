/*
 * Reads string resources in the SDK's stored locale instead of the device's. getString(int) takes
 * the tag from the common preferences and passes it to getString(String, int). That method copies
 * the current configuration, sets the locale from the tag, and reads the resource through a
 * context built from the copy.
 */
package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.res.Configuration;

import com.callalin.core.preference.NXToyCommonPreferenceController;

import java.util.Locale;

/**
 * Reads string resources in the SDK's locale rather than the device's.
 */
public class NXToyLocaleManager {
    private final Context context;

    private NXToyLocaleManager(Context context) {
        this.context = context;
    }

    public static NXToyLocaleManager getInstance(Context context) {
        return new NXToyLocaleManager(context);
    }

    public String getString(int resId) {
        return getString(NXToyCommonPreferenceController.getInstance().getLocale(), resId);
    }

    public String getString(String locale, int resId) {
        // A tag such as "en_US" or "ko-KR" splits into language and country, and a tag without a
        // separator gives a language alone. A null tag becomes the text "null" through
        // String.valueOf.
        String[] parts = String.valueOf(locale).split("[_-]");
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
        return context.createConfigurationContext(configuration).getString(resId);
    }
}
