/*
 * Tests NexonStore start-up, the client id read from manifest metadata, product lookup and the
 * purchase flow under Robolectric, against a ToyServer and StandInBillingService that setUp resets
 * for each test. setUp points the request client at a new server, initializes NXToyRequestPostman,
 * disposes any store left over, marks purchases unpaid and registers one product "gem100" at
 * "$0.99". tearDown stops the server and disposes again. The initialize and pay helpers copy
 * asynchronous callback results into small arrays, and Wait.until holds the test until a callback
 * has fired. The purchase test feeds the intent sent to the activity back through
 * handleActivityResult, then checks the returned stamp with a restore request.
 */
package com.callalin.platform.store;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.StandInBillingService;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.request.NXToyRestoreRequest;
import com.callalin.platform.store.billing.result.NXToyBillingResult;
import com.callalin.platform.store.billing.result.NXToyRestoreResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.Device;
import standin.ToyServer;
import standin.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NexonStoreTest {
    private ToyServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new ToyServer();
        server.pointClientHere();
        app = RuntimeEnvironment.getApplication();
        NXToyRequestPostman.getInstance().initialize(app);
        // NexonStore is reached only through static calls, so its state outlives a test; disposing
        // here makes isInitialized start false whatever an earlier test did.
        NexonStore.dispose();
        // Every test starts unpaid, which is why paymentEndsUnpaidByDefault expects error code 1;
        // only the paid-purchase test switches this on.
        StandInBillingService.setPaid(false);
        StandInBillingService.addProduct("gem100", "$0.99");
    }

    @After
    public void tearDown() {
        server.stop();
        NexonStore.dispose();
    }

    /**
     * Returns the error passed to onInitialized in slot 0, which is null on success. A separate
     * called flag ends the wait, because a null error is a valid answer and out[0] alone cannot
     * show that the callback ran.
     */
    private NexonStore.Error[] initialize() throws Exception {
        final NexonStore.Error[] out = new NexonStore.Error[2];
        final boolean[] called = new boolean[1];
        NexonStore.initialize(app, new NexonStore.InitializeCallback() {
            @Override
            public void onInitialized(NexonStore.Error error) {
                out[0] = error;
                called[0] = true;
            }
        });
        Wait.until(new Wait.Condition() {
            @Override
            public boolean done() {
                return called[0];
            }
        });
        return out;
    }

    @Test
    public void initializeWithTheStoreServiceBoundAndAgain() throws Exception {
        // The store app must be installed before initialize; without it the next test shows
        // initialize failing with code 3.
        Device.installStoreApp(app);
        assertNull(initialize()[0]);
        assertTrue(NexonStore.isInitialized());
        assertEquals("returners_global", NexonStore.getClientId());
        // Initializing a store that is already initialized must still call back, and with no
        // error.
        assertNull(initialize()[0]);

        final NXToyResult[] products = new NXToyResult[1];
        // The result is read as soon as requestProducts returns, with no Wait, so this asserts
        // that the listener fires before the call returns; "unknown" is dropped and only "gem100"
        // comes back.
        Billing.requestProducts(Arrays.asList("gem100", "unknown"), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                products[0] = result;
            }
        });
        assertEquals(1, ((NXToyBillingResult) products[0]).result.products.size());
        assertEquals("$0.99", ((NXToyBillingResult) products[0]).result.products.get(0).get("price"));
    }

    @Test
    public void initializeWithNothingBoundReportsBillingUnavailable() throws Exception {
        // With no store app installed, initialize reports code 3 and leaves the store
        // uninitialized.
        NexonStore.Error error = initialize()[0];
        assertNotNull(error);
        assertEquals(3, error.code);
        assertFalse(NexonStore.isInitialized());
    }

    @Test
    public void clientIdFromMetadata() {
        // The manifest's string value is returned as the id. An int under the same key must throw
        // NexonStoreException, and a missing metadata bundle gives null rather than an exception.
        assertEquals("returners_global", NexonStore.loadClientIdFromMetadata(app));
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putInt("com.callalin.platform.store.NexonStoreClientId", 7);
        try {
            NexonStore.loadClientIdFromMetadata(app);
            fail();
        } catch (NexonStoreException expected) {
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertNull(NexonStore.loadClientIdFromMetadata(app));
    }

    @Test
    public void paymentEndsUnpaidByDefault() throws Exception {
        Device.installStoreApp(app);
        initialize();
        // With purchases unpaid, the flow calls back on its own with error code 1.
        NXToyResult result = payAndWait(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(1, result.errorCode);
    }

    @Test
    public void paidPurchaseReturnsThroughHandleActivityResultAndItsStampRestores() throws Exception {
        Device.installStoreApp(app);
        initialize();
        // Paid mode is switched on after initialize and before the payment starts.
        StandInBillingService.setPaid(true);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // pay is used without waiting on its result, because a paid purchase does not answer until
        // the activity result arrives; the test waits for the activity to receive an IntentSender
        // request, and out[0] must still be null at that point.
        NXToyResult[] out = pay(activity);
        Wait.until(new Wait.Condition() {
            @Override
            public boolean done() {
                return shadowOf(activity).getLastIntentSenderRequest() != null;
            }
        });
        assertNull(out[0]);
        // The intent saved in the sender's pending intent carries the purchase. Passing it to
        // handleActivityResult with Billing.REQUEST_CODE and RESULT_OK completes the payment
        // within that call, so out[0] is read straight away.
        Intent purchase = shadowOf(((RoboIntentSender) shadowOf(activity).getLastIntentSenderRequest().intentSender)
                .getPendingIntent()).getSavedIntent();
        NexonStore.handleActivityResult(Billing.REQUEST_CODE, Activity.RESULT_OK, purchase);
        NXToyBillingResult paid = (NXToyBillingResult) out[0];
        assertEquals(0, paid.errorCode);
        assertEquals("gem100", paid.result.purchase.get("productId"));

        // postSyncRequest blocks until it has an answer, so it runs through Wait.onThread. It uses
        // the same "1000" that pay passes to requestPayment, and the first stamp restored must
        // carry the purchase's stampId.
        NXToyRestoreResult restored = (NXToyRestoreResult) Wait.onThread(new Callable<NXToyResult>() {
            @Override
            public NXToyResult call() {
                return NXToyRequestPostman.getInstance().postSyncRequest(new NXToyRestoreRequest("1000"));
            }
        });
        assertEquals(paid.result.stampId, restored.stamps.get(0).stamp_id);
    }

    /** Starts a payment; the answer lands in the returned holder. */
    private static NXToyResult[] pay(Activity activity) {
        // The holder stays null until the listener runs; callers either wait on it, as payAndWait
        // does, or complete the flow through handleActivityResult.
        final NXToyResult[] out = new NXToyResult[1];
        Billing.requestPayment(activity, "1000", "gem100", new JSONObject(), new JSONObject(), new JSONObject(),
                new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        out[0] = result;
                    }
                });
        return out;
    }

    /**
     * Only for flows that call back on their own, such as the unpaid case; a paid purchase would
     * keep this waiting until an activity result is delivered.
     */
    private NXToyResult payAndWait(Activity activity) throws Exception {
        final NXToyResult[] out = pay(activity);
        Wait.until(new Wait.Condition() {
            @Override
            public boolean done() {
                return out[0] != null;
            }
        });
        return out[0];
    }
}
