/*
 * Runs TaskRunnable kinds that complete TaskCompletionSources, release permits, record run times,
 * clear a plugin listener cache and pass values to callbacks. Other kinds finish view transitions
 * and scheduled jobs, set a provider once, fill a lazy set, apply thread priority and StrictMode
 * policy, and complete a CallbackFuture. Most run inline on the test thread. The thread-config
 * cases run on a fresh thread through onThread so priority and policy changes stay off the test
 * thread, and the future case uses an executor.
 */
package app.tasks

import activity.HostCallback
import android.app.job.JobParameters
import android.content.Intent
import android.os.*
import android.view.View
import android.widget.FrameLayout
import batching.BatchProcessor
import callbacks.IntCallback
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import components.*
import concurrent.*
import events.*
import fragments.*
import inject.ValueProvider
import intents.IntentHandler
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import java.io.IOException
import java.util.AbstractMap.SimpleEntry
import java.util.concurrent.*
import loaders.ValueLoader
import media.FutureHolder
import operations.PendingOperation
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowJobService
import plugincore.EventPlugin
import util.IntProvider

@RunWith(RobolectricTestRunner::class)
class RunnableJobsTest {
    private val boom = IOException("x")
    private fun source() = TaskCompletionSource<Any?>()
    private fun onThread(r: Runnable) = Thread(r).apply { start(); join() }

    @Test fun completionJobs() {
        val s0 = source(); val s8 = source(); val s18 = source()
        var executed = false
        // Kind 0 completes the source with the callable's value, kind 8 succeeds after running the
        // operation, and kind 18 completes with the loader's value.
        TaskRunnable(0, s0, Callable { 5 }).run()
        TaskRunnable(8, s8, PendingOperation { executed = true }).run()
        TaskRunnable(18, s18, ValueLoader { "v" }).run()
        assertEquals(5, s0.task.result)
        assertTrue(executed && s8.task.isSuccessful)
        assertEquals("v", s18.task.result)
    }

    @Test fun failedCallableFailsTaskAndRethrows() {
        val s0 = source()
        // A failing callable fails the source with the same exception and is rethrown wrapped in a
        // RuntimeException.
        val thrown = assertThrows(RuntimeException::class.java) { TaskRunnable(0, s0, Callable { throw boom }).run() }
        assertTrue(thrown.cause === boom && s0.task.exception === boom)
    }

    @Test fun permitJobs() {
        // Each runner starts with its only permit taken; kinds 1 and 3 give it back after the
        // runnable runs.
        val p = PermitRunner(1).apply { permits.acquire() }
        val l = LimitedRunner(1).apply { permits.acquire() }
        TaskRunnable(1, p, Runnable {}).run()
        TaskRunnable(3, l, Runnable {}).run()
        assertTrue(p.permits.availablePermits() == 1 && l.permits.tryAcquire())
        p.permits.acquire()
        // The permit is given back even when the runnable throws, and the exception still
        // propagates.
        assertThrows(IllegalStateException::class.java) { TaskRunnable(1, p, Runnable { error("x") }).run() }
        assertThrows(IllegalStateException::class.java) { TaskRunnable(3, l, Runnable { error("x") }).run() }
        assertTrue(p.permits.availablePermits() == 1 && l.permits.availablePermits() == 1)
    }

    @Test fun timedJob() {
        val r = TimedRunner(); val before = System.currentTimeMillis(); var seen = 0L
        // lastRunTime is set before the runnable starts, so the value seen inside is already the
        // final one.
        TaskRunnable(2, r, Runnable { seen = r.lastRunTime }).run()
        assertTrue(seen >= before && seen == r.lastRunTime)
    }

    @Test fun eventPluginJob() {
        var cancelled = 0
        EventPlugin.listenerCache["e"] = Any()
        val ok = source(); val bad = source()
        TaskRunnable(6, ok, EventPlugin(listOf(Runnable { cancelled++ }))).run()
        // Kind 6 cancels each listener, empties the static cache and then succeeds.
        assertTrue(cancelled == 1 && EventPlugin.listenerCache.isEmpty() && ok.task.isSuccessful)
        EventPlugin.listenerCache["e"] = Any()
        TaskRunnable(6, bad, EventPlugin(listOf(Runnable { throw boom }))).run()
        // When cancelling throws, the cache is left intact and the source fails with the
        // IOException.
        assertTrue(EventPlugin.listenerCache.size == 1 && bad.task.exception is IOException)
        EventPlugin.listenerCache.clear()
    }

