/*
 * Receives an operation's outcome: either a result, which may be null, or a throwable.
 */
package plugincore

interface ResultCallback {
    fun success(result: Any?)
    fun error(error: Throwable)
}
