package analytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// The single measurement worker thread; a task that throws ends its thread and the next task gets a new one.
public final class WorkerScheduler extends Component {
    private volatile Thread worker;
    /**
     * The factory records each thread it makes, so checkOnWorkerThread follows a replacement
     * thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "measurement-worker");
        // Daemon, so a pending task never keeps the process alive.
        thread.setDaemon(true);
        return worker = thread;
    });

    public WorkerScheduler(MeasurementRuntime runtime) { super(runtime); initialized = true; }

    public void post(Runnable task) { executor.execute(task); }

    @Override
    public void checkOnWorkerThread() {
        // Compares with the latest thread only; before the first task runs worker is null and
        // every call throws.
        if (Thread.currentThread() != worker) throw new IllegalStateException("Call expected from worker thread");
    }
}
