/*
 * Robolectric tests of NXPPushMenuImplV1.showMenu against a ToyServer. Each test may log a session
 * in, opens the menu through show, and then checks three things: the latest dialog, the fragment
 * tag it was added under, and the result the shared listener stored in answer. setUp clears the
 * session manager, so a test that skips logIn runs with no session. tearDown stops the server
 * after every test.
 */
package kr.co.callalin.npaccount.push.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Switch;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.toy.listener.NPListener;
import standin.ToyServer;
import standin.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NXPPushMenuImplV1Test {
    private ToyServer server;
    private Activity activity;
    private long npsn;
    /**
     * A one-element array gives the anonymous listener a final holder it can write into. It stays
     * null until showMenu reports a result. JUnit builds a new test instance for each test, so a
     * result never carries over from one test to the next.
     */
    private final NXToyResult[] answer = new NXToyResult[1];
    private final NPListener listener = new NPListener() {
        @Override
        public void onResult(NXToyResult result) {
            answer[0] = result;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new ToyServer();
        server.pointClientHere();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXToyRequestPostman.getInstance().initialize(activity);
        NXToyCommonPreferenceController.getInstance().setLocale("en_US");
        // Starts every test with no session, which withoutLoginAnswersAuthNotValidAndShowsNothing
        // depends on.
        NXToySessionManager.getInstance().clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Registers an account on the server and installs a session holding its npsn and a token the
     * server issued for that npsn. The npsn is kept in a field so a test can later find that
     * account's stored policies in server.pushPolicies.
     */
    private void logIn() {
        npsn = server.addAccount("me@example.com", "pw");
        NXToySession session = new NXToySession();
        session.setNpsn(npsn);
        session.setNPToken(server.issueToken(npsn));
        session.setType(1);
        NXToySessionManager.getInstance().setSession(session);
    }

    /**
     * Idling the main looper runs whatever showMenu posted, so the returned dialog is the one it
     * opened. The result is null when no dialog was shown.
     */
    private AlertDialog show(NXPPushMenuOption option) {
        new NXPPushMenuImplV1().showMenu(activity, new NXPPushPolicies(), option, listener);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void withoutLoginAnswersAuthNotValidAndShowsNothing() {
        // With no session and a null option, showMenu shows nothing and reports
        // TOYSERVER_AUTH_NOT_VALID to the listener.
        assertNull(show(null));
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), answer[0].errorCode);
    }

    @Test
    public void settingDialogShowsTheLabelsAndOkStoresTheSettings() throws Exception {
        logIn();
        AlertDialog dialog = show(new NXPPushMenuOption("Push", "Ad push", "Ad SMS"));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("NPPushSettingDialog"));
        ViewGroup switches = (ViewGroup) dialog.findViewById(android.R.id.list);
        // Three labels give only two switches, and the first switch carries the second label, so
        // the first label is not used for a switch.
        assertEquals(2, switches.getChildCount());
        Switch adPush = (Switch) switches.getChildAt(0);
        assertEquals("Ad push", adPush.getText().toString());
        adPush.setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing OK sends the settings asynchronously. Wait.until keeps idling the main looper
        // until the listener answers, and fails after 10 s.
        Wait.until(new Wait.Condition() {
            @Override
            public boolean done() {
                return answer[0] != null;
            }
        });
        assertEquals(0, answer[0].errorCode);
        assertTrue(server.pushPolicies.get(npsn).get("adPush").getAsBoolean());
        // adSms was never switched on, so the server stores it as false.
        assertTrue(!server.pushPolicies.get(npsn).get("adSms").getAsBoolean());
    }

    @Test
    public void anotherPolicyApiOpensTheAdInformationDialog() {
        logIn();
        // Manifest metadata PolicyApiVer = 2 makes showMenu open NPAdInformationDialog instead of
        // NPPushSettingDialog.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putInt("com.callalin.platform.PolicyApiVer", 2);
        show(new NXPPushMenuOption("Ads", "Ad push", "Ad SMS", "Night push"));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("NPAdInformationDialog"));
    }

    @Test
    public void withNoOptionTheTitleIsInTheSdkLocale() {
        logIn();
        // The locale is set after logIn and before show. With a null option, the expected title is
        // the Korean text the SDK shows for that locale.
        NXToyCommonPreferenceController.getInstance().setLocale("ko_KR");
        AlertDialog dialog = show(null);
        assertEquals("광고성 정보 수신 설정", shadowOf(dialog).getTitle().toString());
    }
}
