/*
 * A no-argument action that refreshes something.
 */
package workers

fun interface Refresher {
    fun refresh()
}
