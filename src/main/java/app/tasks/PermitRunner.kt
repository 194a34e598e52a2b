package app.tasks

import java.util.concurrent.Semaphore

/** Runs tasks while holding one of [permits]; kind 1 releases it when a task ends. */
class PermitRunner(limit: Int) {
    /**
     * Starts with limit free permits; each holder must release its permit.
     */
    val permits = Semaphore(limit)
}
