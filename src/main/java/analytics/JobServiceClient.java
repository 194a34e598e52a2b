/*
 * Lets posted work report that a job is done; MeasurementJobService answers by calling jobFinished
 * without rescheduling.
 */
package analytics;

import android.app.job.JobParameters;

public interface JobServiceClient {
    void onJobFinished(JobParameters params);
}
