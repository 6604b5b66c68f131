/*
 * Checks that RceLog's e, w, i and d calls each reach the Android log under the given tag at the
 * matching level, and that the text arrives with a "content|" prefix, as the debug entry shows.
 */
package cn.rongcloud.rce.lib.log;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RceLogTest {

    @Test
    public void eachCallReachesTheLogAtItsLevel() {
        // Cleared first so only this test's entries are counted.
        ShadowLog.clear();
        RceLog.e("T", "err");
        RceLog.w("T", "warn");
        RceLog.i("T", "info");
        RceLog.d("T", "debug");
        List<Integer> levels = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
            levels.add(item.type);
        }
        assertEquals(List.of(Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG), levels);
        assertEquals("content|debug", ShadowLog.getLogsForTag("T").get(3).msg);
    }
}
