/*
 * Delayed frontend work that runs through DelayedTask; the frontend keeps instances as tcfTask and
 * triggerFetchTask. execute picks the action by kind, and any other kind does nothing.
 */
package analytics;

// Kind 0 processes the pending trigger URIs, kind 2 reads the TCF data.
public final class FrontendTask extends DelayedTask {
    private final MeasurementRuntime runtime;
    private final int kind;

    public FrontendTask(MeasurementFrontend frontend, MeasurementRuntime runtime, int kind) {
        super(frontend);
        this.runtime = runtime;
        this.kind = kind;
    }

    @Override
    public void execute() {
        switch (kind) {
            case 0:
                runtime.frontend.processTriggerUris();
                return;
            case 2:
                runtime.frontend.readTcfData();
                return;
        }
    }
}
