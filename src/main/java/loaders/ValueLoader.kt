/*
 * A single-method interface whose load call returns one value, which may be null.
 */
package loaders

fun interface ValueLoader {
    fun load(): Any?
}
