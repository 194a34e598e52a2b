/*
 * A single-method interface for asking something to invalidate itself.
 */
package render

fun interface Renderer {
    fun invalidate()
}
