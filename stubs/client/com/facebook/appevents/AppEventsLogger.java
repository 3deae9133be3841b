// Stand-in for the Facebook SDK, which can't be had here (see README.md).
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's app events (Facebook can't be had here): it keeps the app's
 * activation and every event it is given, and sends nothing.
 */
public class AppEventsLogger {
    public static class Event {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        Event(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }
    }

    public static boolean activated;
    public static final List<Event> events = new ArrayList<>();

    public static void activateApp(Context context) {
        activated = true;
    }

    public static void deactivateApp(Context context) {
        activated = false;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String name) {
        events.add(new Event(name, null, null));
    }

    public void logEvent(String name, double valueToSum) {
        events.add(new Event(name, valueToSum, null));
    }

    public void logEvent(String name, Bundle parameters) {
        events.add(new Event(name, null, parameters));
    }

    public void logEvent(String name, double valueToSum, Bundle parameters) {
        events.add(new Event(name, valueToSum, parameters));
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        Bundle purchase = parameters == null ? new Bundle() : new Bundle(parameters);
        purchase.putString("currency", currency.getCurrencyCode());
        events.add(new Event("purchase", amount.doubleValue(), purchase));
    }
}
