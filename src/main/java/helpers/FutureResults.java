package helpers;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class FutureResults {
    // The value of a finished future; a failure comes as ExecutionException with its cause.
    public static <V> V getDone(Future<V> future) throws ExecutionException {
        // Checked first, so get() never blocks.
        if (!future.isDone()) throw new IllegalStateException("Future was expected to be done: " + future);
        try {
            return future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before rethrowing unchecked.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
