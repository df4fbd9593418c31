/*
 * Checks that EventBuilder stamps each event's data with the device clock and with TrueTime's
 * state: while TrueTime is unsynced the data gets a truetime.fail entry and no truetime.now, and
 * once TrueTime is initialized truetime.now holds an ISO 8601 time.
 */
package br.com.ralvilia.api.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.instacart.library.truetime.TrueTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;

import br.com.ralvilia.utils.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class EventBuilderTest {

    @Test
    public void buildStampsBothClocksAndRecordsAnUnsyncedTrueTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // App starts a clock sync in the background: let it end before the clock is cleared.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if ("clock-sync".equals(thread.getName()))
                thread.join(20000);
        // Clearing the cache leaves TrueTime unsynced, which the first build needs in order to
        // record a failure.
        TrueTime.clearCachedInfo(context);
        HashMap<String, String> data = new HashMap<>(Collections.singletonMap("device.now", "old"));
        // Two withData calls: the assertions expect keys from both maps, with the supplied
        // device.now of "old" replaced by a time that parses as ISO 8601.
        Event unsynced = new EventBuilder().withData(data).withData(new HashMap<>(Collections.singletonMap("k", "v"))).build();
        assertNotNull(DateUtils.fromISO8601(unsynced.getData().get("device.now")));
        assertEquals("v", unsynced.getData().get("k"));
        assertTrue(unsynced.getData().containsKey("truetime.fail"));
        assertFalse(unsynced.getData().containsKey("truetime.now"));

        TrueTime.build().withSharedPreferencesCache(context).initialize();
        Event synced = new EventBuilder().build();
        assertNotNull(DateUtils.fromISO8601(synced.getData().get("truetime.now")));
        // Cleared again so the synced state does not carry into other tests.
        TrueTime.clearCachedInfo(context);
    }
}
