/*
 * Adapts an Executor to BaseDispatcher, handing each dispatched block to that executor and
 * ignoring the context.
 */
package app.measurement.jobs;

import java.util.concurrent.Executor;
import scheduling.BaseDispatcher;

/** Coroutine-style dispatcher: runs dispatched blocks on an executor. */
public class TaskDispatcher implements BaseDispatcher {
    private final Executor executor;

    public TaskDispatcher(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void dispatch(Object context, Runnable block) {
        // Threading and ordering are whatever the executor given at construction provides.
        executor.execute(block);
    }
}
