package video

import player.PlayerImpl

// Hands video renderer events to the player they belong to.
class VideoEventDispatcher(val eventListener: EventListener) {
    /**
     * Holds the player that dispatched events are delivered to.
     */
    class EventListener(val player: PlayerImpl)
}
