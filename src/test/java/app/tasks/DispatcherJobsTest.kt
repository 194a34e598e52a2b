/*
 * Checks TaskDispatcher jobs, each chosen by an integer id and given one payload, by running them
 * inline and reading the payload's state afterwards. The ids rethrow failures, count down, persist
 * queues, finish requests, show toasts, stop controllers, run callbacks, poll pipelines, send
 * lifecycle events, repost notifications, drain work, expire sessions and flush codecs. Because
 * every run here is synchronous, each assertion sees the state as soon as run returns, except
 * where a job only hands work on, as the poller case shows.
 */
package app.tasks

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import callbacks.Dispatcher
import callbacks.PendingAction
import codec.CodecCallbacks
import com.ryanheise.audioservice.AudioService
import common.PrefsQueue
import controls.Controller
import counting.PendingCount
import engine.EngineLoader
import entries.WorkEntry
import events.PendingEvent
import firebase.ServiceRequest
import idle.IdleMarker
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugin.platform.j_2
import loading.LoaderTask
import monitor.SessionMonitor
import monitor.SessionState
import operations.Operation
import operations.OperationRunner
import pending.PendingWork
import render.Renderer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import workers.Pipeline
import workers.Poller
import workers.Refresher
import workers.Watchdog

@RunWith(RobolectricTestRunner::class)
class DispatcherJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Builds the dispatcher for one payload and id and runs it on the test thread.
     */
    private fun run(payload: Any?, id: Int) = TaskDispatcher(payload, id).run()

    @Test fun rethrowsInternalFailure() {
        val cause = IllegalStateException("x")
        // Id 0 wraps an exception payload in a RuntimeException with the payload as cause; an
        // Error payload comes back as an OutOfMemoryError whose cause is the original.
        assertSame(cause, assertThrows(RuntimeException::class.java) { run(cause, 0) }.cause)
        val oom = OutOfMemoryError()
        assertSame(oom, assertThrows(OutOfMemoryError::class.java) { run(oom, 0) }.cause)
    }

    @Test fun callsListenerOnceAtZeroAndThrowsBelow() {
        var calls = 0
        // Id 2 counts down from 2: the first run leaves 1 without a call, the second reaches 0 and
        // calls once, and the third would reach -1, so it throws with message "-1" and makes no
        // call.
        val count = PendingCount(2) { calls++ }
        run(count, 2)
        assertEquals(0, calls)
        run(count, 2)
        assertEquals(1, calls)
        assertEquals("-1", assertThrows(IllegalStateException::class.java) { run(count, 2) }.message)
        assertEquals(1, calls)
    }

    @Test fun writesQueueWithSeparatorAfterEachItem() {
        val prefs = app.getSharedPreferences("q", Context.MODE_PRIVATE)
        val queue = PrefsQueue(prefs, "topics", ",")
        queue.items.addAll(listOf("a", "b"))
        // Id 4 writes every item followed by the separator, so ["a", "b"] with "," is stored as
        // "a,b," with a trailing comma.
        run(queue, 4)
        assertEquals("a,b,", prefs.getString("topics", null))
    }

    @Test fun finishesRequestEvenIfAlreadyFinished() {
        val request = ServiceRequest(Intent("SEND"))
        run(request, 5)
        assertTrue(request.result.task.isSuccessful)
        // A second run on a request whose result is already complete must not throw.
        run(request, 5)
    }

    @Test fun showsToast() {
        val toast = Toast.makeText(app, "hi", Toast.LENGTH_SHORT)
        run(Controller(toast), 6)
        assertSame(toast, ShadowToast.getLatestToast())
        // A controller with no toast is only expected not to throw.
        run(Controller(null), 6)
    }

    @Test fun stopsOnlyRunningControllerAndClearsPending() {
        val running = Controller(null)
        val done = Controller(null).apply { state.finished = true }
        // Id 8 clears pending for each Watchdog, even one with no controller, but only the
        // unfinished controller gets cancelled.
        for (dog in listOf(Watchdog(running), Watchdog(done), Watchdog(null))) {
            dog.pending = Runnable {}
            run(dog, 8)
            assertNull(dog.pending)
        }
        assertTrue(running.state.cancelled)
        assertFalse(done.state.cancelled)
    }

    @Test fun callbackJobs() {
        val seen = ArrayList<String>()
        // The two-argument constructor passes the Operation to the runner, and the runner reports
        // null.
        TaskDispatcher(OperationRunner { seen.add("7:$it") }, object : Operation {}).run()
        run(Refresher { seen.add("9") }, 9)
        run(Renderer { seen.add("20") }, 20)
        val action = PendingAction { seen.add("13") }
        run(action, 13)
        // The same action run twice is recorded once, so id 13 consumes it on the first run.
        run(action, 13)
        assertEquals(listOf("7:null", "9", "20", "13"), seen)
        val event = PendingEvent()
        run(event, 3)
        assertTrue(event.isDone)
        val platform = j_2()
        run(platform, 15)
        assertEquals(listOf(false), platform.calls)
        val jni = FlutterJNI()
        run(LoaderTask(EngineLoader(jni)), 26)
        assertTrue(jni.fontManagerPrefetched)
        run(IdleMarker(), 27)
        // Id 27 accepts an IdleMarker but fails with a cast error for any other payload.
        assertThrows(ClassCastException::class.java) { run(jni, 27) }
    }

    @Test fun pollsThroughDispatcherThatFlushes() {
        val dispatcher = Dispatcher()
        val pipeline = Pipeline(dispatcher)
        var polled = 0
        pipeline.steps.add(Runnable { polled++ })
        run(Poller(pipeline), 10)
        // Id 10 only hands the step to the dispatcher; polled stays 0 until id 14 flushes the
        // dispatcher.
        assertEquals(0, polled)
        run(dispatcher, 14)
        assertEquals(1, polled)
    }

    @Test fun sendsPauseAndStopOnlyAtZeroCounts() {
        val idle = ProcessLifecycleOwner()
        // Id 12 with both counters at zero sends pause and stop, ending in CREATED; a resumed
        // count of 1 sends nothing, and a started count of 1 sends only the pause, ending in
        // STARTED.
        run(idle, 12)
        assertEquals(Lifecycle.State.CREATED, idle.lifecycle.currentState)
        assertTrue(idle.pauseSent && idle.stopSent)
        val resumed = ProcessLifecycleOwner().apply { resumedCounter = 1 }
        run(resumed, 12)
        assertEquals(Lifecycle.State.INITIALIZED, resumed.lifecycle.currentState)
        val started = ProcessLifecycleOwner().apply { startedCounter = 1 }
        run(started, 12)
        assertEquals(Lifecycle.State.STARTED, started.lifecycle.currentState)
        assertFalse(started.stopSent)
    }

    @Test fun repostsNotificationOnlyWhileShown() {
        val service = Robolectric.buildService(AudioService::class.java).create().get()
        val manager = shadowOf(service.getSystemService(NotificationManager::class.java))
        // Id 16 reposts notification 1124 only once notificationCreated is true.
        run(service, 16)
        assertNull(manager.getNotification(1124))
        service.notificationCreated = true
        run(service, 16)
        assertNotNull(manager.getNotification(1124))
    }

    @Test fun drainsFromHeadKeepsFailedTaskStopsAtBlocker() {
        val work = PendingWork()
        val ran = ArrayList<Int>()
        work.entries.add(WorkEntry { ran.add(1) })
        work.entries.add(WorkEntry { throw IllegalStateException() })
        // Draining starts at the head: entry 1 runs and is removed, entry 2 throws, and the
        // exception propagates with the failing entry still queued.
        assertThrows(IllegalStateException::class.java) { run(work, 17) }
        assertEquals(1, work.entries.size)
        work.entries[0] = WorkEntry { ran.add(2); work.blocker = "busy" }
        work.entries.add(WorkEntry { ran.add(3) })
        // The replaced head runs and sets blocker, so draining stops before entry 3, which stays
        // queued.
        run(work, 17)
        assertEquals(listOf(1, 2), ran)
        assertEquals(1, work.entries.size)
    }

    @Test fun expiresSessionAfterFiveMinutes() {
        val state = SessionState()
        val monitor = SessionMonitor(SessionMonitor.Tracker(state))
        // The limit is 300_000 ms: 299_999 does not expire the session, while 300_000 expires it
        // and resets elapsedMs to 0.
        monitor.elapsedMs = 299_999L
        run(monitor, 19)
        assertFalse(state.expired)
        monitor.elapsedMs = 300_000L
        run(monitor, 19)
        assertTrue(state.expired)
        assertEquals(0L, monitor.elapsedMs)
    }

    @Test fun flushesAtZeroErrsBelowStopsAfterShutdown() {
        // Each id 22 run lowers the count of 2: 1 keeps the buffers, 0 clears them, -1 records
        // pendingError, and after shutDown the count stays at -1.
        val codec = CodecCallbacks(2)
        codec.buffers.add(0)
        run(codec, 22)
        assertEquals(1, codec.buffers.size)
        run(codec, 22)
        assertTrue(codec.buffers.isEmpty())
        run(codec, 22)
        assertNotNull(codec.pendingError)
        codec.shutDown = true
        run(codec, 22)
        assertEquals(-1L, codec.pendingFlushes)
    }
}
