/*
 * Robolectric tests of NPMapWrapper's static calls. NxSignal records what it receives in static
 * fields: startOptions, events and npsn. setUp empties events and npsn so each test counts from
 * zero. initialize idles the activity's looper so that work posted while starting has run before
 * any assertion. The tests check start options, the metadata switch that turns everything off,
 * JSON-to-map conversion, revenue-event checks and the Base64 client metadata.
 */
package kr.co.callalin.npaccount.stats;

import android.app.Activity;
import android.util.Base64;

import com.nexonm.nxsignal.NxActivityManager;
import com.nexonm.nxsignal.NxSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NPMapWrapperTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NxSignal.events.clear();
        NxSignal.npsn = null;
    }

    private void initialize() {
        NPMapWrapper.initialize(activity);
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void initializeStartsTheSdkWithIdsFromTheServiceKey() {
        initialize();
        assertEquals("svc", NxSignal.startOptions.service_id);
        assertEquals("game", NxSignal.startOptions.game_id);
        assertEquals("stage", NxSignal.startOptions.environment);
        assertTrue(NxSignal.startOptions.outputLoggingToConsole);
        // Initialization also registers the given activity as the resumed one with
        // NxActivityManager.
        assertSame(activity, NxActivityManager.getInstance().resumedActivity);
        NPMapWrapper.setNpsn("1000");
        assertEquals("1000", NxSignal.npsn);
    }

    @Test
    public void disabledByMetadataEveryCallDoesNothing() throws Exception {
        // The flag is set before initialize so that initialize reads it. After that, reports and
        // setNpsn record nothing, and both getters return empty strings.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("com.callalin.platform.MapEnable", false);
        initialize();
        NPMapWrapper.reportCustomEvent("login", new JSONObject());
        NPMapWrapper.setNpsn("1000");
        assertEquals(0, NxSignal.events.size());
        assertNull(NxSignal.npsn);
        assertEquals("", NPMapWrapper.getNexonDeviceId());
        assertEquals("", NPMapWrapper.base64JSONClientMetadata());
    }

    @Test
    public void customEventReachesTheSdkAsMaps() throws Exception {
        initialize();
        // The nested JSON must reach NxSignal as plain Java types. A JSONObject becomes a Map, a
        // JSONArray becomes a List, and numbers stay Integer, which is why 3 and 1 compare equal
        // to boxed ints.
        NPMapWrapper.reportCustomEvent("stage_clear", new JSONObject("{\"stage\":{\"no\":3,\"tags\":[\"a\",{\"b\":1}]}}"));
        NxSignal.Event event = NxSignal.events.get(0);
        assertEquals("stage_clear", event.type);
        Map<?, ?> stage = (Map<?, ?>) event.fields.get("stage");
        assertEquals(3, stage.get("no"));
        assertEquals(Arrays.asList("a", Collections.singletonMap("b", 1)), stage.get("tags"));
    }

    @Test
    public void revenueEventNeedsEveryFieldAndAdditionalFieldsOverride() throws Exception {
        initialize();
        // The fifth argument is empty here, where the next call passes "gps". An empty required
        // field makes the wrapper report nothing.
        NPMapWrapper.reportRevenueEvent("gem100", "$0.99", "en_US", "r1", "", "card", null);
        assertEquals(0, NxSignal.events.size());
        // A key in the additional JSON replaces the wrapper's own value for it: store_id becomes
        // "other". Fields built from the arguments, such as iap_sku, stay as given.
        NPMapWrapper.reportRevenueEvent("gem100", "$0.99", "en_US", "r1", "gps", "card", new JSONObject("{\"store_id\":\"other\"}"));
        assertEquals("purchase_f", NxSignal.events.get(0).type);
        assertEquals("other", NxSignal.events.get(0).fields.get("store_id"));
        assertEquals("gem100", NxSignal.events.get(0).fields.get("iap_sku"));
    }

    @Test
    public void base64ClientMetadataDecodesToJson() throws Exception {
        initialize();
        // The metadata is Base64 (DEFAULT flags) of UTF-8 JSON whose model field equals
        // Build.MODEL.
        JSONObject metadata = new JSONObject(new String(Base64.decode(NPMapWrapper.base64JSONClientMetadata(), Base64.DEFAULT), "UTF-8"));
        assertEquals(android.os.Build.MODEL, metadata.getString("model"));
    }
}
