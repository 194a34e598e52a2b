/*
 * Runs one operation, which may be null.
 */
package operations

fun interface OperationRunner {
    fun execute(operation: Operation?)
}
