package local

class GarbageCollector {
    // Drops cached remote documents that no pending mutation refers to; returns how many.
    fun collect(store: Store): Int = store.persistence.execute(
            "DELETE FROM remote_documents WHERE doc_key NOT IN (SELECT doc_key FROM mutations)")

    companion object {
        // 300,000 ms, five minutes.
        const val INTERVAL_MS = 300_000L
    }
}
