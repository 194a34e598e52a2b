/*
 * Holds the player's current playback info and its listeners. updatePlaybackInfo swaps in new info
 * and reports a discontinuity to each listener.
 */
package player

import analytics.EventCollector
import media.Timeline
import media.VideoSize

interface PlayerListener {
    fun onVideoSizeChanged(size: VideoSize)
    fun onPositionDiscontinuity(reason: Int, positionUs: Long)
}

class PlayerImpl(
    val listeners: ListenerSet<PlayerListener>,
    val analyticsCollector: EventCollector,
    var playbackInfo: PlaybackInfo,
    val mediaSourceHolderSnapshots: List<MediaSourceHolderSnapshot>
) {
    var pendingOperationAcks = 0
    var pendingDiscontinuity = false
    var pendingDiscontinuityReason = 0
    var maskingWindowIndex = 0
    var maskingWindowPositionMs = 0L
    /**
     * A reusable Period for getPeriodByUid to fill in place.
     */
    val period = Timeline.Period()

    // Only the new info and a reported discontinuity matter here; the other reasons are not used.
    fun updatePlaybackInfo(
        info: PlaybackInfo,
        timelineChangeReason: Int,
        positionDiscontinuity: Boolean,
        discontinuityReason: Int,
        discontinuityPositionUs: Long,
        mediaItemTransitionReason: Int,
        repeatCurrentMediaItem: Boolean
    ) {
        // The info is assigned before the event is sent, so listeners that read playbackInfo see
        // the new state.
        playbackInfo = info
        if (positionDiscontinuity) {
            // Flag 11 goes into sentFlags before any listener receives the reason and position.
            listeners.sendEvent(11) { it.onPositionDiscontinuity(discontinuityReason, discontinuityPositionUs) }
        }
    }
}
