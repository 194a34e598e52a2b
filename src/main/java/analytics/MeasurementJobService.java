package analytics;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import app.measurement.jobs.TaskRunnable;

public final class MeasurementJobService extends JobService implements JobServiceClient {
    // The upload work is handed on; the job finishes when the posted task reports back.
    @Override
    public boolean onStartJob(JobParameters params) {
        new Handler(Looper.getMainLooper()).post(new TaskRunnable(19, new ServiceHolder(this), params));
        // Returning true keeps the job alive until onJobFinished calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped job is not rescheduled.
        return false;
    }

    @Override
    public void onJobFinished(JobParameters params) {
        // No reschedule is asked for once the work has ended.
        jobFinished(params, false);
    }
}
