/*
 * Holds a media source's timeline, which can be replaced later.
 */
package player

import media.Timeline

class MediaSourceHolderSnapshot(var timeline: Timeline)
