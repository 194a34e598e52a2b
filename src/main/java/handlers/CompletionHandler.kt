/*
 * Serves as both a task completion listener and a Runnable. kind chooses the action, and first and
 * second hold its arguments, which are cast to the types that kind expects. Kinds it doesn't
 * handle do nothing in either role.
 */
package handlers

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import local.GarbageCollector
import local.Store
import store.QueueWorker
import txn.PendingTransaction

class CompletionHandler(val kind: Int, val first: Any?, val second: Any?) : OnCompleteListener<Any?>, Runnable {

    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            // The transaction function finished: commit its writes, or keep its failure.
            9 -> if (task.isSuccessful) (second as PendingTransaction).commit() else (first as QueueWorker).failure = task.exception
        }
    }

    override fun run() {
        when (kind) {
            // Kind 12 has the collector run a collection over the store.
            12 -> (second as GarbageCollector).collect(first as Store)
        }
    }
}
