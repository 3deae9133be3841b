// Stand-in for the MAP analytics SDK, which can't be had here (see README.md).
package com.nexonm.nxsignal;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MAP analytics SDK (it can't be had here): it keeps what it is given (start
 * options, events, default values, npsn) for a reader and sends nothing.
 */
public class NxSignal {
    public static class Event {
        public final String type;
        public final Map<String, Object> fields;

        Event(String type, Map<String, Object> fields) {
            this.type = type;
            this.fields = fields;
        }
    }

    public static String apiKey;
    public static NxSignalOptions startOptions;
    public static NxSignalOptions options;
    public static String npsn;
    public static final List<Event> events = new ArrayList<>();
    private static Map<String, Object> globalDefaultValues = new HashMap<>();

    public static void start(Context context, String key, NxSignalOptions signalOptions) {
        apiKey = key;
        startOptions = signalOptions;
        options = signalOptions;
    }

    public static void reportCustomEvent(String eventType, Map<String, Object> fields, Map<String, Object> eventOptions) {
        events.add(new Event(eventType, fields));
    }

    public static void setOptions(NxSignalOptions signalOptions) {
        options = signalOptions;
    }

    public static Map<String, Object> getGlobalDefaultValues() {
        return globalDefaultValues;
    }

    public static void setGlobalDefaultValues(Map<String, Object> values) {
        globalDefaultValues = values;
    }

    public static void setNPSN(String value) {
        npsn = value;
    }

    public static String getJsonClientMetadata() {
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("manufacturer", Build.MANUFACTURER);
        metadata.put("model", Build.MODEL);
        metadata.put("os_version", Build.VERSION.RELEASE);
        metadata.put("sdk_int", Build.VERSION.SDK_INT);
        return new JSONObject(metadata).toString();
    }
}
