package analytics;

import android.util.Log;

// A value that only verbose logging shows.
public final class RedactedValue {
    public final String value;

    public RedactedValue(String value) { this.value = value; }

    @Override
    public String toString() { return Log.isLoggable("FA", Log.VERBOSE) ? String.valueOf(value) : "<redacted>"; }
}
