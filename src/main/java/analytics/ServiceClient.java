package analytics;

import android.content.ComponentName;
import android.os.Bundle;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

// The client side of the measurement service connection.
public class ServiceClient extends ScopedComponent {
    public RemoteMeasurementService service;
    public ScheduledExecutorService reconnectExecutor;
    public long lastCallTime;

    public ServiceClient(MeasurementRuntime runtime) {
        super(runtime);
    }

    // Needs no initialization step of its own, so registering also marks it initialized.
    @Override
    public void register() {
        super.register();
        initialized = true;
        runtime.initializedComponents.incrementAndGet();
    }

    // The service lives in another process out of reach here; the stand-in takes its place.
    public void connect() {
        // Connecting again keeps the existing service object.
        if (service == null) service = new RemoteMeasurementService();
    }

    public void disconnect() {
        service = null;
    }

    /**
     * Always ends with a fresh service object.
     */
    public void reconnect() {
        disconnect();
        connect();
    }

    public void onDisconnected(ComponentName name) {
        // Clearing service makes usesRemoteService false until the next connect.
        service = null;
        runtime.logger.verbose.logValue(name, "Disconnected from device MeasurementService");
    }

    public void onServiceCallComplete() {
        lastCallTime = System.currentTimeMillis();
    }

    // A connected remote service takes the consent alone; otherwise the app metadata carries it.
    public boolean usesRemoteService() {
        return service != null;
    }

    public boolean canSendToService() {
        // Follows the measurement state alone, not whether a service is connected.
        return runtime.isEnabled();
    }

    public AppMetadata buildAppMetadata(boolean withInstanceId) {
        // The stored DMA string is passed on unparsed; it is null when none was saved.
        String dma = runtime.preferences.getSharedPreferences().getString("dma_consent_settings", null);
        // The instance id is sent only on request; otherwise the field stays null.
        String instanceId = withInstanceId ? runtime.frontend.appInstanceId.get() : null;
        // Throws while the identity is not initialized.
        return new AppMetadata(runtime.getIdentity().getAppId(), instanceId, dma);
    }

    public void runOnService(Runnable task) {
        // Connects first, so the task finds a service set.
        connect();
        task.run();
    }

    public void requestAppInstanceId(AtomicReference<String> result) {
        // Runs on the caller's thread, so result is set before this returns.
        runOnService(() -> result.set(service.getAppInstanceId()));
    }

    public void setDefaultEventParameters(Bundle params) {
        runOnService(() -> service.setDefaultEventParameters(params));
    }
}
