/*
 * Robolectric tests that run measurement jobs as TaskRunnable instances on the runtime's worker.
 * They check the effects through preferences, calls recorded by fake services, and captured log
 * lines. Each test starts from a runtime whose init task ran in start. worker then posts a block,
 * waits for it, and returns its result or rethrows its exception on the test thread.
 */
package analytics

import android.content.ComponentName
import android.os.Looper
import app.measurement.jobs.TaskRunnable
import com.google.android.gms.internal.measurement.zzbq
import com.google.android.gms.internal.measurement.zzcu
import connection.ConnectionOutcome
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import v4.InitConfig
import java.util.AbstractMap.SimpleEntry as E
import java.util.concurrent.CountDownLatch
import java.util.concurrent.RunnableScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest {
    private lateinit var rt: MeasurementRuntime
    private val client get() = rt.serviceClient
    private val prefs get() = rt.preferences.sharedPreferences

    /**
     * worker {} is posted behind the init task, so initialized is checked only after that task has
     * had its turn.
     */
    @Before fun start() {
        rt = MeasurementRuntime(RuntimeEnvironment.getApplication())
        rt.scheduler.post(TaskRunnable(rt, InitConfig(null, 1L)))
        worker {}
        assertTrue(rt.initialized)
    }

    /**
     * runCatching keeps a throw from escaping on the worker, and getOrThrow rethrows it here. If
     * countDown has not happened after five seconds, the assertion fails instead of the test
     * hanging.
     */
    private fun <T> worker(block: () -> T): T {
        val latch = CountDownLatch(1)
        var result: Result<T>? = null
        rt.scheduler.post { result = runCatching(block); latch.countDown() }
        assertTrue(latch.await(5, TimeUnit.SECONDS))
        return result!!.getOrThrow()
    }

    private fun logged(msg: String) = ShadowLog.getLogs().any { it.msg.startsWith(msg) }

    @Test fun asksReferrerThenThrows() {
        val service = zzbq().apply { referrers["app.tasks"] = "x" }
        // Each ask expects IllegalStateException; runCatching keeps the test going after it.
        fun ask(pkg: String) = assertTrue(runCatching { worker { TaskRunnable(ReferrerRequest(rt.frontend, pkg), service, null).run() } }
            .exceptionOrNull() is IllegalStateException)
        ask("app.tasks"); ask("other")
        // A dead service records no request, so three asks leave two entries.
        service.dead = true; ask("app.tasks")
        assertEquals(listOf("app.tasks", "other"), service.requests)
        assertTrue(logged("Install Referrer Service returned a null") && logged("Exception occurred while retrieving"))
    }

    @Test fun setsOrRemovesProperty() {
        val uploader = Uploader(rt)
        fun put(app: String, v: Any?) = worker { TaskRunnable(ServiceImpl(uploader), ConditionalProperty(app, E<String, Any?>("lvl", v))).run() }
        worker { uploader.ensureInitialized(); uploader.apps["app1"] = AppMetadata("app1", null, null) }
        put("app1", 3); put("app2", 3)
        // app2 has no metadata, so its put stores nothing. Keys join the app id and the property
        // name with a slash.
        assertEquals(setOf("app1/lvl"), uploader.properties.keys)
        put("app1", null)
        assertTrue(uploader.properties.isEmpty())
    }

    @Test fun answersSessionId() {
        val receiver = zzcu()
        fun ask() = worker { TaskRunnable(rt.frontend, receiver).run() }
        ask() // expired session
        // A current last_session_time together with id 42 makes the next ask answerable.
        prefs.edit().putLong("last_session_time", System.currentTimeMillis()).putLong("last_session_id", 42L).commit()
        ask()
        prefs.edit().putLong("last_session_id", 0L).commit()
        ask()
        // With consent_settings "02", the id is withheld even though it is 42.
        prefs.edit().putLong("last_session_id", 42L).putString("consent_settings", "02").commit()
        ask()
        // A null answer maps to null, so the list holds one entry per ask.
        assertEquals(listOf(null, 42L, null, null), receiver.received.map { it?.getLong("r") })
    }

    @Test fun setsMeasurementEnabled() {
        worker { TaskRunnable(rt.frontend, false).run() }
        // The flag is read with default true, so only a stored false passes.
        assertFalse(prefs.getBoolean("measurement_enabled", true))
    }

    @Test fun storesAndSendsDmaConsent() {
        val first = DmaConsent(true, 20, null, null)
        worker { TaskRunnable(rt.frontend, first).run() } // sent inside the app metadata
        assertEquals(first.serialized, prefs.getString("dma_consent_settings", null))
        assertEquals(first.serialized, (client.service.received.single() as AppMetadata).dmaConsent)
        val second = DmaConsent(false, 20, true, null)
        worker { TaskRunnable(rt.frontend, second).run() } // now connected: sent alone
        worker { TaskRunnable(rt.frontend, DmaConsent(true, 30, null, null)).run() } // lower precedence
        assertEquals(second.serialized, prefs.getString("dma_consent_settings", null))
        // drop(1) skips the metadata call and leaves only the second consent. The third consent
        // reached neither storage nor the service.
        assertEquals(listOf(second.serialized), client.service.received.drop(1))
    }

    @Test fun resetsOnTrackedIdChange() {
        fun track(id: String) = worker {
            rt.preferences.appInstanceId.set("instance")
            // appInstanceId is reset to "instance" before every track, so each result shows only
            // that call's effect.
            TaskRunnable(14, rt.frontend, id).run()
            rt.preferences.appInstanceId.get()
        }
        assertEquals("instance", track("a"))
        // Tracking an id different from the previous one clears appInstanceId.
        assertNull(track("b"))
        assertEquals("b", rt.identity.trackedId)
    }

    @Test fun sendsCurrentScreen() {
        fun send(s: ScreenInfo?) = worker { TaskRunnable(client, s).run() }
        send(ScreenInfo(5L, "Home", "Main"))
        // Before connect, the send fails and is logged.
        assertTrue(logged("Failed to send current screen to service"))
        worker { client.connect() }
        send(ScreenInfo(5L, "Home", "Main")); send(null)
        val service = client.service
        // Each send arrives as its three values followed by "app.tasks"; a null screen arrives as
        // 0 and two nulls.
        assertEquals(listOf(listOf(5L, "Home", "Main", "app.tasks"), listOf(0L, null, null, "app.tasks")), service.received)
        assertTrue(client.lastCallTime > 0)
        service.dead = true
        send(ScreenInfo(6L, "Next", "Next"))
        assertEquals(2, service.received.size)
        // This message differs from the earlier one by "the", so the assertion pins the
        // dead-service path.
        assertTrue(logged("Failed to send current screen to the service"))
    }

    @Test fun reportsDisconnection() {
        // The client connects first so the disconnect has a service to drop.
        worker { client.connect(); TaskRunnable(ServiceConnector(client), ComponentName("app.tasks", "Svc")).run() }
        assertNull(client.service)
        assertTrue(logged("Disconnected from device MeasurementService"))
    }

    @Test fun retriesOrReconnects() {
        val conn = ServiceConnector(client)
        worker { TaskRunnable(conn, ConnectionOutcome(8)).run() }
        assertNotNull(client.service)
        // Two 7777 outcomes drop the service, and each one schedules a reconnect.
        worker { repeat(2) { TaskRunnable(conn, ConnectionOutcome(7777)).run() } }
        assertNull(client.service)
        val executor = client.reconnectExecutor as ScheduledThreadPoolExecutor
        assertEquals(2, executor.queue.size) // one executor for both retries
        val retry = executor.queue.first() as RunnableScheduledFuture<*>
        // Each retry waits over fifty seconds, so none fires on its own during the test.
        assertTrue(retry.getDelay(TimeUnit.SECONDS) > 50)
        retry.run()
        worker {}
        assertNotNull(client.service)
        executor.shutdownNow()
    }

    @Test fun runsQueuedTask() {
        val uploader = Uploader(rt)
        var ran = 0
        // The queued Runnable runs exactly once on the worker.
        worker { TaskRunnable(ServiceHolder(MeasurementJobService()), uploader, Runnable { ran++ }).run() }
        assertEquals(1, ran)
        assertNull(uploader.pendingTasks)
    }

    @Test fun finishesJob() {
        val service = Robolectric.setupService(MeasurementJobService::class.java)
        // Started with null params; idling the main looper lets the job's posted work finish.
        service.onStartJob(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service).isJobFinished)
    }
}
