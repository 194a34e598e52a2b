package loading;

import java.util.concurrent.atomic.AtomicBoolean;
import loaders.AsyncLoader;

/** One background load of an AsyncLoader; status 1 pending, 2 running, 3 finished. */
public class LoadTask {
    /**
     * Atomic, so it can be set and read from different threads.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final AsyncLoader loader;
    /**
     * Starts at 1, pending, before the load begins.
     */
    public int status = 1;

    public LoadTask(AsyncLoader loader) {
        this.loader = loader;
    }
}
