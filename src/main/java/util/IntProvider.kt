/*
 * Supplies an int each time provide is called.
 */
package util

fun interface IntProvider {
    fun provide(): Int
}
