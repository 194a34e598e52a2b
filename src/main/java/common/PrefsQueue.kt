package common

import android.content.SharedPreferences
import java.util.ArrayDeque

// A string queue persisted under key, each item followed by separator.
class PrefsQueue(val preferences: SharedPreferences, val key: String, val separator: String) {
    /**
     * In-memory copy of the queue; not synchronized.
     */
    val items = ArrayDeque<String>()
}
