/*
 * Keeps byte counters in one process-wide TrafficMonitor, whose TrafficSnapshot holds running
 * totals and two rolling bucket lists: one advances every second and one every five minutes. Each
 * addTxBytes or addRxBytes call first rotates both lists, appending an empty bucket for every
 * whole interval that has passed, and then adds the bytes to the newest bucket of each list.
 * Separately, the SinceLast methods sample device-wide TrafficStats counters and return the change
 * since the previous call. addTxBytes, addRxBytes, start, reset and the getters are synchronized
 * on the snapshot, and the unsynchronized bucket helpers are called from them.
 */
package unnamed;

import android.net.TrafficStats;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class TrafficMonitor {

    public static TrafficMonitor instance;
    public TrafficSnapshot stats;
    public boolean enabled;

    public TrafficMonitor() {
        stats = new TrafficSnapshot();
        enabled = false;
    }

    /**
     * Lazily creates the single instance; synchronizing on the class makes concurrent first calls
     * share one object.
     */
    public static synchronized TrafficMonitor getInstance() {
        if (instance == null) {
            instance = new TrafficMonitor();
        }
        return instance;
    }

    public synchronized TrafficSnapshot getStats() {
        return this.stats;
    }

    public static class TrafficSnapshot {

        /**
         * SECOND_INTERVAL is 1000 ms, and MINUTE_INTERVAL is 5 * 60 * 1000 = 300000 ms, which is
         * five minutes. BUCKETS = 86400 / 300 = 288, one day of five-minute buckets; the
         * per-second list uses the same length and so covers 288 seconds.
         */
        private static final long SECOND_INTERVAL = 1000;
        private static final long MINUTE_INTERVAL = 5 * 60 * 1000;
        private static final int BUCKETS = 24 * 60 * 60 / 300;
        /**
         * Previous device-wide TrafficStats readings; 0 means no reading has been taken yet.
         */
        public long lastTxBytes = 0;
        public long lastRxBytes = 0;
        public long totalTxBytes;
        public long totalRxBytes;
        public long startTime;
        public boolean started;

        /**
         * The newest bucket is always last. Both lists start with BUCKETS entries, and
         * shiftBuckets keeps them at that size.
         */
        public ArrayList<TrafficBucket> secondBuckets;
        public ArrayList<TrafficBucket> minuteBuckets;
        /**
         * Interval-aligned elapsedRealtime at which the newest bucket of each list began.
         */
        public long lastSecondBoundary;
        public long lastMinuteBoundary;

        public TrafficSnapshot() {
            this.totalTxBytes = 0L;
            this.totalRxBytes = 0L;
            reset();
        }

        public static class TrafficBucket {

            public long txBytes = 0;
            public long rxBytes = 0;
        }

        /**
         * Rotation must come before adding, so the bytes land in the bucket for the current
         * interval rather than in a stale one.
         */
        public synchronized void addTxBytes(long txBytes) {
            this.totalTxBytes += txBytes;
            rotateBuckets();
            addTxToBuckets(txBytes);
        }

        public synchronized void addRxBytes(long rxBytes) {
            this.totalRxBytes += rxBytes;
            rotateBuckets();
            addRxToBuckets(rxBytes);
        }

        public final void addTxToBuckets(long txBytes) {
            TrafficBucket minuteBucket = minuteBuckets.get(minuteBuckets.size() - 1);
            minuteBucket.txBytes += txBytes;
            TrafficBucket secondBucket = secondBuckets.get(secondBuckets.size() - 1);
            secondBucket.txBytes += txBytes;
        }

        public final void addRxToBuckets(long rxBytes) {
            TrafficBucket minuteBucket = minuteBuckets.get(minuteBuckets.size() - 1);
            minuteBucket.rxBytes += rxBytes;
            TrafficBucket secondBucket = secondBuckets.get(secondBuckets.size() - 1);
            secondBucket.rxBytes += rxBytes;
        }

        /**
         * Floors time to a multiple of interval; for example, roundDown(12500, 1000) = 12000.
         */
        public final long roundDown(long time, long interval) {
            return interval * (time / interval);
        }

        /**
         * Splits milliseconds into hours, leftover minutes and leftover seconds, so 3725000 ms
         * gives 1, 2 and 5, then formats them with a decoded pattern. Hours do not wrap at 24.
         */
        public String formatDuration(long duration) {
            long hours = TimeUnit.MILLISECONDS.toHours(duration);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(duration - TimeUnit.HOURS.toMillis(hours));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(duration - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));
            return String.format(StringDecoder.decode("", ""), hours, minutes, seconds);
        }

        public synchronized long getRxBytesSinceLast() {
            // The first call only sets the baseline, so it returns just what changed between two
            // back-to-back reads.
            if (lastRxBytes == 0) {
                lastRxBytes = TrafficStats.getTotalRxBytes();
            }
            long currentRxBytes = TrafficStats.getTotalRxBytes();
            long sinceLast = currentRxBytes - lastRxBytes;
            lastRxBytes = currentRxBytes;
            return sinceLast;
        }

        public synchronized long getTxBytesSinceLast() {
            if (lastTxBytes == 0) {
                lastTxBytes = TrafficStats.getTotalTxBytes();
            }
            long currentTxBytes = TrafficStats.getTotalTxBytes();
            long sinceLast = currentTxBytes - lastTxBytes;
            lastTxBytes = currentTxBytes;
            return sinceLast;
        }

        /**
         * Measured from start(). Before start, or after reset, startTime is 0, so this returns the
         * full elapsedRealtime.
         */
        public synchronized long getElapsedMillis() {
            return SystemClock.elapsedRealtime() - startTime;
        }

        public synchronized long getTotalTxBytes() {
            return totalTxBytes;
        }

        public synchronized long getTotalRxBytes() {
            return totalRxBytes;
        }

        public synchronized boolean isStarted() {
            return started;
        }

        /**
         * Example: lastSecondBoundary 10000 and time 12500 give an elapsed time of 2500, so two
         * empty second buckets are appended and the boundary moves to 12000. The five-minute list
         * is rotated the same way against its own boundary.
         */
        public final void rotateBuckets() {
            long time = SystemClock.elapsedRealtime();
            long elapsedSinceLastBoundary = time - lastMinuteBoundary;
            if (elapsedSinceLastBoundary >= MINUTE_INTERVAL) {
                shiftBuckets(elapsedSinceLastBoundary, MINUTE_INTERVAL, minuteBuckets);
                lastMinuteBoundary = roundDown(time, MINUTE_INTERVAL);
            }
            elapsedSinceLastBoundary = time - lastSecondBoundary;
            if (elapsedSinceLastBoundary >= SECOND_INTERVAL) {
                shiftBuckets(elapsedSinceLastBoundary, SECOND_INTERVAL, secondBuckets);
                lastSecondBoundary = roundDown(time, SECOND_INTERVAL);
            }
        }

        public final ArrayList<TrafficBucket> createBuckets() {
            ArrayList<TrafficBucket> buckets = new ArrayList<>();
            for (int i = 0; i < BUCKETS; i++) {
                buckets.add(new TrafficBucket());
            }
            return buckets;
        }

        public final void initBuckets() {
            long time = SystemClock.elapsedRealtime();
            lastMinuteBoundary = roundDown(time, MINUTE_INTERVAL);
            minuteBuckets = createBuckets();
            lastSecondBoundary = roundDown(time, SECOND_INTERVAL);
            secondBuckets = createBuckets();
        }

        /**
         * Appends elapsed / interval empty buckets and drops the oldest each time the list reaches
         * BUCKETS. A gap longer than the whole list therefore leaves only empty buckets, and an
         * elapsed time below interval appends none.
         */
        public final void shiftBuckets(long elapsed, long interval, ArrayList buckets) {
            for (int i = 0; i < ((long) elapsed / interval); i++) {
                buckets.add(buckets.size(), new TrafficBucket());
                if (buckets.size() >= BUCKETS) {
                    buckets.remove(0);
                }
            }
        }

        /**
         * Only records the start time; totals and buckets are left as they are.
         */
        public synchronized void start() {
            started = true;
            startTime = SystemClock.elapsedRealtime();
        }

        /**
         * Rebuilds both bucket lists aligned to the current time. lastTxBytes and lastRxBytes are
         * not cleared, so sampling continues from the previous baseline.
         */
        public synchronized void reset() {
            started = false;
            startTime = 0;
            totalTxBytes = 0;
            totalRxBytes = 0;
            initBuckets();
        }
    }

}
