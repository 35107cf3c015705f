/*
 * Drives TrafficMonitor.TrafficSnapshot against Robolectric's controllable system clock to check
 * running byte totals, per-second and per-minute bucket lists, and reset.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TrafficMonitorTest {
    @Test
    public void totalsGrowAndEachSecondGetsItsOwnBucket() {
        TrafficMonitor.TrafficSnapshot stats = new TrafficMonitor.TrafficSnapshot();
        stats.start();
        stats.addRxBytes(100);
        stats.addTxBytes(50);
        // The count is read after the first writes, so index buckets - 1 is the current second and
        // lower indexes are older seconds.
        int buckets = stats.secondBuckets.size();
        // Moving the clock two seconds shifts the earlier data back two slots, so the first 100 rx
        // bytes are expected at buckets - 3 while the list length stays the same.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        stats.addRxBytes(10);
        assertEquals(110, stats.getTotalRxBytes());
        assertEquals(50, stats.getTotalTxBytes());
        assertEquals(10, stats.secondBuckets.get(buckets - 1).rxBytes);
        assertEquals(100, stats.secondBuckets.get(buckets - 3).rxBytes);
        // Both rx writes fall within the same minute, so the newest minute bucket holds their sum:
        // 100 + 10 = 110.
        assertEquals(110, stats.minuteBuckets.get(buckets - 1).rxBytes);
        assertEquals(buckets, stats.secondBuckets.size());

        // Reset must zero the totals and clear the started flag.
        stats.reset();
        assertEquals(0, stats.getTotalRxBytes());
        assertFalse(stats.isStarted());
    }
}