    @Test fun callbackJobs() {
        val got = ArrayList<Any?>()
        val batch = arrayListOf(1, 2); val intent = Intent("a"); val event = Event()
        // Kinds 9, 17, 25 and 26 each pass a value to a callback: kind 25 takes the handler from
        // the map entry's key, and kind 26 passes the provider's int.
        TaskRunnable(9, BatchProcessor { got.add(it) }, batch).run()
        TaskRunnable(17, IntentHandler { got.add(it) }, intent).run()
        TaskRunnable(25, SimpleEntry(EventHandler { got.add(it) }, "k"), event).run()
        TaskRunnable(26, IntProvider { 42 }, IntCallback { got.add(it) }).run()
        assertEquals(listOf(batch, intent, event, 42), got)
        val host = ObserverHost(); val cb = object : HostCallback {}
        TaskRunnable(22, host, cb).run()
        val observer = host.registry.observers.single()
        // Kind 22 registers exactly one observer, which holds both the callback and the host.
        assertTrue(observer.callback === cb && observer.host === host)
        val message = Intent("msg"); val latch = CountDownLatch(1)
        // Kind 19 hands the intent to the background executor and counts the latch down.
        TaskRunnable(19, message, latch).run()
        assertEquals(0, latch.count)
        assertSame(message, FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.delivered.last())
    }

    @Test fun transitionJob() {
        val container = FrameLayout(RuntimeEnvironment.getApplication()); val child = View(container.context)
        // While the transition is running, the removed child is not yet detached.
        container.addView(child); container.startViewTransition(child); container.removeView(child)
        val effect = TransitionEffect(child, EffectInfo())
        TaskRunnable(20, container, effect).run()
        // Kind 20 ends the transition, which detaches the child and marks the effect completed.
        assertTrue(child.parent == null && effect.effectInfo.completed)
    }

    @Test fun jobFinishedJob() {
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).get()
        val params = JobParameters(null, null, 7, PersistableBundle(), Bundle(), null, 0, false, false, false, null, null, null)
        TaskRunnable(21, service, params).run()
        val shadow = Shadow.extract<ShadowJobService>(service)
        // Kind 21 finishes the job without asking for a reschedule.
        assertTrue(shadow.getIsJobFinished() && !shadow.getIsRescheduleNeeded())
    }

    @Test fun providedOnce() {
        val handed = ArrayList<ValueProvider>()
        val owner = OptionalProvider { handed.add(it) }
        val value = ValueProvider { "x" }
        TaskRunnable(23, owner, value).run()
        // The delegate can be set only once: a second provider throws and leaves the delegate and
        // the handed list unchanged.
        assertThrows(IllegalStateException::class.java) { TaskRunnable(23, owner, ValueProvider { 2 }).run() }
        assertSame(value, owner.delegate); assertEquals(listOf(value), handed)
    }

    @Test fun lazySetJob() {
        val set = LazySet(); val queued = ValueProvider { "a" }
        TaskRunnable(24, set, queued).run()
        // While values is null the provider is only queued; once values exists, kind 24 adds the
        // provided value directly.
        assertTrue(set.values == null && set.providers == setOf(queued))
        set.values = HashSet()
        TaskRunnable(24, set, ValueProvider { "b" }).run()
        assertEquals(setOf("b"), set.values)
    }

    @Test fun threadConfigJob() {
        val policy = StrictMode.ThreadPolicy.Builder().detectDiskReads().penaltyLog().build()
        val seen = ArrayList<Any?>()
        // Priority 10 and the policy are applied before the runnable, so both are visible inside
        // it.
        onThread(TaskRunnable(27, ThreadConfig(10, policy), Runnable {
            seen += Process.getThreadPriority(Process.myTid()); seen += StrictMode.getThreadPolicy().toString()
        }))
        onThread {
            StrictMode.setThreadPolicy(policy)
            // A null policy and priority 0 leave the thread's existing policy in place.
            TaskRunnable(27, ThreadConfig(0, null), Runnable { seen += StrictMode.getThreadPolicy().toString() }).run()
        }
        assertEquals(listOf(10, policy.toString(), policy.toString()), seen)
    }

    @Test fun callbackFutureJob() {
        val ok = CallbackFuture(); val failed = CallbackFuture()
        val executor = Executors.newSingleThreadExecutor()
        // Kind 28 completes the future with the callable's value, or fails it so that get throws
        // an ExecutionException caused by the original error.
        executor.execute(TaskRunnable(28, FutureHolder(ok), Callable { 7 }))
        executor.execute(TaskRunnable(28, FutureHolder(failed), Callable { throw boom }))
        assertEquals(7, ok.get(5, TimeUnit.SECONDS))
        assertSame(boom, assertThrows(ExecutionException::class.java) { failed.get(5, TimeUnit.SECONDS) }.cause)
        executor.shutdown()
    }
}
