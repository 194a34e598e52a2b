/*
 * Pairs a tracker of the current session state with an elapsed-time counter.
 */
package monitor

class SessionMonitor(val tracker: Tracker) {
    var elapsedMs = 0L

    class Tracker(var current: SessionState?)
}
