/*
 * Drives store billing through static state. Product queries answer synchronously on the caller's
 * thread. A payment runs its two blocking server calls on the store executor, then returns to the
 * main thread to open the purchase screen. The host Activity must forward onActivityResult to
 * handleActivityResult. The listener and stamp wait in single static fields between those steps,
 * so a second payment started before the first returns replaces the first one's listener.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyEnterRequest;
import com.callalin.platform.store.billing.request.NXToyIssueRequest;
import com.callalin.platform.store.billing.result.NXToyBillingResult;
import com.callalin.platform.store.billing.result.NXToyIssueResult;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Product query and payment: a payment enters the stamp store, has a stamp issued, and buys the
 * product from the store app with the stamp as payload; the purchase returns through
 * handleActivityResult.
 */
public class Billing {
    /**
     * Request code given to the store's purchase screen; handleActivityResult ignores results that
     * carry any other code.
     */
    public static final int REQUEST_CODE = 10001;
    private static final String TAG = Billing.class.getName();
    /**
     * Main-looper handler, used to leave the executor thread before starting the store's Activity.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Listener of the payment whose purchase screen is open. handleActivityResult takes it and
     * clears it, so each payment's result is delivered at most once.
     */
    private static NXToyRequestListener pendingListener;
    /**
     * Stamp sent as the purchase payload; it is compared with the developerPayload that comes
     * back.
     */
    private static String pendingStampId;

    public static void requestProducts(List<String> productIds, NXToyRequestListener listener) {
        List<String> details;
        try {
            details = BillingVendorManager.getInstance().queryProducts(productIds);
        } catch (Exception e) {
            // A thrown exception is handled like a query the store couldn't answer, and is
            // reported as billing unavailable.
            details = null;
        }
        if (details == null) {
            listener.onComplete(error(BillingVendorManager.RESPONSE_BILLING_UNAVAILABLE));
            return;
        }
        NXToyBillingResult result = new NXToyBillingResult();
        result.result.products = new ArrayList<>();
        for (String detail : details) {
            // Each detail string is a JSON object parsed into a generic Map; Gson turns its
            // numbers into Double values.
            result.result.products.add(NXJsonUtil.fromObject(detail, Map.class));
        }
        listener.onComplete(result);
    }

    public static void requestPayment(final Activity activity, final String userId, final String productId, final JSONObject gameMeta,
                                      final JSONObject servicePayload, final JSONObject stampPayload, final NXToyRequestListener listener) {
        NexonStore.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                NXToyRequestPostman postman = NXToyRequestPostman.getInstance();
                NXToyResult enter = postman.postSyncRequest(new NXToyEnterRequest(NexonStore.getClientId()));
                // When enter fails, issue is skipped and holds enter's error result, which reaches
                // the listener unchanged.
                final NXToyResult issue = enter.errorCode != NXToyErrorCode.SUCCESS.getCode() ? enter
                        : postman.postSyncRequest(new NXToyIssueRequest(userId, productId, NexonStore.getClientId(),
                        gameMeta, servicePayload, stampPayload, "purchase"));
                // Back on the main thread, because buy starts the store's purchase Activity.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (issue.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            listener.onComplete(issue);
                        } else {
                            // On success the result is cast to NXToyIssueResult to read the stamp
                            // id, which becomes the purchase payload.
                            buy(activity, productId, ((NXToyIssueResult) issue).stamp_id, listener);
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the store to open its purchase screen with the stamp as payload. If the screen opens,
     * the listener waits in the pending fields; otherwise the listener is answered at once with
     * the store's code.
     */
    private static void buy(Activity activity, String productId, String stampId, NXToyRequestListener listener) {
        int response;
        try {
            response = BillingVendorManager.getInstance().purchase(activity, productId, stampId, REQUEST_CODE);
        } catch (Exception e) {
            // Exceptions become RESPONSE_ERROR so the listener still gets an answer.
            Logger.w(TAG, "purchase failed: " + e);
            response = BillingVendorManager.RESPONSE_ERROR;
        }
        if (response == BillingVendorManager.RESPONSE_OK) {
            pendingListener = listener;
            pendingStampId = stampId;
        } else {
            listener.onComplete(error(response));
        }
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or with no payment pending, are left alone, so the
        // host can forward every activity result here.
        if (requestCode != REQUEST_CODE || pendingListener == null) {
            return;
        }
        NXToyRequestListener listener = pendingListener;
        pendingListener = null;
        // Missing intent data counts as an error; otherwise the RESPONSE_CODE extra decides, and a
        // missing extra also means error.
        int response = data == null ? BillingVendorManager.RESPONSE_ERROR : data.getIntExtra("RESPONSE_CODE", BillingVendorManager.RESPONSE_ERROR);
        // A non-OK activity result that carries an OK code is treated as a cancel: RESULT_CANCELED
        // with RESPONSE_CODE 0 becomes 1.
        if (resultCode != Activity.RESULT_OK && response == BillingVendorManager.RESPONSE_OK) {
            response = BillingVendorManager.RESPONSE_USER_CANCELED;
        }
        Map<String, Object> purchase = null;
        if (response == BillingVendorManager.RESPONSE_OK) {
            purchase = NXJsonUtil.fromObject(data.getStringExtra("INAPP_PURCHASE_DATA"), Map.class);
            // The purchase must carry this payment's stamp as its developerPayload; missing
            // purchase data or a different payload turns the result into an error.
            if (purchase == null || !pendingStampId.equals(purchase.get("developerPayload"))) {
                response = BillingVendorManager.RESPONSE_ERROR;
            }
        }
        if (response != BillingVendorManager.RESPONSE_OK) {
            listener.onComplete(error(response));
            return;
        }
        NXToyBillingResult result = new NXToyBillingResult();
        // On success the result carries both the stamp and the parsed purchase map.
        result.result.stampId = pendingStampId;
        result.result.purchase = purchase;
        listener.onComplete(result);
    }

    /**
     * Builds an error result whose errorCode is the store's own response code, not an
     * NXToyErrorCode, with the same short text in errorText and errorDetail; for example, code 1
     * gives Payment canceled.
     */
    private static NXToyResult error(int response) {
        String text;
        switch (response) {
            case BillingVendorManager.RESPONSE_USER_CANCELED:
                text = "Payment canceled.";
                break;
            case BillingVendorManager.RESPONSE_BILLING_UNAVAILABLE:
                text = "Billing is unavailable.";
                break;
            case BillingVendorManager.RESPONSE_ITEM_UNAVAILABLE:
                text = "Product is unavailable.";
                break;
            default:
                text = "Billing error.";
        }
        NXToyBillingResult result = new NXToyBillingResult();
        result.errorCode = response;
        result.errorText = text;
        result.errorDetail = text;
        return result;
    }
}
