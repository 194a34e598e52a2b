package analytics

import java.util.concurrent.Callable
import local.Backfiller

class Invocation(val target: Any?, val kind: Int) : Callable<Any?> {
    /**
     * Only kind 12 exists; OR IGNORE skips documents that already have an entry.
     */
    override fun call(): Any? = when (kind) {
        // Indexes the remote documents not indexed yet; returns how many were written.
        12 -> (target as Backfiller).persistence.execute(
                "INSERT OR IGNORE INTO index_entries (doc_key) SELECT doc_key FROM remote_documents")
        else -> throw IllegalArgumentException("kind $kind")
    }
}
