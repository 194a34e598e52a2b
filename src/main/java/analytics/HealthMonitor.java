package analytics;

// The health-monitor settings kept in the preferences under these keys.
public final class HealthMonitor {
    public Preferences preferences;
    /**
     * Key names only; the values live in the preferences.
     */
    public String startKey, countKey, valueKey;
    public long maxInterval;
}
