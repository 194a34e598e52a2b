package android.support.v4.media.session

import app.tasks.WorkQueue
import java.util.concurrent.ScheduledFuture

// A task the WorkQueue runs once after a delay, with its pending future.
class DelayedTask(val task: Runnable, val queue: WorkQueue) {
    /**
     * Null before schedule sets it and after markDone clears it.
     */
    @Volatile
    var scheduledFuture: ScheduledFuture<*>? = null

    // Marks it done, so a second run does nothing.
    fun markDone() {
        scheduledFuture = null
    }
}
