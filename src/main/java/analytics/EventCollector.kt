/*
 * Declares the analytics listener callbacks and the event time stamp, and sends playback events
 * through a ListenerSet while keeping the latest event time for each event flag.
 */
package analytics

import android.os.SystemClock
import player.DecoderCounters
import player.ListenerSet
import source.MediaPeriodId

interface AnalyticsListener {
    fun onVideoDecoderCounters(eventTime: EventTime, counters: DecoderCounters)
    fun onPlayerReleased()
}

/**
 * Elapsed-realtime stamp plus the media period it belongs to; the period is null when none is
 * playing.
 */
class EventTime(val realtimeMs: Long, val mediaPeriodId: MediaPeriodId?)

// Sends playback events, each stamped with the time and period it belongs to, to the analytics listeners.
class EventCollector(val listeners: ListenerSet<AnalyticsListener>) {
    class MediaPeriodQueueTracker {
        var playingMediaPeriod: MediaPeriodId? = null
    }

    val mediaPeriodQueueTracker = MediaPeriodQueueTracker()
    /**
     * Latest event time for each flag; each sendEvent replaces the earlier entry for its flag.
     */
    val eventTimes = HashMap<Int, EventTime>()

    fun generateEventTime(periodId: MediaPeriodId?) = EventTime(SystemClock.elapsedRealtime(), periodId)

    /**
     * The period is null until the tracker's playingMediaPeriod is set.
     */
    fun currentEventTime() = generateEventTime(mediaPeriodQueueTracker.playingMediaPeriod)

    fun sendEvent(eventTime: EventTime, flag: Int, event: ListenerSet.Event<AnalyticsListener>) {
        // Stored before dispatch, so the map already holds this time while the listeners run.
        eventTimes[flag] = eventTime
        listeners.sendEvent(flag, event)
    }
}
