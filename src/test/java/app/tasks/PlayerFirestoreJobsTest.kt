/*
 * Tests two groups of app.tasks jobs. The first delivers video and decoder events to PlayerImpl
 * and the analytics collector and applies playback info updates. The second drives the Firestore
 * plugin: it turns the network off and on, commits writes, clears persistence, sets the log level
 * and terminates instances. Player and analytics listeners all append to the shared events list,
 * so assertions index into it in firing order. Firestore jobs run on a fresh thread through off
 * and report into a Cb, which starts at "none" and then holds the success value or the error; init
 * clears the static instance cache so cached instances do not carry over.
 */
package app.tasks

import analytics.*
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import firestoreplugin.FirestorePlugin
import firestoreplugin.PigeonFirebaseApp
import media.Timeline
import media.VideoSize
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import player.*
import plugincore.ResultCallback
import source.MediaPeriodId
import support.PluginSupport
import video.VideoEventDispatcher
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class PlayerFirestoreJobsTest {
    val events = ArrayList<Any?>()
    val collector = EventCollector(ListenerSet(object : AnalyticsListener {
        override fun onVideoDecoderCounters(eventTime: EventTime, counters: DecoderCounters) { events += eventTime to counters }
        override fun onPlayerReleased() { events += "released" }
    }))
    val listener = object : PlayerListener {
        override fun onVideoSizeChanged(size: VideoSize) { events += size }
        override fun onPositionDiscontinuity(reason: Int, positionUs: Long) { events += reason to positionUs }
    }
    /**
     * Period "a" is 5_000_000 long in the child timeline and 0 long in the old playback info.
     */
    val child = Timeline(mapOf("a" to 5_000_000L))
    val old = PlaybackInfo(Timeline(mapOf("a" to 0L)), MediaPeriodId("a"), 0, 0)

    /**
     * One snapshot per playlist child is expected: with 2 snapshots and a one-child timeline the
     * update throws IllegalStateException.
     */
    fun player(snapshots: Int = 1) = PlayerImpl(ListenerSet(listener), collector, old, List(snapshots) { MediaSourceHolderSnapshot(old.timeline) })
    fun info(id: MediaPeriodId = MediaPeriodId("a"), start: Long = 2_000_000, t: Timeline = PlaylistTimeline(arrayOf(child))) = PlaybackInfo(t, id, start, start)
    /**
     * Sends kind 99 with the update; the fixed reason 3 is what appears in each reported
     * discontinuity.
     */
    fun update(p: PlayerImpl, i: PlaybackInfo, acks: Int = 0, disc: Boolean = true) = TaskRunnable(99, p, PlaybackInfoUpdate(i, acks, disc, 3)).run()

    class Cb : ResultCallback {
        var result: Any? = "none"
        override fun success(result: Any?) { this.result = result }
        override fun error(error: Throwable) { result = error }
    }
    init { FirestorePlugin.firestoreInstanceCache.clear() }
    val app = PigeonFirebaseApp("a")
    val fs = FirestorePlugin.getFirestore(app)
    fun client() = fs.clientProvider.client!!
    /**
     * Blocks until the job has run on the other thread, so the callback can be read right after.
     */
    fun off(r: Runnable) = Executors.newSingleThreadExecutor().submit(r).get()
    fun job(kind: Int, target: Any? = app) = Cb().also { off(TaskRunnable(kind, target, it)) }

    @Test fun sendPlayerAndAnalyticsEvents() {
        val p = player()
        val d = VideoEventDispatcher(VideoEventDispatcher.EventListener(p))
        val size = VideoSize(640, 360)
        // Kind 4 passes the size to the player listener and records flag 25 on the player's
        // listener set.
        TaskRunnable(4, d, size).run()
        assertEquals(listOf(25), p.listeners.sentFlags)
        assertSame(size, events[0])
        val playing = MediaPeriodId("a")
        collector.mediaPeriodQueueTracker.playingMediaPeriod = playing
        val counters = DecoderCounters()
        // Kind 5 stamps the event time with the playing media period and caches it under 1020.
        TaskRunnable(5, d, counters).run()
        val (time, sent) = events[1] as Pair<*, *>
        assertSame(counters, sent)
        assertEquals(playing, (time as EventTime).mediaPeriodId)
        assertSame(time, collector.eventTimes[1020])
        // Id 18 releases the collector and sends flag 1028; sending 1028 again afterwards adds no
        // event.
        TaskDispatcher(collector, 18).run()
        assertEquals("released", events[2])
        assertEquals(listOf(1020, 1028), collector.listeners.sentFlags)
        collector.sendEvent(collector.currentEventTime(), 1028, ListenerCall(10))
        assertEquals(3, events.size)
    }

    @Test fun playerAppliesUpdateAndReportsDiscontinuity() {
        val p = player()
        val new = info()
        update(p, new)
        assertSame(new, p.playbackInfo)
        assertSame(child, p.mediaSourceHolderSnapshots[0].timeline)
        // The reported position, 7_000_000, is 5_000_000 more than the 2_000_000 start, and the
        // pending discontinuity is cleared.
        assertEquals(listOf(3 to 7_000_000L), events)
        assertFalse(p.pendingDiscontinuity)
    }

    @Test fun playerUpdateBranches() {
        val p = player()
        p.pendingOperationAcks = 3
        // With 3 pending acks, acknowledging 2 leaves 1, so the old info is kept and the
        // discontinuity stays pending.
        update(p, info(), acks = 2)
        assertSame(old, p.playbackInfo)
        assertTrue(p.pendingDiscontinuity)
        // The last ack applies the update and reports the pending discontinuity, even though this
        // update's flag is false.
        update(p, info(), acks = 1, disc = false)
        assertEquals(listOf(3 to 7_000_000L), events)
        // Repeating the same info adds no event.
        update(p, info())
        assertEquals(1, events.size)
        // A period id with a second part reports the plain start, 2_000_000.
        update(p, info(MediaPeriodId("a", 0)))
        assertEquals(3 to 2_000_000L, events[1])
        p.maskingWindowIndex = 4
        // An empty timeline resets maskingWindowIndex from 4 to -1 and still reports the
        // discontinuity.
        update(p, info(t = Timeline(emptyMap())))
        assertEquals(-1, p.maskingWindowIndex)
        assertEquals(3 to 2_000_000L, events[2])
        assertThrows(IllegalStateException::class.java) { update(player(2), info()) }
    }

    @Test fun networkOffAndOn() {
        // Kind 10 disables the client's network and kind 15 enables it; both succeed with null.
        assertNull(job(10).result)
        assertFalse(client().networkEnabled)
        assertNull(job(15).result)
        assertTrue(client().networkEnabled)
    }

    @Test fun writesThenClearsPersistence() {
        fs.clientProvider.ensureConfigured()
        client().pendingWrites["d"] = 1
        // Kind 11 moves pending writes into documents, and kind 14 then clears documents.
        assertNull(job(11).result)
        assertEquals(mapOf("d" to 1), client().documents)
        assertTrue(client().pendingWrites.isEmpty())
        assertNull(job(14).result)
        assertTrue(client().documents.isEmpty())
    }

    @Test fun setsLogLevel() {
        // Kind 12 maps true to log level 1 and false to 2.
        assertNull(job(12, true).result)
        assertEquals(1, PluginSupport.logLevel)
        job(12, false)
        assertEquals(2, PluginSupport.logLevel)
    }

    @Test fun terminatesAndDropsCachedInstances() {
        val other = FirestorePlugin.getFirestore(PigeonFirebaseApp("b"))
        // Kind 16 terminates only this app's instance and removes it from the cache, leaving "b".
        assertNull(job(16).result)
        assertEquals(setOf(other), FirestorePlugin.firestoreInstanceCache.keys)
        assertThrows(IllegalStateException::class.java) { client().verifyNotTerminated() }
        val plugin = FirestorePlugin().apply { eventListeners += "l" }
        val done = TaskCompletionSource<Any?>()
        // Kind 13 terminates every cached instance, empties the cache and clears the plugin's
        // event listeners.
        off(TaskRunnable(13, done, plugin))
        assertTrue(done.task.isSuccessful)
        assertTrue(FirestorePlugin.firestoreInstanceCache.isEmpty())
        assertTrue(plugin.eventListeners.isEmpty())
        assertThrows(IllegalStateException::class.java) { other.clientProvider.client!!.verifyNotTerminated() }
    }

    @Test fun terminationFailureKeepsInstance() {
        // With the instance already terminated, kinds 13 and 16 fail with an ExecutionException
        // and leave both the cache and the listeners as they were.
        off { Tasks.await(fs.terminate()) }
        val plugin = FirestorePlugin().apply { eventListeners += "l" }
        val done = TaskCompletionSource<Any?>()
        off(TaskRunnable(13, done, plugin))
        assertTrue(done.task.exception is java.util.concurrent.ExecutionException)
        assertTrue(fs in FirestorePlugin.firestoreInstanceCache)
        assertEquals(1, plugin.eventListeners.size)
        assertTrue(job(16).result is java.util.concurrent.ExecutionException)
        assertTrue(fs in FirestorePlugin.firestoreInstanceCache)
    }
}
