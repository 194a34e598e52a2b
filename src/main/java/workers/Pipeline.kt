package workers

import callbacks.Dispatcher
import java.util.ArrayDeque

// Steps waiting to run; each poll runs the next one.
class Pipeline(val dispatcher: Dispatcher) {
    val steps = ArrayDeque<Runnable>()

    fun poll() {
        // An empty queue makes poll do nothing; each call runs at most one step.
        steps.poll()?.run()
    }
}
