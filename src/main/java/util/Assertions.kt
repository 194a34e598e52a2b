/*
 * Throws IllegalStateException when a state condition is false.
 */
package util

object Assertions {
    fun checkState(expression: Boolean) = check(expression)
}
