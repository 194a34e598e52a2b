package callbacks;

import analytics.EventInterceptor;
import analytics.FrontendTask;
import analytics.MeasurementFrontend;
import analytics.TriggerUri;

// The frontend's callback for one trigger URI registration; the frontend also takes it as its event interceptor.
public final class MeasurementCallback implements EventInterceptor {
    public final MeasurementFrontend frontend;
    public final TriggerUri trigger;

    public MeasurementCallback(MeasurementFrontend frontend, TriggerUri trigger) {
        this.frontend = frontend;
        this.trigger = trigger;
    }

    // The URI goes back to the queue and a retry is scheduled after the doubled backoff (in seconds, at most 64).
    public void handleFailure(Throwable cause) {
        frontend.runtime.logger.warning.logValue(cause, "registerTrigger failed");
        // Cleared first so the retry can start a new registration.
        frontend.registeringTrigger = false;
        // Index 0 puts it back at the front, so it is retried before newer URIs.
        frontend.getPendingTriggerUris().add(0, trigger);
        // Doubles up to a cap of 64 seconds: 8 becomes 16, 40 becomes 64.
        frontend.triggerBackoff = Math.min(frontend.triggerBackoff * 2, 64);
        // Created on the first failure, then reused for every retry.
        if (frontend.triggerFetchTask == null) frontend.triggerFetchTask = new FrontendTask(frontend, frontend.runtime, 0);
        // Seconds to milliseconds: a backoff of 16 schedules the retry in 16000 ms.
        frontend.triggerFetchTask.schedule(frontend.triggerBackoff * 1000L);
    }

    // Records the URI's timestamp as the last one registered for its source.
    public void markDone() {
        // apply writes in the background; a key per source keeps the sources apart.
        frontend.runtime.preferences.getSharedPreferences().edit()
                .putLong("trigger_uri_timestamp:" + trigger.source, trigger.timestamp).apply();
    }
}
