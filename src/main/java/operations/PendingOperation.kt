/*
 * A deferred action that takes no arguments and returns nothing.
 */
package operations

fun interface PendingOperation {
    fun execute()
}
