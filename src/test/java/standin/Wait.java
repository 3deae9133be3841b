package standin;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: Volley delivers on the main looper, so a waiting test idles it.
 */
public class Wait {

    public interface Condition {
        boolean done();
    }

    public static void until(Condition condition) throws InterruptedException {
        // Gives up after 10 s with an AssertionError that fails the test.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.done()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A last idle runs callbacks posted by whatever made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs work on another thread (postSyncRequest must not block the main one) and waits. */
    public static <T> T onThread(Callable<T> work) throws Exception {
        final FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        // The calling thread keeps idling the main looper, because the work's answer may only be
        // delivered there.
        until(new Condition() {
            @Override
            public boolean done() {
                return task.isDone();
            }
        });
        return task.get();
    }

    public static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the dialog on screen and presses OK, then waits for another dialog or for done. */
    public static AlertDialog enter(String text, final Condition done) throws InterruptedException {
        // With no dialog on screen this is null, and the next line throws.
        final AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(new Condition() {
            @Override
            public boolean done() {
                // Compares references, so any newer dialog ends the wait.
                return done.done() || ShadowDialog.getLatestDialog() != dialog;
            }
        });
        return dialog();
    }
}
