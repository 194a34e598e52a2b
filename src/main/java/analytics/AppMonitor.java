package analytics;

// Registered first and ready at once: it needs no initialization step.
public final class AppMonitor extends Component {
    public AppMonitor(MeasurementRuntime runtime) { super(runtime); }

    /**
     * Counts the component and its initialization together, so both totals move in step.
     */
    public void registerEarly() {
        register();
        initialized = true;
        runtime.initializedComponents.incrementAndGet();
    }
}
