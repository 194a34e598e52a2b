package analytics;

// The local event database; it opens on first use, so registering also marks it initialized.
public final class LocalStorage extends Component {
    public LocalStorage(MeasurementRuntime runtime) { super(runtime); }

    @Override
    public void register() {
        super.register();
        initialized = true;
        runtime.initializedComponents.incrementAndGet();
    }

    /**
     * Deletes the database file itself, not just its rows.
     */
    public void clear() { runtime.context.deleteDatabase("measurement_local.db"); }
}
