/*
 * A component marked initialized at construction that owns one ActivityTracker for timing
 * engagement.
 */
package analytics;

import android.os.SystemClock;

public final class SessionManager extends Component {
    public final ActivityTracker activityTracker = new ActivityTracker();

    public SessionManager(MeasurementRuntime runtime) { super(runtime); initialized = true; }

    // Measures engagement from the last reset.
    public static final class ActivityTracker {
        /**
         * Stays 0 until the first reset.
         */
        public long startedAt;

        /**
         * elapsedRealtime counts from boot including deep sleep, so wall-clock changes don't move
         * startedAt.
         */
        public void reset() { startedAt = SystemClock.elapsedRealtime(); }
    }
}
