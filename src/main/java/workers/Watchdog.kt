package workers

import controls.Controller

// Watches a controller; pending is the check still scheduled, if any.
class Watchdog(val controller: Controller?) {
    /**
     * Untyped, so any scheduled handle fits; null means none.
     */
    var pending: Any? = null
}
