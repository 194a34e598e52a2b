/*
 * A mutable bundle of new playback info, a count of pending acknowledgements, and a discontinuity
 * flag and reason.
 */
package player

class PlaybackInfoUpdate(
    var playbackInfo: PlaybackInfo,
    var operationAcks: Int,
    var positionDiscontinuity: Boolean,
    var discontinuityReason: Int
)
