package app.measurement.jobs;

import coroutinecontext.EmptyContext;
import scheduling.BaseDispatcher;

/** Code waiting to be resumed; resumeOn hands it to the dispatcher it should continue on. */
public class PendingContinuation {
    private final Runnable resume;

    public PendingContinuation(Runnable resume) {
        this.resume = resume;
    }

    public void resumeOn(BaseDispatcher dispatcher) {
        // Passes the empty context; resume runs wherever and whenever the dispatcher puts it.
        dispatcher.dispatch(EmptyContext.INSTANCE, resume);
    }
}
