package logging

import android.util.Log

object Logger {
    // level 0 is verbose, 1 debug, 2 info, 3 warn.
    fun log(level: Int, tag: String, format: String, vararg args: Any?) {
        // Levels are offsets from Log.VERBOSE (2): level 3 becomes WARN (5).
        Log.println(Log.VERBOSE + level, tag, String.format(format, *args))
    }
}
