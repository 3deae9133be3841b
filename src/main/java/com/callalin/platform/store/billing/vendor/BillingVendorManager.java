/*
 * Singleton client for the store app's in-app billing service, bound over AIDL with API version 3
 * for one-time inapp products. initializeIAB binds the service and reports through its callback
 * once isBillingSupported answers. queryProducts and purchase need that binding; while service is
 * null, before connection or after a disconnect, they return null or BILLING_UNAVAILABLE. dispose
 * unbinds the service and drops it.
 */
package com.callalin.platform.store.billing.vendor;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.callalin.platform.store.billing.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the store app's in-app billing service and asks it for products and purchases.
 */
public class BillingVendorManager {
    /**
     * Store response codes as the service returns them; Billing also passes them on as result
     * error codes.
     */
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    public static final int RESPONSE_ITEM_UNAVAILABLE = 4;
    public static final int RESPONSE_ERROR = 6;
    /**
     * Billing API version sent on every service call.
     */
    private static final int API_VERSION = 3;
    private static final String TYPE = "inapp";
    private static final String TAG = BillingVendorManager.class.getName();
    private static final BillingVendorManager instance = new BillingVendorManager();

    private Context context;
    private ServiceConnection connection;
    private IInAppBillingService service;

    public interface IABInitCallback {
        void onSuccess();

        void onFailedToRequest(int errorCode, String errorMsg);
    }

    public static BillingVendorManager getInstance() {
        return instance;
    }

    /**
     * The callback fires synchronously when binding fails at once, and otherwise later on the main
     * thread from onServiceConnected. clientId is only logged.
     */
    public void initializeIAB(Context context, String clientId, final IABInitCallback callback) {
        Logger.d(TAG, "initializeIAB clientId:" + clientId);
        this.context = context.getApplicationContext();
        // The package name from the given context is the app the store checks billing support for.
        final String packageName = context.getPackageName();
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // asInterface gives null for a null binder, which is reported as billing
                // unavailable.
                if (service == null) {
                    callback.onFailedToRequest(RESPONSE_BILLING_UNAVAILABLE, "Billing service is unavailable.");
                    return;
                }
                try {
                    int response = service.isBillingSupported(API_VERSION, packageName, TYPE);
                    if (response == RESPONSE_OK) {
                        callback.onSuccess();
                    } else {
                        callback.onFailedToRequest(response, "In-app billing is not supported.");
                    }
                } catch (RemoteException e) {
                    callback.onFailedToRequest(RESPONSE_ERROR, e.toString());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A lost connection only drops the service, so later calls return unavailable. If
                // the system reconnects, onServiceConnected runs again and calls the callback a
                // second time.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The package is set because Android 5.0 and later refuse to bind a service through an
        // implicit intent.
        intent.setPackage("com.android.vending");
        // If bindService returns false nothing will connect, so the callback fails at once and no
        // connection is kept for dispose.
        if (!this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            callback.onFailedToRequest(RESPONSE_BILLING_UNAVAILABLE, "Billing service is unavailable.");
        }
    }

    /** The store's JSON details of the products it sells among productIds; null when it can't answer. */
    public List<String> queryProducts(List<String> productIds) throws RemoteException {
        if (service == null) {
            return null;
        }
        Bundle query = new Bundle();
        // Copied into an ArrayList because the Bundle method takes that type.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(productIds));
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), TYPE, query);
        // Any store code other than OK gives null, which Billing reports as billing unavailable.
        return details.getInt("RESPONSE_CODE") == RESPONSE_OK ? details.getStringArrayList("DETAILS_LIST") : null;
    }

    /** Starts the store's purchase screen; the answer comes to onActivityResult with requestCode. */
    public int purchase(Activity activity, String productId, String payload, int requestCode) throws RemoteException, IntentSender.SendIntentException {
        if (service == null) {
            return RESPONSE_BILLING_UNAVAILABLE;
        }
        // The payload travels with the purchase and comes back as developerPayload in the purchase
        // data.
        Bundle buy = service.getBuyIntent(API_VERSION, activity.getPackageName(), productId, TYPE, payload);
        int response = buy.getInt("RESPONSE_CODE");
        if (response == RESPONSE_OK) {
            PendingIntent intent = buy.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        }
        // OK here only means the purchase screen was started; whether anything was bought arrives
        // later.
        return response;
    }

    public void dispose() {
        if (connection != null) {
            // Unbinds only once; connection is cleared so a repeated dispose skips unbinding.
            context.unbindService(connection);
            connection = null;
        }
        service = null;
    }
}
