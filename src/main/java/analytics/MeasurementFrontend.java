package analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import app.measurement.jobs.TaskRunnable;
import callbacks.MeasurementCallback;
import futures.PendingResult;

// The app-facing side of the runtime: consent, TCF data, collection state and trigger URIs.
public final class MeasurementFrontend extends ScopedComponent {
    public TcfPreferenceListener tcfListener;
    public FrontendTask tcfTask, triggerFetchTask;
    public final AdIdTracker adIdTracker;
    public final AtomicReference<String> appInstanceId = new AtomicReference<>();
    public EventInterceptor eventInterceptor;
    public ConsentSettings consent;
    public boolean registeringTrigger;
    public int triggerBackoff = 1;
    private final List<TriggerUri> pendingTriggerUris = new ArrayList<>();

    public MeasurementFrontend(MeasurementRuntime runtime) {
        super(runtime);
        adIdTracker = new AdIdTracker(runtime);
        initialized = true;
    }

    // Stores the consent now (immediate) or from a task on the worker.
    public void applyConsent(ConsentSettings settings, Boolean immediate) {
        // Stores the digit string and the source, the form getConsentSettings reads back.
        Runnable store = () -> runtime.preferences.getSharedPreferences().edit()
                .putString("consent_settings", settings.toString()).putInt("consent_source", settings.source).apply();
        // A null immediate throws NullPointerException on unboxing.
        if (immediate) store.run(); else getScheduler().post(store);
    }

    public void setInitialConsent(ConsentSettings settings) { consent = settings; }

    // The DMA consent goes through TaskRunnable kind 11, now (immediate) or posted to the worker.
    public void applyDmaConsent(DmaConsent dmaConsent, Boolean immediate) {
        TaskRunnable task = new TaskRunnable(this, dmaConsent);
        // As with applyConsent, a null immediate throws on unboxing.
        if (immediate) task.run(); else getScheduler().post(task);
    }

    // Keeps a copy of the IABTCF_ values in the measurement preferences.
    public void readTcfData() {
        StringBuilder data = new StringBuilder();
        // TreeMap sorts the keys, so the same values always give the same string, for example
        // "IABTCF_A=1;IABTCF_B=x;".
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(runtime.preferences.getTcfPreferences().getAll()).entrySet()) {
            if (entry.getKey().startsWith("IABTCF_")) data.append(entry.getKey()).append('=').append(entry.getValue()).append(';');
        }
        // Written even when empty, so an earlier copy is cleared once no IABTCF_ keys remain.
        runtime.preferences.getSharedPreferences().edit().putString("stored_tcf_param", data.toString()).apply();
    }

    // Starts a new session when the last one expired.
    public void onCollectionEnabled() {
        Preferences preferences = runtime.preferences;
        long now = System.currentTimeMillis();
        // The session id is the start time in seconds; for example, now = 5000500 ms gives 5000.
        if (preferences.isSessionExpired(now)) preferences.lastSessionId.set(now / 1000);
        // Refreshed on every call, so expiry counts from the latest enable.
        preferences.getSharedPreferences().edit().putLong("last_session_time", now).apply();
    }

    /**
     * Returns the live list, not a copy, so additions feed processTriggerUris.
     */
    public List<TriggerUri> getPendingTriggerUris() { return pendingTriggerUris; }

    // Registers the next pending URI unless one is being registered; its result reaches TaskRunnable kind 20.
    public void processTriggerUris() {
        // Only one URI is in flight; while registeringTrigger is set, calls return without taking
        // another.
        if (registeringTrigger || pendingTriggerUris.isEmpty()) return;
        // Taken oldest first, in insertion order.
        TriggerUri trigger = pendingTriggerUris.remove(0);
        registeringTrigger = true;
        // Completed before posting, so the callback gets the URI without waiting.
        PendingResult<String> result = new PendingResult<>();
        result.complete(trigger.uri);
        getScheduler().post(new TaskRunnable(20, result, new MeasurementCallback(this, trigger)));
    }

    public void setMeasurementEnabled(Boolean enabled, Boolean persist) {
        // A null persist, or a null enabled with persist set, throws on unboxing.
        if (persist) runtime.preferences.getSharedPreferences().edit().putBoolean("measurement_enabled", enabled).apply();
        // Session handling runs whenever collection is on, whether or not the value was persisted.
        if (runtime.isEnabled()) onCollectionEnabled();
    }
}
