package concurrent

import java.util.concurrent.CompletableFuture

/** A future completed from a callback; waiters see the value or the failure. */
class CallbackFuture : CompletableFuture<Any?>() {
    /**
     * False when already completed; the first value or failure wins.
     */
    fun set(value: Any?): Boolean = complete(value)

    fun setException(e: Throwable): Boolean = completeExceptionally(e)
}
