/*
 * Listener event that passes video decoder counters with their event time when kind is 0; any
 * other kind calls nothing on the listener.
 */
package analytics

import player.DecoderCounters
import player.ListenerSet

class DecoderCountersEvent(
    private val eventTime: EventTime,
    private val counters: DecoderCounters,
    private val kind: Int
) : ListenerSet.Event<AnalyticsListener> {
    override fun invoke(listener: AnalyticsListener) {
        when (kind) {
            0 -> listener.onVideoDecoderCounters(eventTime, counters)
        }
    }
}
