/*
 * Holds the store SDK's process-wide state in static fields, behind an initialization flag.
 * Initialization validates the context, client id and permissions, then stores the application
 * context, the client id and a new session ticket. It then starts in-app billing through the
 * vendor manager, whose callback reports success or clears the flag again on failure. The context
 * and client id getters check initialization first, while the ticket and executor can be read at
 * any time. The server host and scheme are worked out from the current server environment on every
 * call.
 */
package com.callalin.platform.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.internal.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * Core nexon-store code.
 */
@SuppressWarnings("WeakerAccess")
public class NexonStore {
    public static final String USER_TYPE = "toy";
    public static final String MARKET_TYPE = "gps";

    private static final String CLIENT_ID_PROPERTY = "com.callalin.platform.store.NexonStoreClientId";
    private static final String TICKET_PREFIX = "ttc.ne1.";

    /**
     * Passed to InitializeCallback, where a null Error means success; for billing failures,
     * message and description hold the same vendor text.
     */
    public static class Error {
        public final int code;
        public final String message;
        public final String description;

        public Error(int code, String message, String description) {
            this.code = code;
            this.message = message;
            this.description = description;
        }

        public String toString() {
            return "{code:" + code + ", message:" + message + ", description:" + description + "}";
        }
    }

    public interface InitializeCallback {
        void onInitialized(Error error);
    }

    private static final String TAG = NexonStore.class.getName();

    /**
     * Set to true before billing setup finishes, so isInitialized reports true while the vendor
     * call is still pending; it goes back to false on vendor failure or dispose.
     */
    private static volatile Boolean initialized = false;
    private static final Object LOCK = new Object();

    private static volatile String clientId;
    private static Context applicationContext;
    private static Activity activityForDebug;
    private static volatile String serverDomain;
    private static volatile String serverScheme;
    private static volatile String ticket;
    private static volatile Executor executor;

    /**
     * Synchronized on the class, so concurrent calls run one at a time. After a successful call,
     * it returns at once with a null error and ignores the new client id and context. All
     * validation runs before any field is assigned, so bad input leaves earlier state untouched.
     */
    public synchronized static void initialize(String clientId, Context context, final InitializeCallback callback) {
        Logger.d(TAG, "nexon-store initialize called" +
                " initialized:" + initialized);
        Logger.d(TAG, "nexon-store sdk version: [" + getSdkVersion() + "]");

        if (initialized) {
            if (callback != null) {
                callback.onInitialized(null);
            }

            return;
        }

        Validate.notNull(context, "ApplicationContext");
        Validate.notNullOrEmpty(clientId, "clientId");

        Validate.hasInternetPermissions(context);
        Validate.hasBillingPermission(context);

        // Only the application context is kept, so the static field does not hold on to the
        // caller's activity.
        applicationContext = context.getApplicationContext();
        setClientId(clientId);
        // The flag is set before the vendor result arrives, so a second call during setup takes
        // the early return and gets a success callback at once.
        initialized = true;
        // Each initialization creates a fresh ticket, made of TICKET_PREFIX followed by a UUID;
        // the request classes send it in their ticket header.
        setTicket(TICKET_PREFIX + Utility.getUUID());

        BillingVendorManager.getInstance().initializeIAB(context, clientId, new BillingVendorManager.IABInitCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onInitialized(null);
                }
            }

