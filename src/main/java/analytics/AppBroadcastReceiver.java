package analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// New trigger URIs are processed, new batches scheduled for upload, on the worker.
public final class AppBroadcastReceiver extends BroadcastReceiver {
    private final MeasurementRuntime runtime;

    public AppBroadcastReceiver(MeasurementRuntime runtime) { this.runtime = runtime; }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both paths run on the worker; any action other than TRIGGERS_AVAILABLE schedules an
        // upload with no delay.
        runtime.scheduler.post("com.google.android.gms.measurement.TRIGGERS_AVAILABLE".equals(intent.getAction())
                ? runtime.frontend::processTriggerUris : () -> runtime.uploadScheduler.schedule(0L));
    }
}
