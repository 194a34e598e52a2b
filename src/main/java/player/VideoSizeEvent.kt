/*
 * An event that passes one fixed video size to each listener.
 */
package player

import media.VideoSize

class VideoSizeEvent(private val size: VideoSize) : ListenerSet.Event<PlayerListener> {
    override fun invoke(listener: PlayerListener) = listener.onVideoSizeChanged(size)
}