            @Override
            public void onFailedToRequest(int errorCode, String errorMsg) {
                // Clearing the flag lets a later initialize retry; the client id and ticket set
                // above stay until then.
                initialized = false;

                if (callback != null) {
                    callback.onInitialized(new Error(errorCode, errorMsg, errorMsg));
                }
            }
        });
    }

    /**
     * If the package or its meta-data bundle is missing, the loaded id is null, and the other
     * overload's notNullOrEmpty check deals with it.
     */
    public static synchronized void initialize(Context context, final InitializeCallback callback) {
        Validate.notNull(context, "ApplicationContext");

        String clientId = loadClientIdFromMetadata(context);
        initialize(clientId, context, callback);
    }

    public static void handleActivityResult(int requestCode, int responseCode, Intent data) {
        Billing.handleActivityResult(requestCode, responseCode, data);
    }

    /**
     * The client id, ticket and context are not cleared here; the next initialize overwrites them.
     */
    public static void dispose() {
        BillingVendorManager.getInstance().dispose();
        initialized = false;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns whether debug logging is enabled.
     *
     * @return true if debug logging is enabled
     */
    public static boolean isDebugEnabled() {
        return Logger.isDebugEnabled();
    }

    /**
     * Enables/disables debug logging.
     *
     * @param enabled whether or not debug logging should be enabled
     */
    public static void setIsDebugEnabled(boolean enabled) {
        Logger.setDebugEnabled(enabled);
    }

    /**
     * Live and any unlisted environment give the https host, while Stage and Development share the
     * http test host.
     */
    public static String getServerDomain() {
        String serverDomain = null;
        switch (NXToyServerURL.getServerEnvironments()) {
            case Live:
                serverDomain = "https://store-api.example";
                break;
            case Stage:
                serverDomain = "http://store-api-test.example";
                break;
            case Development:
                serverDomain = "http://store-api-test.example";
                break;
            default:
                serverDomain = "https://store-api.example";
                break;
        }
        return serverDomain;
    }

    public static void setServerDomain(String serverDomain) {
        Logger.w(TAG, "WARNING: Calling setServerDomain from non-DEBUG code.");
        NexonStore.serverDomain = serverDomain;
    }

    /**
     * Takes the protocol from the same environment-to-URL mapping, so Live yields "https" and
     * Stage or Development yield "http"; a MalformedURLException keeps the "https" default.
     */
    @SuppressWarnings("all")
    public static String getServerScheme() {
        // default value
        String serverScheme = "https";
        try {
            URL serverURL = null;
            switch (NXToyServerURL.getServerEnvironments()) {
                case Live:
                    serverURL = new URL("https://store-api.example");
                    break;
                case Stage:
                    serverURL = new URL("http://store-api-test.example");
                    break;
                case Development:
                    serverURL = new URL("http://store-api-test.example");
                    break;
                default:
                    break;
            }

            serverScheme = serverURL.getProtocol();
        } catch (MalformedURLException ex) {
            // keep the default scheme
        }
        return serverScheme;
    }

    public static void setServerScheme(String serverScheme) {
        Logger.w(TAG, "WARNING: Calling setServerScheme from non-DEBUG code.");
        NexonStore.serverScheme = serverScheme;
    }

    /**
     * Runs Validate.isInitialized first, so this also passes while billing setup is still pending.
     */
    public static Context getApplicationContext() {
        Validate.isInitialized();

        return applicationContext;
    }

    public static String getSdkVersion() {
        return "1.3.1";
    }

    public static String getClientId() {
        Validate.isInitialized();

        return clientId;
    }

    public static void setClientId(String clientId) {
        NexonStore.clientId = clientId;
    }

    /**
     * Has no initialization check; it returns null before the first initialize and the last ticket
     * after dispose.
     */
    public static String getTicket() {
        return ticket;
    }

    public static void setTicket(String ticket) {
        NexonStore.ticket = ticket;
    }

    /**
     * executor를 반환한다.
     *
     * @return thread pool executor (default is AsyncTask.THREAD_POOL_EXECUTOR)
     * @see android.os.AsyncTask#THREAD_POOL_EXECUTOR
     */
    public static Executor getExecutor() {
        // Holding LOCK makes the null check and the default assignment one step, so concurrent
        // first callers end up with the same executor.
        synchronized (LOCK) {
            if (executor == null) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }
        }

        return executor;
    }

    /**
     * executor를 설정한다.
     *
     * @param executor executor to use
     */
    public static void setExecutor(Executor executor) {
        Validate.notNull(executor, "executor");

        synchronized (LOCK) {
            NexonStore.executor = executor;
        }
    }

    /**
     * 디버그용 Activity를 설정한다.
     *
     * @param activity activity for debugging
     */
    public static void setActivityForDebug(Activity activity) {
        NexonStore.activityForDebug = activity;
    }

    /**
     * 디버그용 Activity를 반환한다.
     *
     * @return activity for debugging
     */
    public static Activity getActivityForDebug() {
        return NexonStore.activityForDebug;
    }

    /**
     * Returns null when the package is not found or has no meta-data bundle. It throws
     * NexonStoreException when meta-data exists but the entry is missing, empty or not a String;
     * for example, an integer value fails instanceof, leaves clientId null and reaches the throw.
     */
    static String loadClientIdFromMetadata(Context context) {
        ApplicationInfo ai;
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        if (ai != null && ai.metaData != null) {
            String clientId = null;
            Object value = ai.metaData.get(CLIENT_ID_PROPERTY);
            if (value instanceof String) {
                clientId = (String)value;
            }

            if (Utility.isNullOrEmpty(clientId)) {
                throw new NexonStoreException("Check the 'com.callalin.platform.store.NexonStoreClientId'" +
                        " meta-data in AndroidManifest.xml.");
            }

            return clientId;
        }

        return null;
    }
}
