package android.support.v4.media.session

import app.tasks.WorkQueue
import java.util.concurrent.ScheduledFuture

// A task the WorkQueue runs once after a delay: b the task, c its pending future, d the queue.
class v_2(val b: Runnable, val d: WorkQueue) {
    @Volatile
    var c: ScheduledFuture<*>? = null

    // Marks it done, so a second run does nothing.
    fun z() {
        c = null
    }
}
