package player

import media.Timeline

// The playlist's timeline: the periods of its child timelines, in order.
class PlaylistTimeline(val timelines: Array<Timeline>) :
    Timeline(timelines.fold(emptyMap()) { all, child -> all + child.periodPositions })
