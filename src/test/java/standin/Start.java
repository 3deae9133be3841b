package standin;

import android.os.Looper;

import com.callalin.returners.global.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import kr.co.callalin.npaccount.NPAccountForUnity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on Robolectric: the server stand-in, MainActivity launched through its whole
 * start, then each Unity call of the file named by -Dcalls ("method args-JSON callId" a line,
 * args may be left out) through NPAccountForUnity.ExecuteMethod, printing every message that
 * reached the Unity player.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        ToyServer server = new ToyServer();
        server.pointClientHere();
        System.out.println("servers (Bolt, push, stamp) at " + server.url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.setTopActivity(activity, MainActivity.class);
        Device.installStoreApp(activity.getApplication());
        int printed = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "start/calls.txt")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int first = line.indexOf(' ');
            int last = line.lastIndexOf(' ');
            String method = line.substring(0, first);
            String args = first == last ? "" : line.substring(first + 1, last).trim();
            System.out.println("> " + line);
            NPAccountForUnity.getInstance(activity).ExecuteMethod(activity, method, args, line.substring(last + 1));
            for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
                Device.runPendingJobs(activity);
            }
            for (; printed < UnityPlayer.messages.size(); printed++) {
                System.out.println("  Unity <- " + UnityPlayer.messages.get(printed));
            }
        }
        server.stop();
    }
}
