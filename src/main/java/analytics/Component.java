package analytics;

// A part of the measurement runtime; registering counts it, initializing it bumps runtime.initializedComponents.
public class Component {
    public final MeasurementRuntime runtime;
    /**
     * Set once setup is done; checkInitialized throws while this is false.
     */
    public boolean initialized;

    public Component(MeasurementRuntime runtime) { this.runtime = runtime; }

    public void register() { runtime.componentCount++; }

    public void checkOnWorkerThread() { runtime.scheduler.checkOnWorkerThread(); }
}
