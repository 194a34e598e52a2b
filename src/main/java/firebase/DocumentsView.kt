package firebase

import local.Database
import store.QueueWorker

@Suppress("UNUSED_PARAMETER")
class DocumentsView(documents: Database.DocumentCache, private val batches: QueueWorker,
        private val overlays: Database.OverlayCache, indexes: Database.IndexStore, kind: Int) {

    // Rebuilds and saves the overlay of each given document from the batches, oldest first,
    // so the newest write to a key wins.
    fun recalculate(docs: Map<String, String?>) {
        // Relies on allBatches returning batches oldest first.
        for (batch in batches.allBatches()) {
            // Only keys in docs are saved; a later batch writing the same key replaces the earlier
            // overlay.
            for ((key, value) in batch.writes) if (key in docs) overlays.save(key, batch.batchId, value)
        }
    }
}
