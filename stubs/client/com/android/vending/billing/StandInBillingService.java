// Stand-in for the store app's billing service, which can't be had here (see README.md).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the store app's billing service (the store app can't be had here). It answers
 * unpaid: a buy request is canceled unless a test's own call sets it paid. A paid buy answers a
 * buy intent whose saved result is what the store app would return to onActivityResult.
 */
public class StandInBillingService extends Service {
    private static final Map<String, String> prices = new HashMap<>();
    private static boolean paid = false;

    public static void addProduct(String productId, String price) {
        prices.put(productId, price);
    }

    /** For a test's own call only. */
    public static void setPaid(boolean paidForTest) {
        paid = paidForTest;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (prices.containsKey(sku)) {
                    details.add(json("productId", sku, "type", type, "price", prices.get(sku)));
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            if (!prices.containsKey(sku)) {
                bundle.putInt("RESPONSE_CODE", 4);
            } else if (!paid) {
                bundle.putInt("RESPONSE_CODE", 1);
            } else {
                Intent result = new Intent();
                result.putExtra("RESPONSE_CODE", 0);
                result.putExtra("INAPP_PURCHASE_DATA", json("orderId", UUID.randomUUID().toString(), "packageName", packageName,
                        "productId", sku, "purchaseState", "0", "developerPayload", developerPayload,
                        "purchaseToken", UUID.randomUUID().toString()));
                // Left empty, where the store app signs the purchase data.
                result.putExtra("INAPP_DATA_SIGNATURE", "");
                bundle.putInt("RESPONSE_CODE", 0);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(StandInBillingService.this, 0, result, 0));
            }
            return bundle;
        }
    };

    private static String json(String... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                object.put(pairs[i], pairs[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
