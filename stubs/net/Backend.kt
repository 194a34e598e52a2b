// Stand-in for the document server: keeps the documents in memory.
package net

class Backend {
    val documents = HashMap<String, Any?>()

    @Synchronized
    fun lookup(key: String): Any? = documents[key]

    @Synchronized
    fun commit(writes: Map<String, Any?>) = documents.putAll(writes)
}
