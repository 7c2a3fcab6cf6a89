/*
 * Checks that screen ids and events set through SALogUtil arrive in SamsungAnalytics' sent logs.
 * The count taken first lets the test ignore any logs already sent before it ran.
 */
package com.samsung.android.scan3d.main.logging;

import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void screenAndEventLogsReachAnalyticsAfterTheApplicationStarts() {
        int before = SamsungAnalytics.getSentLogs().size();
        SALogUtil.setSAScreenId("116");
        // This id must add no log, because only two new entries are expected. The event below
        // still carries "116", so the earlier screen id stays in force.
        SALogUtil.setSAScreenId("toolong");
        SALogUtil.sendSAEventLog("1001");

        List<Map<String, String>> logs = SamsungAnalytics.getSentLogs();
        assertEquals(before + 2, logs.size());
        assertEquals("116", logs.get(before).get("screen"));
        assertEquals("1001", logs.get(before + 1).get("event"));
        assertEquals("116", logs.get(before + 1).get("screen"));
    }
}
