/*
 * Tests NPAccount's web panels (notice, plate, ending banner) and its Facebook wrappers for app
 * events, deferred app links and extra permissions. setUp starts a ToyServer, builds an activity
 * and passes it to onActivityCreated, installs a session with npsn 1234 and token "tok", sets the
 * locale to ko_KR and clears AppEventsLogger.events. Panel tests find the WebView under
 * android.R.id.primary in the shown AlertDialog and drive it through its buttons or its
 * WebViewClient. Results land in answer, or, for the banner, as tokens appended to heard, so one
 * string comparison also checks the order of the callbacks.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.WebView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyFacebookResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.toy.listener.NPListener;
import standin.ToyServer;
import standin.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NPAccountPanelsAndFacebookTest {
    private ToyServer server;
    private Activity activity;
    private NPAccount account;
    /**
     * Banner callbacks add one token each, followed by a space, in the order they are called; a
     * click token also carries the link.
     */
    private final StringBuilder heard = new StringBuilder();
    /**
     * Holds the latest result from whichever listener a test passes; it stays null until one
     * fires.
     */
    private final Object[] answer = new Object[1];
    private final NPListener listener = new NPListener() {
        @Override
        public void onResult(NXToyResult result) {
            answer[0] = result;
        }
    };
    private final NPEndingBannerListener banner = new NPEndingBannerListener() {
        @Override
        public void onBannerClick(Activity bannerActivity, String landInfo) {
            heard.append("click:").append(landInfo).append(' ');
        }

        @Override
        public void onFailed(NXToyResult result) {
            heard.append("failed ");
        }

        @Override
        public void onDismissBanner() {
            heard.append("dismiss ");
        }

        @Override
        public void onExit(Activity bannerActivity) {
            heard.append("exit ");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new ToyServer();
        server.pointClientHere();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        account = NPAccount.getInstance(activity);
        account.onActivityCreated(activity, null);
        NXToySession session = new NXToySession();
        session.setNpsn(1234);
        session.setNPToken("tok");
        NXToySessionManager.getInstance().setSession(session);
        NXToyCommonPreferenceController.getInstance().setLocale("ko_KR");
        AppEventsLogger.events.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the last URL loaded into the dialog's WebView, the view under android.R.id.primary.
     */
    private static String loadedUrl(AlertDialog dialog) {
        return shadowOf((WebView) dialog.findViewById(android.R.id.primary)).getLastLoadedUrl();
    }

    @Test
    public void noticeLoadsTheLocalNoticePageAndClosingAnswersOnClose() {
        account.showNotice(activity, new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult result) {
                answer[0] = result;
            }
        });
        AlertDialog dialog = Wait.dialog();
        Uri url = Uri.parse(loadedUrl(dialog));
        // The notice page is the local URL plus "/notice?", with npsn and locale taken from setUp:
        // "1234" and "ko_KR".
        assertTrue(url.toString().startsWith(NXToyBoltRequest.LOCAL_URL_WITHOUT_PATH + "/notice?"));
        assertEquals("1234", url.getQueryParameter("npsn"));
        assertEquals("ko_KR", url.getQueryParameter("locale"));
        // The positive button closes the notice; Wait.dialog runs before answer is checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.dialog();
        assertNotNull(answer[0]);
    }

    @Test
    public void plateCarriesItsQueryAndAnswersOnClose() {
        // Plate id 7 is passed with a one-entry query map, and "slot"="2" must appear as a query
        // parameter of the loaded URL.
        account.showPlate(activity, 7, Collections.singletonMap("slot", "2"), new NPPlateListener() {
            @Override
            public void onActionPerformedResult(NXToyResult result) {
                answer[0] = result;
            }
        });
        AlertDialog dialog = Wait.dialog();
        assertEquals("2", Uri.parse(loadedUrl(dialog)).getQueryParameter("slot"));
        // Cancelling the dialog, with no button pressed, still answers with error code 0.
        dialog.cancel();
        Wait.dialog();
        assertEquals(0, ((NXToyResult) answer[0]).errorCode);
    }

    @Test
    public void endingBannerAnswersLinkExitDismissAndFailure() {
        // First banner: a link handled by shouldOverrideUrlLoading reports click with that URL,
        // then the positive button reports exit.
        account.showEndingBanner(activity, banner);
        AlertDialog dialog = Wait.dialog();
        WebView web = (WebView) dialog.findViewById(android.R.id.primary);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/event");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.dialog();

        // Second banner: the negative button reports dismiss.
        account.showEndingBanner(activity, banner);
        Wait.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Wait.dialog();

        account.showEndingBanner(activity, banner);
        web = (WebView) Wait.dialog().findViewById(android.R.id.primary);
        // Third banner: a WebView load error with code -2 reports failed, which completes the
        // expected token string.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "x");
        Wait.dialog();
        assertEquals("click:https://example.com/event exit dismiss failed ", heard.toString());
    }

    @Test
    public void eachLogEventOverloadReachesAppEvents() {
        // Events are checked by index in call order: a name alone leaves valueToSum null, a double
        // becomes valueToSum, a string goes under "param", and the purchase puts the currency
        // under "currency".
        account.fbLogEvent("open");
        account.fbLogEvent("gold", 10.0);
        account.fbLogEvent("shop", "sword");
        account.fbLogEvent("buy", 2.5, "shield");
        account.fbLogPurchase(4.99, "USD", null);
        assertNull(AppEventsLogger.events.get(0).valueToSum);
        assertEquals(10.0, AppEventsLogger.events.get(1).valueToSum, 0);
        assertEquals("sword", AppEventsLogger.events.get(2).parameters.getString("param"));
        assertEquals(2.5, AppEventsLogger.events.get(3).valueToSum, 0);
        assertEquals("shield", AppEventsLogger.events.get(3).parameters.getString("param"));
        assertEquals("USD", AppEventsLogger.events.get(4).parameters.getString("currency"));
    }

    @Test
    public void deferredAppLinkAbsentThenSet() {
        // The fetch answers within the call; with no deferred link set, targetUri is null.
        account.fbFetchDeferredAppLink(activity, listener);
        assertNull(((NXToyFacebookResult) answer[0]).result.targetUri);
        AppLinkData.setDeferredTargetUri(Uri.parse("returners://event/7"));
        account.fbFetchDeferredAppLink(activity, listener);
        assertEquals("returners://event/7", ((NXToyFacebookResult) answer[0]).result.targetUri);
        // setDeferredTargetUri is static, so it is reset to null here to keep the link out of
        // later tests.
        AppLinkData.setDeferredTargetUri(null);
    }

    @Test
    public void addPermissionAnswersWithTheGrantedPermissionsThroughOnActivityResult() {
        // Adding a permission sets the default audience to EVERYONE and starts a login activity
        // for result, with no answer yet.
        account.fbAddPermission(activity, new ArrayList<>(Arrays.asList("publish_actions")), 3, listener);
        assertEquals(DefaultAudience.EVERYONE, LoginManager.getInstance().getDefaultAudience());
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertNull(answer[0]);
        // Passing back the same request code and intent completes the request, and the answer
        // lists the permissions granted.
        account.onActivityResult(activity, login.requestCode, Activity.RESULT_OK, login.intent, null);
        assertEquals(Arrays.asList("publish_actions"), ((NXToyFacebookResult) answer[0]).result.grantedPermissions);
    }
}
