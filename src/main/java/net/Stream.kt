/*
 * Holds a stream's phase (starting at Initial), its reconnect backoff, any pending health-check
 * timer and its work queue.
 */
package net

import android.support.v4.media.session.DelayedTask
import app.tasks.WorkQueue

class Stream(val queue: WorkQueue) {
    var state = StreamPhase.Initial
    val backoff = Backoff()
    var healthCheck: DelayedTask? = null

    // The delay before the next reconnect attempt.
    class Backoff {
        var delayMs = 0L

        fun reset() {
            delayMs = 0L
        }
    }

    companion object {
        const val HEALTH_CHECK_TIMEOUT_MS = 10_000L
    }
}
