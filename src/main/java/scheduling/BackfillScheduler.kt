package scheduling

import android.support.v4.media.session.v_2
import app.tasks.WorkQueue
import local.Backfiller

class BackfillScheduler(val backfiller: Backfiller, val queue: WorkQueue) {
    var task: v_2? = null
}
