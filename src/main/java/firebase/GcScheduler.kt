/*
 * State for scheduling garbage collection: its store, collector, queue, started flag and pending
 * task.
 */
package firebase

import android.support.v4.media.session.DelayedTask
import app.tasks.WorkQueue
import local.GarbageCollector
import local.Store

class GcScheduler(val store: Store, val collector: GarbageCollector, val queue: WorkQueue) {
    var started = false
    var task: DelayedTask? = null
}
