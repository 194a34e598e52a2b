/*
 * Runs TaskRunnable jobs, each picked by an integer kind and given two arguments, and checks what
 * they do. The jobs resume continuations, pass typefaces, values, errors and auth changes to
 * callbacks, drain a bounded queue, unregister network listeners, deliver loader results, hand
 * over media session binders, delete auth apps and drive serial executor workers. Robolectric's
 * main looper only runs posted work when idle() is called, so assertions come after idle()
 * wherever a job may post. A few cases set the runnable's first and second fields directly, and a
 * few use the fully qualified app.tasks classes.
 */
package app.measurement.jobs

import android.content.*
import android.graphics.Typeface
import android.media.session.MediaSession
import android.net.ConnectivityManager.CONNECTIVITY_ACTION
import android.net.NetworkRequest
import android.os.*
import android.support.v4.media.session.IMediaSession
import android.support.v4.media.session.MediaSessionCompat
import androidx.lifecycle.MutableLiveData
import appcore.*
import auth.*
import authevents.*
import binding.Connection
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.auth.FirebaseAuth
import core.*
import executors.SerialExecutor
import fonts.FontRequestHolder
import handlers.LooperDispatcher
import limits.BoundedDispatcher
import loaders.AsyncLoader
import loading.LoadTask
import network.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tokens.TokenRefresher

