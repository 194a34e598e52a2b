package limits;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import scheduling.BaseDispatcher;

/** Queues tasks for its workers (TaskRunnable kind 4), which run on the underlying dispatcher. */
public class BoundedDispatcher {
    public final BaseDispatcher dispatcher;
    /**
     * Concurrent queue, so submitters and workers on different threads can share it.
     */
    public final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();

    public BoundedDispatcher(BaseDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public Runnable nextTask() {
        // Null when nothing is queued.
        return queue.poll();
    }
}
