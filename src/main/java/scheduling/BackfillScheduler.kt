/*
 * Ties a Backfiller to a work queue and holds its scheduled task, if there is one.
 */
package scheduling

import android.support.v4.media.session.DelayedTask
import app.tasks.WorkQueue
import local.Backfiller

class BackfillScheduler(val backfiller: Backfiller, val queue: WorkQueue) {
    var task: DelayedTask? = null
}
