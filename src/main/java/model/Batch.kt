package model

// One user's batch of writes: document key to its new value, null for a delete.
class Batch(val batchId: Int, val writes: Map<String, String?>) {
    /**
     * Keys of every write in the batch, deletes included.
     */
    fun keys(): Set<String> = writes.keys
}
