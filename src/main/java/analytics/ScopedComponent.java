/*
 * Component base that adds the shared worker scheduler and two checks: checkAccess needs this
 * component initialized, and checkStarted needs the runtime started.
 */
package analytics;

public class ScopedComponent extends Component {
    public ScopedComponent(MeasurementRuntime runtime) { super(runtime); }

    public void checkAccess() { MeasurementRuntime.checkInitialized(this); }

    public WorkerScheduler getScheduler() { return runtime.scheduler; }

    public void checkStarted() {
        if (!runtime.initialized) throw new IllegalStateException("Measurement runtime not started");
    }
}
