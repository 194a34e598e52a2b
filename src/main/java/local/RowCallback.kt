/*
 * Applies one cursor row at a time to target according to kind, as Query.forEachRow feeds it rows;
 * kind 1 sets a flag.
 */
package local

import android.database.Cursor

class RowCallback(val target: Any?, val kind: Int) {
    @Suppress("UNCHECKED_CAST")
    fun accept(row: Cursor) {
        when (kind) {
            // Flags a pending overlay migration.
            1 -> if (row.getString(0) == "BUILD_OVERLAYS") (target as Array<Boolean>)[0] = true
        }
    }
}
