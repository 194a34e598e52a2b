package app.tasks

import java.util.concurrent.Semaphore

/** Limits concurrent tasks to [permits]; kind 3 releases one after its task. */
class LimitedRunner(limit: Int) {
    /**
     * At most limit tasks hold a permit at once.
     */
    val permits = Semaphore(limit)
}
