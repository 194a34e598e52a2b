/*
 * One class with two modes chosen by the constructor. The remote mode holds a connection, an
 * update function and a queue. The local mode binds a database and a user id, and its allBatches
 * reads that user's pending mutations.
 */
package store

import app.tasks.WorkQueue
import auth.Account
import firebase.UpdateFunction
import local.Database
import model.Batch
import remote.RemoteConnection

class QueueWorker private constructor(
        val remote: RemoteConnection?, val function: UpdateFunction?, val queue: WorkQueue?,
        private val database: Database?, private val uid: String?) {

    // Runs function in a transaction on remote; a failed run leaves its error in failure.
    constructor(remote: RemoteConnection, function: UpdateFunction, queue: WorkQueue) : this(remote, function, queue, null, null)

    // The mutation batches of one user.
    constructor(database: Database, account: Account) : this(null, null, null, database, account.uid)

    var failure: Exception? = null

    /**
     * Needs the local constructor; with the remote one, database!! throws.
     */
    fun allBatches(): ArrayList<Batch> {
        val writes = LinkedHashMap<Int, HashMap<String, String?>>()
        database!!.query("SELECT batch_id, doc_key, value FROM mutations WHERE uid = ? ORDER BY batch_id", uid).openCursor().use {
            // Rows that share a batch_id merge into one map, and the LinkedHashMap keeps the
            // ascending id order. A SQL NULL value stays null.
            while (it.moveToNext()) writes.getOrPut(it.getInt(0)) { HashMap() }[it.getString(1)] = it.getString(2)
        }
        return writes.mapTo(ArrayList()) { (id, batch) -> Batch(id, batch) }
    }
}
