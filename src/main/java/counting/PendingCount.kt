package counting

// Counts outstanding completions; the listener is told once the count reaches zero.
class PendingCount(var remaining: Int, val listener: Listener) {
    /**
     * Called once, when remaining reaches zero.
     */
    fun interface Listener {
        fun onFinished()
    }
}
