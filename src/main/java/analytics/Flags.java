package analytics;

// Tunable values of the measurement runtime with their defaults.
public final class Flags {
    /**
     * One day in milliseconds.
     */
    public static final Flag HEALTH_MONITOR_INTERVAL = new Flag(86400000L);
    public static final Flag TRIGGER_URIS_ENABLED = new Flag(true);
    public static final Flag UPLOAD_DELAY = new Flag(5000L);
    /**
     * In seconds, unlike the millisecond delays.
     */
    public static final Flag TRIGGER_FETCH_DELAY_SECONDS = new Flag(10);
    public static final Flag RECONNECT_DELAY = new Flag(60000L);

    public static final class Flag {
        private final Object value;

        Flag(Object value) { this.value = value; }

        // A non-null override wins over the default.
        public Object get(Object override) { return override != null ? override : value; }
    }
}
