/*
 * Listener event with no arguments: kind 10 reports that the player was released, and any other
 * kind calls nothing.
 */
package analytics

import player.ListenerSet

class ListenerCall(private val kind: Int) : ListenerSet.Event<AnalyticsListener> {
    override fun invoke(listener: AnalyticsListener) {
        when (kind) {
            10 -> listener.onPlayerReleased()
        }
    }
}
