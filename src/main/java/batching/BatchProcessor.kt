/*
 * Single-method interface that consumes one batch; a Kotlin lambda can implement it.
 */
package batching

fun interface BatchProcessor {
    fun process(batch: ArrayList<*>)
}
