/*
 * Drives the whole app from a script in a single test. It readies the device and launches
 * MainActivity, then handles each script line in turn. For each line it either acts on the screen
 * or calls into NPAccountForUnity. It then lets the app run for 1.5 s and prints only the Unity
 * messages that arrived since the previous line; the printed counter, kept across lines, is what
 * keeps each message from printing twice.
 */
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.android.vending.billing.StandInBillingService;
import com.callalin.returners.global.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import kr.co.callalin.npaccount.NPAccountForUnity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on Robolectric: the server stand-in, MainActivity launched through its whole
 * start, then each Unity call of the file named by -Dcalls ("method args-JSON callId" a line,
 * args may be left out) through NPAccountForUnity.ExecuteMethod, printing every message that
 * reached the Unity player. The player's and the device's lines act on what is on screen:
 * "type TEXT", "press ok|cancel", "grant", "approve" and "product ID PRICE".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        ToyServer server = new ToyServer();
        server.pointClientHere();
        System.out.println("servers (Bolt, push, stamp) at " + server.url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Makes a running-task query to ActivityManager report MainActivity on top.
        Device.setTopActivity(activity, MainActivity.class);
        // Lets the app's bind to the billing service succeed.
        Device.installStoreApp(activity.getApplication());
        int printed = 0;
        // Without -Dcalls the script path is start/calls.txt, resolved against the working
        // directory.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "start/calls.txt")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splitting on single spaces is only used to pick the command. "type" takes its text
            // from the raw line, so spaces inside the text are kept.
            String[] words = line.split(" ");
            // Wait.dialog returns the latest dialog even after it was dismissed, so the next check
            // also tests isShowing.
            AlertDialog dialog = Wait.dialog();
            if ((words[0].equals("type") || words[0].equals("press")) && (dialog == null || !dialog.isShowing())) {
                System.out.println("  no dialog on screen");
            } else if (words[0].equals("type")) {
                ((EditText) dialog.findViewById(android.R.id.edit)).setText(line.substring("type ".length()));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (words[0].equals("press")) {
                // Any word other than "ok" presses the negative button.
                dialog.getButton(words[1].equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            } else if (words[0].equals("grant")) {
                ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                shadowOf(activity).grantPermissions(asked.requestedPermissions);
                // all zeros: PERMISSION_GRANTED for each
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            } else if (words[0].equals("approve")) {
                // Finishes the last activity the app started for a result with RESULT_OK, handing
                // back that activity's own intent as the data.
                ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
                shadowOf(activity).callOnActivityResult(screen.requestCode, Activity.RESULT_OK, screen.intent);
            } else if (words[0].equals("product")) {
                // Registers a product ID and price with StandInBillingService, so billing queries
                // and buys can find it.
                StandInBillingService.addProduct(words[1], words[2]);
            } else {
                int first = line.indexOf(' ');
                int last = line.lastIndexOf(' ');
                // For "login {\"a\": 1} 7", args is {"a": 1} and the callId is 7. For "logout 3",
                // the first and last spaces coincide, so args is "" and the callId is 3. For a
                // bare "logout", both indexes are -1 and the callId is the whole line.
                String args = first == last ? "" : line.substring(first + 1, last).trim();
                NPAccountForUnity.getInstance(activity).ExecuteMethod(activity, words[0], args, line.substring(last + 1));
            }
            // Responses arrive on other threads, so for 1.5 s it idles the main looper and runs
            // due NotifyJobService jobs every 10 ms.
            for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
                Device.runPendingJobs(activity);
            }
            // Prints only the messages added since the previous line.
            for (; printed < UnityPlayer.messages.size(); printed++) {
                System.out.println("  Unity <- " + UnityPlayer.messages.get(printed));
            }
        }
        server.stop();
    }
}
