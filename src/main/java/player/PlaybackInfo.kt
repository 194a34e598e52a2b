/*
 * Read-only playback state: the timeline, the current period id, the position and the position
 * where a discontinuity started.
 */
package player

import media.Timeline
import source.MediaPeriodId

class PlaybackInfo(
    val timeline: Timeline,
    val periodId: MediaPeriodId,
    val discontinuityStartPositionUs: Long,
    val positionUs: Long
)
