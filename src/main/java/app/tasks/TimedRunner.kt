package app.tasks

/**
 * Records when it last ran, so callers can measure time since.
 */
class TimedRunner {
    /** Start of the last run, in epoch ms; 0 before any run. */
    var lastRunTime = 0L
}
