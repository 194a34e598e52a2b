/*
 * Owns a registry that keeps CallbackObservers in registration order, duplicates included.
 */
package fragments

import activity.CallbackObserver

class ObserverHost {
    val registry = Registry()

    class Registry {
        val observers = ArrayList<CallbackObserver>()

        fun register(observer: CallbackObserver) {
            observers.add(observer)
        }
    }
}
