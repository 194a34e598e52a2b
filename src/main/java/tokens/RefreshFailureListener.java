package tokens;

import app.measurement.jobs.TaskRunnable;
import com.google.android.gms.tasks.OnFailureListener;

/** Failure listeners of the token refresh; kind 3 reports a failed refresh of the task's app. */
public class RefreshFailureListener implements OnFailureListener {
    private final TaskRunnable task;
    private final int kind;

    public RefreshFailureListener(TaskRunnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception e) {
        // Only kind 3 reacts; other kinds ignore the failure.
        switch (kind) {
            case 3:
                // Logged at verbose level only; the exception is not rethrown.
                TokenRefresher.LOG.verbose("Token refresh failed for " + task.first + ": " + e.getMessage());
                break;
        }
    }
}
