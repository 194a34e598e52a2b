package firestoreclient

import app.tasks.WorkQueue

// A client whose operations run one by one on its queue.
class QueuedClient {
    val asyncQueue = WorkQueue()
    val documents = HashMap<String, Any?>()
    val pendingWrites = HashMap<String, Any?>()
    var networkEnabled = true
    /**
     * Volatile, so termination is seen by callers on any thread.
     */
    @Volatile
    var terminated = false

    /**
     * Throws IllegalStateException once terminated.
     */
    fun verifyNotTerminated() = check(!terminated) { "The client has already been terminated" }
}
