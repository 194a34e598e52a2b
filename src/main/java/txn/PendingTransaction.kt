package txn

import net.Backend

// Reads go to the backend; writes are buffered until commit() applies them together.
class PendingTransaction(private val backend: Backend) {
    private val writes = LinkedHashMap<String, Any?>()

    /**
     * Reads go straight to the backend, so buffered writes are not seen.
     */
    fun get(key: String): Any? = backend.lookup(key)

    fun set(key: String, value: Any?) {
        writes[key] = value
    }

    fun commit() = backend.commit(writes)
}
