/*
 * Tests MainActivity as the host of the Unity player and of the NPAccountForUnity bridge: launch
 * setup, methods called from Unity, permission requests, push notifications and the Facebook link.
 * Before each test a ToyServer is started, UnityPlayer.messages and the static NPAccountForUnity
 * instance are cleared, the activity is built through its lifecycle and marked as the top
 * activity, and the session is cleared. Calls from Unity go through execute, which passes a method
 * name, arguments and a call id to ExecuteMethod. Replies are read with lastMessage, the newest
 * string in UnityPlayer.messages. Whether a push reaches Unity or becomes a system notification
 * depends on the top activity set with Device.setTopActivity.
 */
package com.callalin.returners.global;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.callalin.core.session.NXToySessionManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kr.co.callalin.npaccount.NPAccountForUnity;
import standin.Device;
import standin.ToyServer;
import standin.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ToyServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new ToyServer();
        server.pointClientHere();
        // Both are static. Clearing them before the activity is built means the launch test sees
        // an instance created by this activity, and messages from this test only.
        UnityPlayer.messages.clear();
        NPAccountForUnity.instance = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // With MainActivity on top, a push is delivered to Unity; the background test replaces
        // this with a plain Activity.
        Device.setTopActivity(activity, MainActivity.class);
        NXToySessionManager.getInstance().clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Calls Wait.dialog before reading. Indexing size() - 1 throws IndexOutOfBoundsException if
     * nothing has been sent since setUp cleared the list.
     */
    private String lastMessage() {
        Wait.dialog();
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    private void execute(String method, String args, String callId) {
        NPAccountForUnity.getInstance(activity).ExecuteMethod(activity, method, args, callId);
    }

    @Test
    public void launchHostsUnityAndReadiesTheSdk() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertNotNull(NPAccountForUnity.instance);
        int flags = content.getSystemUiVisibility();
        // The content view must carry exactly the immersive-sticky, fullscreen and hide-navigation
        // flags together.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags);
        // Back is swallowed, so the activity does not start finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, activity.getApplicationVersionCode());
        // newIntent must replace the activity's intent, so getIntent then returns the tapped one.
        Intent tapped = new Intent(activity, MainActivity.class).putExtra("message", "tapped");
        controller.newIntent(tapped);
        assertEquals("tapped", activity.getIntent().getStringExtra("message"));
    }

    @Test
    public void executeMethodRepliesToUnity() throws Exception {
        execute("getLoginType", "", "c1");
        // Replies are "NPAccount.OnResult: " followed by JSON; before any login the login type is
        // -1. This reply has no "$c1" suffix, unlike the login reply below.
        assertEquals("NPAccount.OnResult: {\"result\":{\"loginType\":-1},\"errorCode\":0,\"requestTag\":2}", lastMessage());

        // The country argument is a JSON array holding the numeric code 82.0, which maps to the
        // letter code "KR".
        execute("setCountry", "[82.0]", "c2");
        assertEquals("KR", NPAccountForUnity.getInstance(activity).getCountryLetterCode());

        execute("login", "", "c3");
        final int before = UnityPlayer.messages.size();
        // Counts messages against the size taken just after login started, so each Wait.enter can
        // stop once a reply has been added.
        Wait.Condition replied = new Wait.Condition() {
            @Override
            public boolean done() {
                return UnityPlayer.messages.size() > before;
            }
        };
        Wait.enter("player@example.com", replied);
        Wait.enter("pass1", replied);
        assertTrue(lastMessage().startsWith("NPAccount.OnResult: {\"result\":{\"npsn\":"));
        // The login reply ends with "$" and its call id, and the login type then reads 1.
        assertTrue(lastMessage().endsWith("$c3"));
        assertEquals(1, NPAccountForUnity.getInstance(activity).getLoginType());

        // The JSON topic argument must come out as the topic query parameter of the help page
        // loaded in the dialog's WebView.
        execute("showHelpCenter", "{\"topic\":\"billing\"}", "c5");
        WebView page = (WebView) Wait.dialog().findViewById(android.R.id.primary);
        assertEquals("billing", Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("topic"));
    }

    @Test
    public void requestPermissionsAnswersOnRequestPermissionsResult() {
        // The arguments are a permission array, request code 3 and an empty string. The code goes
        // to the system request, and the result routed through onRequestPermissionsResult comes
        // back suffixed with "$c4".
        execute("requestPermissions", "[[\"android.permission.CAMERA\"], 3, \"\"]", "c4");
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("NPAccount.OnRequestPermissionsResult: {\"requestCode\":3,\"permissions\":[\"android.permission.CAMERA\"],"
                + "\"grantResults\":[0],\"errorCode\":0,\"requestTag\":0}$c4", lastMessage());
    }

    /**
     * notificationID 7 is the id later used to find the posted notification; meta is a JSON string
     * that the reply to Unity carries as a nested object.
     */
    private static Bundle push(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("meta", "{\"slot\":1}");
        bundle.putString("message", message);
        bundle.putInt("notificationID", 7);
        return bundle;
    }

    @Test
    public void scheduledJobRunsTheNotificationOnItsExtrasAndUnityGetsItInTheForeground() throws Exception {
        Utils.scheduleJob(activity, push("Energy is full"));
        // runPendingJobs must return 1, meaning the scheduled job ran once, with the bundle passed
        // to scheduleJob.
        assertEquals(1, Device.runPendingJobs(activity));
        String message = lastMessage();
        assertTrue(message.startsWith("NPAccount.OnReceiveNotification: "));
        // The text after the prefix is parsed from the first brace, and meta must come back as an
        // object, not as the string it was in the bundle.
        JSONObject json = new JSONObject(message.substring(message.indexOf('{')));
        assertEquals(1, json.getJSONObject("meta").getInt("slot"));
        assertEquals("Energy is full", json.getString("message"));
    }

    @Test
    public void inTheBackgroundANotificationShowsTheMessage() {
        // With another activity on top, notify posts a system notification under id 7 with the
        // message as its text, and nothing reaches Unity.
        Device.setTopActivity(activity, Activity.class);
        Utils.notify(activity, push("Come back"));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Come back", shadowOf(shadowOf(manager).getNotification(7)).getContentText().toString());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void openFacebookPrefersTheAppWhenInstalled() {
        // Without the Facebook package the RT_URL link is opened; once a package named
        // FacebookLinker.Facebook is installed, FB_OLD is opened instead.
        activity.openFacebook();
        assertEquals(FacebookLinker.RT_URL, shadowOf(activity).getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = FacebookLinker.Facebook;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        activity.openFacebook();
        assertEquals(FacebookLinker.FB_OLD, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
