/*
 * Shared plugin settings, plus a helper that forwards an exception to a callback.
 */
package support

import plugincore.ResultCallback

object PluginSupport {
    // 1 debug, 2 the default.
    var logLevel = 2

    fun handleError(callback: ResultCallback, e: Exception) = callback.error(e)
}
