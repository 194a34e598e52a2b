package analytics;

import android.os.Handler;
import android.os.Looper;

import app.measurement.jobs.TaskRunnable;

// Work run once after a delay; scheduledAt is non-zero while it is pending.
public abstract class DelayedTask {
    public long scheduledAt;
    private final ScopedComponent component;
    /**
     * Bound to the main looper, so the delay runs there whatever thread calls schedule.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected DelayedTask(ScopedComponent component) { this.component = component; }

    public abstract void execute();

    // The main looper delivers the task, which moves itself to the worker (TaskRunnable kind 5).
    public void schedule(long delayMs) {
        // Stamped before posting, so the task already counts as pending while the delay runs.
        scheduledAt = System.currentTimeMillis();
        handler.postDelayed(new TaskRunnable(this, component), delayMs);
    }
}
