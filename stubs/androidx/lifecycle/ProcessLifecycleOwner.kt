// Stand-in for the lifecycle library's process lifecycle owner: its started and resumed counts, pause/stop sent flags, and its registry.
package androidx.lifecycle

/**
 * Constructible here; androidx gives one shared instance through get().
 */
class ProcessLifecycleOwner : LifecycleOwner {
    var startedCounter = 0
    var resumedCounter = 0
    var pauseSent = false
    var stopSent = false
    val registry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = registry
}
