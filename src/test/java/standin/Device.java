package standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: what a device has that Robolectric doesn't.
 */
public class Device {

    /** The store app is installed: its billing service answers the bind. */
    public static void installStoreApp(Application app) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("com.android.vending", "StandIn"),
                Robolectric.setupService(StandInBillingService.class).onBind(intent));
    }
}
