package pending

import entries.WorkEntry

// Queued entries; while blocker is set, nothing is drained.
class PendingWork {
    /**
     * Entries stay in the order they were added.
     */
    val entries = ArrayList<WorkEntry>()
    var blocker: Any? = null
}
