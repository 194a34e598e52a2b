/*
 * Decides whether this client may upload and schedules the measurement upload job through the
 * platform JobScheduler.
 */
package analytics;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.google.android.gms.internal.measurement.zzin;

public final class UploadJobScheduler extends Component {
    public JobScheduler jobScheduler;

    public UploadJobScheduler(MeasurementRuntime runtime) { super(runtime); }

    public zzin getEligibility() {
        // A null jobScheduler or a runtime that cannot upload both give ineligible.
        return jobScheduler != null && runtime.canUpload() ? zzin.CLIENT_UPLOAD_ELIGIBLE : zzin.CLIENT_UPLOAD_INELIGIBLE;
    }

    // Runs MeasurementJobService once, at the earliest after delayMs.
    public void schedule(long delayMs) {
        Context context = runtime.context;
        // The job id is the hash of a package-specific string, so every call reuses one id and
        // replaces any pending job rather than adding another; the deadline is twice the delay,
        // e.g. 5000 ms gives 10000 ms. jobScheduler must already be set.
        jobScheduler.schedule(new JobInfo.Builder(("measurement-upload:" + context.getPackageName()).hashCode(),
                new ComponentName(context, MeasurementJobService.class)).setMinimumLatency(delayMs).setOverrideDeadline(delayMs * 2).build());
    }
}
