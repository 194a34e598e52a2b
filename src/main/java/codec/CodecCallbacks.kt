package codec

import java.util.ArrayDeque

// Collects the codec's available buffer indices until a flush discards them.
class CodecCallbacks(var pendingFlushes: Long) {
    /**
     * Guards buffers; every access to it locks here.
     */
    val lock = Any()
    var shutDown = false
    var pendingError: IllegalStateException? = null
    val buffers = ArrayDeque<Int>()

    fun flushNow() {
        synchronized(lock) { buffers.clear() }
    }
}
