/*
 * hardAssert throws an AssertionError with a prefixed message when the condition is false.
 */
package checks

object Assertions {
    fun hardAssert(message: String, condition: Boolean) {
        if (!condition) throw AssertionError("INTERNAL ASSERTION FAILED: $message")
    }
}
