/*
 * Runs against a PendingTransaction and returns a Task for its outcome.
 */
package firebase

import com.google.android.gms.tasks.Task
import txn.PendingTransaction

fun interface UpdateFunction {
    fun apply(transaction: PendingTransaction): Task<*>
}
