package firestoreclient

import java.util.concurrent.Callable

class ClientOperation(private val client: QueuedClient, private val kind: Int) : Callable<Unit> {
    override fun call() {
        // Other kinds do nothing.
        when (kind) {
            // clears the local persistence
            1 -> client.documents.clear()
            // waits for pending writes: they are committed to the persistence
            2 -> {
                // Copied before clearing; a pending write replaces the stored value for its key.
                client.documents.putAll(client.pendingWrites)
                client.pendingWrites.clear()
            }
        }
    }
}
