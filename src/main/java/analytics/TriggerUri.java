/*
 * Immutable trigger URI record; MeasurementCallback saves its timestamp under its source once
 * registered.
 */
package analytics;

public final class TriggerUri {
    public final int source;
    public final long timestamp;
    public final String uri;

    public TriggerUri(int source, long timestamp, String uri) {
        this.source = source;
        this.timestamp = timestamp;
        this.uri = uri;
    }
}
