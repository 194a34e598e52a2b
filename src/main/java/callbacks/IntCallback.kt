/*
 * Single-method interface taking one Int; a lambda can stand in for it.
 */
package callbacks

fun interface IntCallback {
    fun onValue(value: Int)
}
