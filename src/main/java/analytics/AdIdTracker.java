package analytics;

// Tracks since when ad id data waits to be sent; it expires after a day.
public final class AdIdTracker {
    public final MeasurementRuntime runtime;
    public long trackingSince;

    public AdIdTracker(MeasurementRuntime runtime) { this.runtime = runtime; }

    public boolean isTracking() { return trackingSince != 0L; }

    /**
     * 86400000 ms is one day; an unset trackingSince of 0 always counts as expired.
     */
    public boolean isExpired() { return System.currentTimeMillis() - trackingSince > 86400000L; }
}