@RunWith(RobolectricTestRunner::class)
class CommonJobsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Builds the runnable and runs it inline on the calling thread; anything it hands to a looper
     * or dispatcher runs only when that target lets it.
     */
    private fun go(kind: Int, a: Any?, b: Any?) = TaskRunnable(kind, a, b).run()
    /**
     * Runs every task queued so far on the shadowed main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test fun continuationsAndCallbacks() {
        val got = mutableListOf<Any?>()
        // The dispatcher here runs its argument inline, so kind 0 records 0 before anything else.
        go(0, TaskDispatcher { it.run() }, PendingContinuation { got += 0 })
        // This continuation is posted to the main looper, which is why 3 comes last in the
        // expected list, after idle().
        go(3, LooperDispatcher(Looper.getMainLooper()), PendingContinuation { got += 3 })
        go(1, FontRequestHolder().apply { callback = text.TypefaceCallback { got += it } }, Typeface.DEFAULT)
        go(2, ValueConsumer { got += it }, "v")
        val error = AppException("bad code")
        // Built without a kind: the exception placed in second reaches the VerificationCallbacks
        // in first, so the same error object is recorded.
        TaskRunnable().apply { first = VerificationCallbacks { got += it }; second = error }.run()
        val auth = FirebaseAuth.getInstance(AppInstance("listeners"))
        // Kinds 26 and 27 each hand the FirebaseAuth instance to their listener, so it appears
        // twice.
        go(26, TokenChangeListener { got += it }, auth)
        go(27, AuthChangeListener { got += it }, auth)
        idle()
        assertEquals(listOf(0, Typeface.DEFAULT, "v", error, auth, auth, 3), got)
    }

    @Test fun boundedWorker() {
        val sent = mutableListOf<Runnable>()
        val bounded = BoundedDispatcher(TaskDispatcher { sent += it })
        val caught = mutableListOf<Throwable>()
        var ran = 0
        repeat(17) { bounded.queue.add { ran++ } }
        // The job runs on its own thread so the exception it throws goes to that thread's handler
        // and not to the test.
        Thread { go(4, Runnable { error("boom") }, bounded) }
            .apply { setUncaughtExceptionHandler { _, e -> caught += e }; start(); join() }
        // 16 run, the failing one reported; the 17th waits for the re-dispatch
        assertEquals(listOf(15, "boom", 1), listOf(ran, caught.single().message, sent.size))
        // The 16 that ran were 15 counters plus the failing runnable, so 2 counters were still
        // queued; running the one dispatched runnable drains them (15 + 2 = 17) without
        // dispatching again.
        sent[0].run()
        assertEquals(listOf(17, 1), listOf(ran, sent.size))
    }

    @Test fun networkListenersAreUnregistered() {
        val m = NetworkMonitor(context)
        val cb = NetworkStateCallback()
        m.connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), cb)
        // Kind 21 removes the callback from the monitor's ConnectivityManager, and kind 22 below
        // unregisters the receiver from the context.
        go(21, cb, m)
        assertTrue(shadowOf(m.connectivityManager).networkCallbacks.isEmpty())
        val r = object : NetworkReceiver() { override fun onReceive(c: Context, i: Intent) {} }
        context.registerReceiver(r, IntentFilter(CONNECTIVITY_ACTION))
        go(22, r, m)
        assertFalse(shadowOf(context).hasReceiverForIntent(Intent(CONNECTIVITY_ACTION)))
    }

    @Test fun loaderDeliversOrStartsPending() {
        val l = AsyncLoader().apply { target = MutableLiveData() }
        val task = LoadTask(l).also { l.task = it }
        // On the main thread the result goes straight into target, the loader's task is cleared
        // and the task's status becomes 3.
        go(23, "main", task)
        assertEquals(listOf("main", null, 3), listOf(l.target.value, l.task, task.status))
        l.task = LoadTask(l)
        // From another thread the result is posted: target still reads "main" until idle()
        // delivers "posted".
        Thread { go(23, "posted", l.task) }.apply { start(); join() }
        assertEquals("main", l.target.value)
        idle()
        for (cancel in listOf(true, false)) { // cancelled, then superseded: result dropped
            // Kind 23 on the cancelling task clears cancellingTask and sets its status to 3,
            // leaves the current task at 2 and keeps target at "posted", for a cancelled task and
            // for a live one alike.
            val old = LoadTask(l).also { it.cancelled.set(cancel); l.cancellingTask = it }
            l.task = LoadTask(l)
            go(23, "x", old)
            assertEquals(listOf(null, 2, 3, "posted"), listOf(l.cancellingTask, l.task.status, old.status, l.target.value))
        }
    }

    @Test fun browserGetsSessionToken() {
        val fw = MediaSession(context, "t").sessionToken
        val tokens = mutableListOf<Any>()
        val b = MediaBrowserImpl { tokens += it }
        val extras = Bundle().also { b.pendingRootExtras += it }
        val binder = Binder()
        // The binder is written into each pending extras bundle under "extra_session_binder" and
        // the list is emptied.
        go(24, MediaSessionCompat.Token.fromToken(fw, IMediaSession.Stub.asInterface(binder)), b)
        assertSame(binder, extras.getBinder("extra_session_binder"))
        b.pendingRootExtras += Bundle() // no binder: cleared all the same
        go(24, MediaSessionCompat.Token.fromToken(fw), b)
        // The callback gets the framework token unwrapped from each compat token, including the
        // one built without a binder.
        assertEquals(listOf(fw, fw, 0), tokens + b.pendingRootExtras.size)
    }

    @Test fun namedAppDeletedThenTokenRefreshFails() {
        val user = AuthUser("u").also { FirebaseAuth.getInstance(AppInstance("a")).currentUser = it }
        val refresh = { TaskRunnable(TokenRefresher(), "a").run() }
        // While app "a" exists, the refresh gives the current user a token.
        refresh()
        assertNotNull(user.token)
        for (name in listOf("a", "a", "none")) { // deleting twice still succeeds
            val done = TaskCompletionSource<Any?>()
            // Kind 7 deletes the app by name and completes done; only the unknown name "none"
            // leaves it unsuccessful.
            app.tasks.TaskRunnable(7, done, name).run()
            assertEquals(name == "a", done.task.isSuccessful)
        }
        // With "a" deleted the refresh fails, and the failure is logged under the TokenRefresher
        // tag; idle() runs anything the refresh posted before the log is read.
        refresh()
        idle()
        assertTrue(ShadowLog.getLogsForTag("TokenRefresher").any { "failed for a" in it.msg })
        // An empty app name is rejected when the runnable is constructed.
        assertThrows(IllegalArgumentException::class.java) { TaskRunnable(TokenRefresher(), "") }
    }

    @Test fun connectionActionsDrainInOrder() {
        val w = mutableListOf<Runnable>()
        val c = Connection(SerialExecutor { w += it })
        val log = mutableListOf<Any>()
        c.pending += listOf(Runnable { log += 1 }, Runnable { log += 2 })
        // Running kind 11 twice hands only one worker to the executor, and that worker reports
        // itself as QUEUED.
        repeat(2) { app.tasks.TaskDispatcher(c, 11).run() }
        assertEquals("SequentialExecutorWorker{state=QUEUED}", w.single().toString())
        // The single worker runs both pending actions in order, leaving state 1 and a worker run
        // count of 1.
        w[0].run()
        val ex = c.executor
        assertEquals(listOf(1, 2, 1, 1), log + ex.state + ex.workerRunCount.toInt())
    }

    @Test fun serialWorkerRules() {
        val ex = SerialExecutor { it.run() }
        val log = mutableListOf<String>()
        ex.submit { throw RuntimeException("logged") } // the next task still runs
        ex.submit {
            ex.queue.add(Runnable { log += "later" })
            // A runnable built from the executor alone is a worker for it.
            val second = TaskRunnable(ex)
            second.run() // a second worker leaves while one runs
            log += TaskRunnable(ex).apply { first = second }.toString().substringBefore("=")
        }
        // "later" is logged after the outer task returns, so a task queued while a worker runs is
        // still picked up.
        assertEquals(listOf("SequentialExecutorWorker{running", "later"), log)
        // An Error escapes submit, unlike the RuntimeException above, which was only logged.
        assertThrows(Error::class.java) { ex.submit { throw Error() } }
        assertEquals(1, ex.state)
        val cb = callbacks.MeasurementCallback(null, null)
        // Kind 20 renders as TaskRunnable{ followed by its second argument's string.
        assertEquals("TaskRunnable{$cb}", TaskRunnable(20, null, cb).toString())
    }
}
