/*
 * Keeps per-app metadata and conditional properties in lazily created maps, and runs a list of
 * queued tasks.
 */
package analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The service-side store: app metadata and conditional properties per app id.
public final class Uploader {
    public final MeasurementRuntime runtime;
    /**
     * Null until ensureInitialized runs; getAppMetadata and the property methods need it first.
     */
    public Map<String, AppMetadata> apps;
    /**
     * Keyed by app id, a slash and the property key, e.g. app "a" with key "b" gives "a/b";
     * setting the same key again replaces the earlier property.
     */
    public Map<String, ConditionalProperty> properties;
    public List<Runnable> pendingTasks;

    public Uploader(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }

    public void ensureInitialized() {
        // Creates the maps only while apps is null, so a repeat call keeps stored data.
        if (apps == null) {
            apps = new HashMap<>();
            properties = new HashMap<>();
        }
    }

    public WorkerScheduler getScheduler() {
        return runtime.scheduler;
    }

    public AppMetadata getAppMetadata(String appId) {
        return apps.get(appId);
    }

    public void setConditionalProperty(ConditionalProperty property, AppMetadata metadata) {
        properties.put(metadata.appId + "/" + property.property.getKey(), property);
    }

    public void removeConditionalProperty(ConditionalProperty property, AppMetadata metadata) {
        properties.remove(metadata.appId + "/" + property.property.getKey());
    }

    public void runPendingTasks() {
        List<Runnable> tasks = pendingTasks;
        // pendingTasks is cleared before the tasks run, so a second call runs nothing unless tasks
        // were queued meanwhile.
        pendingTasks = null;
        if (tasks != null) for (Runnable task : tasks) task.run();
    }
}
