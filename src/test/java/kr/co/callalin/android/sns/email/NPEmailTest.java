/*
 * Drives NPEmail's dialog flows against a ToyServer: login that signs up a new address, login with
 * a wrong password and going back, NPSN lookup, and user info. The shared listener copies error
 * code, text and result bundle into answer, and the answered condition lets Wait.enter and
 * Wait.until stop once a result is in. Each test gets a new activity, an initialized
 * NXToyRequestPostman, a cleared session and an NPEmail whose extraData is that session as JSON.
 */
package kr.co.callalin.android.sns.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.android.sns.NPAuthListener;
import standin.ToyServer;
import standin.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NPEmailTest {
    private ToyServer server;
    private Activity activity;
    private NPEmail email;
    /**
     * Slot 0 holds the error code, 1 the text and 2 the result bundle. A null slot 0 means no
     * answer yet, so tests reset it before starting a second flow.
     */
    private final Object[] answer = new Object[3];
    private final NPAuthListener listener = new NPAuthListener() {
        @Override
        public void onResult(int errorCode, String errorText, Bundle result) {
            answer[0] = errorCode;
            answer[1] = errorText;
            answer[2] = result;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new ToyServer();
        server.pointClientHere();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXToyRequestPostman.getInstance().initialize(activity);
        NXToySessionManager.getInstance().clear();
        email = new NPEmail(activity);
        email.extraData = NXJsonUtil.toJsonString(NXToySessionManager.getInstance().getSession());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private final Wait.Condition answered = new Wait.Condition() {
        @Override
        public boolean done() {
            return answer[0] != null;
        }
    };

    /**
     * Types text into the current dialog and returns the dialog shown after it; the back-button
     * steps press NEGATIVE on that returned dialog.
     */
    private AlertDialog enter(String text) throws Exception {
        return Wait.enter(text, answered);
    }

    private void isConnect() {
        email.isConnect(activity, listener);
    }

    @Test
    public void newEmailSignsUpAndIsConnectedUntilLogout() throws Exception {
        // An address the server does not know is signed up, and the answer carries a toy result
        // and a session with a positive npsn.
        email.login(activity, listener);
        enter("new@example.com");
        enter("pass1");
        assertEquals(0, answer[0]);
        Bundle bundle = (Bundle) answer[2];
        assertNotNull(bundle.getString(NPEmail.KEY_TOY_RESULT));
        NXToySession session = NXJsonUtil.fromObject(bundle.getString(NPEmail.KEY_TOY_SESSION), NXToySession.class);
        assertTrue(session.getNpsn() > 0);

        isConnect();
        assertEquals(0, answer[0]);
        // Logout takes a null listener here. isConnect answers 0 while logged in and 90200 after
        // logout.
        email.logout(activity, null);
        isConnect();
        assertEquals(90200, answer[0]);
    }

    @Test
    public void knownEmailWithAWrongPasswordAnswersTheServerErrorAndBackReturnsToTheCheck() throws Exception {
        server.addAccount("known@example.com", "right");
        email.login(activity, listener);
        enter("known@example.com");
        enter("wrong");
        // A wrong password returns the server's error code and its message text unchanged.
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), answer[0]);
        assertEquals("Wrong password.", answer[1]);

        answer[0] = null;
        email.login(activity, listener);
        AlertDialog password = enter("known@example.com");
        // Going back from the password dialog opens a new email dialog, not the old one, with the
        // address already filled in.
        password.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AlertDialog check = Wait.dialog();
        assertTrue(check != password);
        assertEquals("known@example.com", ((EditText) check.findViewById(android.R.id.edit)).getText().toString());
        enter("known@example.com");
        enter("right");
        assertEquals(0, answer[0]);
    }

    @Test
    public void queryNpsnForAnUnknownEmailAnswersNotFoundAlsoAfterBack() throws Exception {
        // For an unknown address the lookup answers NPSN_NOT_FOUND right after the email step,
        // with no password step.
        email.queryNpsn(activity, listener);
        enter("nobody@example.com");
        assertEquals(NXToyErrorCode.NPSN_NOT_FOUND.getCode(), answer[0]);

        answer[0] = null;
        server.addAccount("known@example.com", "right");
        email.queryNpsn(activity, listener);
        // After going back from the second step of a known account, an unknown address still ends
        // in NPSN_NOT_FOUND.
        enter("known@example.com").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        enter("nobody@example.com");
        assertEquals(NXToyErrorCode.NPSN_NOT_FOUND.getCode(), answer[0]);
    }

    @Test
    public void userInfoHasTheEmailAndId() throws Exception {
        // No dialog is shown for user info, so the test waits with Wait.until. The session is
        // built from the npsn and a token that the server issues, and KEY_ID must hold the npsn as
        // a decimal string.
        long npsn = server.addAccount("me@example.com", "pw");
        NXToySession session = new NXToySession();
        session.setNpsn(npsn);
        session.setNPToken(server.issueToken(npsn));
        NXToySessionManager.getInstance().setSession(session);
        email.getUserInfo(activity, listener);
        Wait.until(answered);
        assertEquals("me@example.com", ((Bundle) answer[2]).getString("KEY_EMAIL"));
        assertEquals(String.valueOf(npsn), ((Bundle) answer[2]).getString("KEY_ID"));
    }
}
