package binding

import executors.SerialExecutor
import java.util.ArrayDeque

/** A bound connection whose pending actions run one at a time on its serial executor. */
class Connection(val executor: SerialExecutor) {
    /**
     * ArrayDeque is unsynchronized, so access needs outside locking.
     */
    val pending = ArrayDeque<Runnable>()
}
