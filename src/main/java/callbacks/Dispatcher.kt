package callbacks

import java.util.ArrayDeque

class Dispatcher {
    /**
     * Unsynchronized, so dispatch and flush must share a thread.
     */
    private val queued = ArrayDeque<Runnable>()

    fun dispatch(task: Runnable) {
        queued.add(task)
    }

    companion object {
        // Runs everything dispatched so far, including tasks dispatched while flushing.
        fun flush(dispatcher: Dispatcher) {
            // Stops only on an empty queue, so a task that keeps dispatching keeps it looping.
            while (true) {
                (dispatcher.queued.poll() ?: return).run()
            }
        }
    }
}
