package futures;

import java.util.concurrent.CompletableFuture;

// A result completed later, by complete(value) or completeExceptionally(cause).
public class PendingResult<V> extends CompletableFuture<V> {
}
