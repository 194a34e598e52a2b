package player

// The listeners of a player or collector; each event is a call made on every listener.
class ListenerSet<T>(vararg listeners: T) {
    fun interface Event<T> {
        fun invoke(listener: T)
    }

    private val listeners = mutableListOf(*listeners)
    val sentFlags = ArrayList<Int>()

    fun sendEvent(flag: Int, event: Event<T>) {
        // Every flag is recorded, even with no listeners; listeners run in the order added.
        sentFlags.add(flag)
        listeners.forEach(event::invoke)
    }

    fun release() = listeners.clear()
}
