package analytics;

import android.util.Log;

// Writes one priority of the measurement log to android.util.Log under the tag FA.
public final class LogChannel {
    private final int priority;

    public LogChannel(int priority) { this.priority = priority; }

    /**
     * Log.println writes whatever isLoggable says, so every priority is emitted.
     */
    public void log(String message) { Log.println(priority, "FA", message); }

    /**
     * The value is turned into text here, so a RedactedValue decides what it shows.
     */
    public void logValue(Object value, String message) { log(message + ": " + value); }

    public void logValues(String message, Object first, Object second) { log(message + ": " + first + ", " + second); }
}
