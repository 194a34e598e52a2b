package executors;

import app.measurement.jobs.TaskRunnable;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

/** Runs submitted tasks one at a time, in order, on a worker (TaskRunnable kind 29) it hands to executor. */
public class SerialExecutor {
    public static final Logger LOGGER = Logger.getLogger(SerialExecutor.class.getName());
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    /** 1 IDLE, 2 QUEUING, 3 QUEUED, 4 RUNNING; guarded by queue. */
    public int state = 1;
    public long workerRunCount;
    private final Executor executor;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    public void submit(Runnable r) {
        long runs;
        synchronized (queue) {
            queue.add(r);
            // A worker is already queued or running and will take r.
            if (state != 1) return;
            state = 2;
            // Remembers the run count to tell later whether the worker has already started.
            runs = workerRunCount;
        }
        // Called outside the lock, so a slow or inline executor doesn't hold up other submitters.
        executor.execute(new TaskRunnable(this));
        synchronized (queue) {
            // QUEUED only while no worker has started meanwhile
            if (state == 2 && workerRunCount == runs) state = 3;
        }
    }
}
