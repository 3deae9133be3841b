/*
 * Tests NPAccount's main calls against a ToyServer: email login and login type, country and locale
 * codes, push registration and its settings dialog, runtime permissions, a billing payment and
 * options. setUp builds an activity, gets NPAccount and passes it the activity through
 * onActivityCreated, calls Wait.dialog, then clears the session and disposes NexonStore. logIn
 * starts login and enters an email and a password, each entry stopping once the listener has
 * answered. Push tests check the server's devices map, keyed by the account UUID.
 */
package kr.co.callalin.npaccount;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.android.vending.billing.StandInBillingService;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.store.NexonStore;
import com.nexonm.nxsignal.NxSignal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.toy.listener.NPListener;
import standin.Device;
import standin.ToyServer;
import standin.Wait;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NPAccountTest {
    private ToyServer server;
    private Activity activity;
    private NPAccount account;
    /**
     * A null slot means no reply yet; logIn leaves a reply here, so tests reset it before making
     * the next call.
     */
    private final NXToyResult[] answer = new NXToyResult[1];
    private final NPListener listener = new NPListener() {
        @Override
        public void onResult(NXToyResult result) {
            answer[0] = result;
        }
    };
    private final Wait.Condition answered = new Wait.Condition() {
        @Override
        public boolean done() {
            return answer[0] != null;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new ToyServer();
        server.pointClientHere();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        account = NPAccount.getInstance(activity);
        account.onActivityCreated(activity, null);
        Wait.dialog();
        NXToySessionManager.getInstance().clear();
        // NexonStore is static, so disposing here lets the billing test initialize the store
        // fresh.
        NexonStore.dispose();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void logIn() throws Exception {
        account.login(activity, listener);
        Wait.enter("me@example.com", answered);
        Wait.enter("pass1", answered);
    }

    @Test
    public void loginStoresAnEmailSessionAndMapGetsTheNpsn() throws Exception {
        // The login type is -1 before login, 1 after an email login and -1 again after clear.
        assertEquals(-1, account.getLoginType());
        logIn();
        assertEquals(0, answer[0].errorCode);
        long npsn = NXToySessionManager.getInstance().getSession().getNpsn();
        assertTrue(npsn > 0);
        assertEquals(1, account.getLoginType());
        // The npsn is passed to NxSignal as a decimal string.
        assertEquals(String.valueOf(npsn), NxSignal.npsn);

        account.clear();
        assertEquals(-1, account.getLoginType());
    }

    @Test
    public void countryAndLocaleFromCodeNumbers() {
        // Code 82 maps to Korea, letter code "KR"; locale code 1 maps to KO_KR; an unknown code
        // such as 999 gives null and does not throw.
        account.setCountry(NXLocale.getCountryFromCodeNumber(82));
        assertEquals(NXLocale.COUNTRY.Korea, account.getCountry());
        assertEquals("KR", account.getCountryLetterCode());
        account.setLocale(NXLocale.getLocaleFromCodeNumber(1));
        assertEquals(NXLocale.LOCALE.KO_KR, account.getLocale());
        assertNull(NXLocale.getCountryFromCodeNumber(999));
    }

    @Test
    public void registerThenUnregisterPush() throws Exception {
        logIn();
        answer[0] = null;
        account.registerPush(listener);
        Wait.until(answered);
        assertEquals(0, answer[0].errorCode);
        // Registering maps the account UUID to the session npsn on the server; unregistering
        // removes that key.
        assertEquals(Long.valueOf(NXToySessionManager.getInstance().getSession().getNpsn()), server.devices.get(account.getUUID()));

        answer[0] = null;
        account.unregisterPush(listener);
        Wait.until(answered);
        assertEquals(0, answer[0].errorCode);
        assertFalse(server.devices.containsKey(account.getUUID()));
    }

    @Test
    public void showPushMenuOpensTheSettingDialog() throws Exception {
        logIn();
        account.showPushMenu(activity, listener);
        Wait.dialog();
        // The settings dialog is a fragment added under the tag "NPPushSettingDialog".
        assertNotNull(activity.getFragmentManager().findFragmentByTag("NPPushSettingDialog"));
    }

    @Test
    public void permissionsGrantedAnswerAtOnceOthersAreAskedFirst() {
        final int[][] granted = new int[1][];
        NPRuntimePermissionListener permissionListener = new NPRuntimePermissionListener() {
            @Override
            public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                granted[0] = grantResults;
            }
        };
        // A permission already granted is answered within the call, with no system request.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        account.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 5, "", permissionListener);
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, granted[0]);

        granted[0] = null;
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // A permission not granted is requested from the system with code 6, and no answer comes
        // until onRequestPermissionsResult; the denied result is then passed through unchanged.
        account.requestPermissions(activity, location, 6, "", permissionListener);
        assertNull(granted[0]);
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
        account.onRequestPermissionsResult(activity, 6, location, new int[]{PackageManager.PERMISSION_DENIED});
        assertArrayEquals(new int[]{PackageManager.PERMISSION_DENIED}, granted[0]);
    }

    @Test
    public void billingPaymentAnswersUnpaid() throws Exception {
        // The store app and product are set up before login. This test never switches on paid
        // mode, and the payment answers with error code 1.
        Device.installStoreApp(activity.getApplication());
        StandInBillingService.addProduct("gem100", "$0.99");
        logIn();
        answer[0] = null;
        account.billingPayment(NXJsonUtil.fromObject("{\"productId\":\"gem100\",\"gameMeta\":{\"slot\":1}}", NXPPaymentInfo.class),
                activity, listener);
        Wait.until(answered);
        assertEquals(1, answer[0].errorCode);
    }

    @Test
    public void optionsReachMapAndTheGamePlatformSwitch() {
        // enableGamePlatform is read back through isEnableGamePlatform, and mapLogLevel must reach
        // NxSignal.options.logLevel as "error".
        NPOptions options = NXJsonUtil.fromObject("{\"enableGamePlatform\":true,\"mapConsoleLoggingEnabled\":true,\"mapLogLevel\":\"error\"}",
                NPOptions.class);
        account.setOptions(options);
        assertTrue(account.isEnableGamePlatform());
        assertEquals("error", NxSignal.options.logLevel);
    }
}
