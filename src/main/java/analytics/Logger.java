/*
 * Holds one LogChannel per severity under the tag FA. notice writes at WARN and internalError at
 * ERROR, and the logger counts as initialized from construction.
 */
package analytics;

import android.util.Log;

public final class Logger extends Component {
    public final LogChannel error = new LogChannel(Log.ERROR), warning = new LogChannel(Log.WARN), info = new LogChannel(Log.INFO),
            notice = new LogChannel(Log.WARN), verbose = new LogChannel(Log.VERBOSE), debug = new LogChannel(Log.DEBUG),
            internalError = new LogChannel(Log.ERROR);

    public Logger(MeasurementRuntime runtime) { super(runtime); initialized = true; }

    public static RedactedValue redact(String value) { return new RedactedValue(value); }
}
