package components

import inject.ValueProvider

/** A set whose providers are resolved into [values] on first use; until then they wait in [providers]. */
class LazySet {
    /**
     * Null until resolved, which tells unresolved apart from resolved-to-empty.
     */
    var values: MutableSet<Any?>? = null
    val providers = LinkedHashSet<ValueProvider>()
}
