/*
 * Robolectric tests of measurement start-up and the tasks that follow it. They check results
 * through the measurement SharedPreferences, FA-tagged logs, pending jobs and runtime fields. Each
 * test builds a fresh MeasurementRuntime over the same application and starts it on its worker
 * with an app id override. Failures come back from work as returned values rather than thrown
 * exceptions.
 */
package analytics

import android.app.job.JobScheduler
import android.os.Bundle
import android.os.Looper
import app.measurement.jobs.TaskRunnable
import callbacks.MeasurementCallback
import com.google.android.gms.internal.measurement.zzdd
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import futures.PendingResult
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import v4.InitConfig

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("com.google.android.gms.measurement.prefs", 0)
    /**
     * The override defaults to 1:a; passing null starts the runtime without an app id.
     */
    private fun runtime(id: String? = "1:a") = MeasurementRuntime(app).apply { appIdOverride = id }
    /**
     * Tests edit this package info to change permissions and manifest metadata before start reads
     * them.
     */
    private fun pkg() = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
    private fun logs() = ShadowLog.getLogsForTag("FA").map { it.msg }
    /**
     * Pairs the stored DMA consent's source with its AD_USER_DATA status.
     */
    private fun dma() = DmaConsent.parse(prefs.getString("dma_consent_settings", null)).let { listOf(it.source, it.statuses[ConsentType.AD_USER_DATA]) }

    // Runs block on the worker and returns what it threw.
    private fun MeasurementRuntime.work(block: () -> Unit): Throwable? {
        var error: Throwable? = null
        val done = CountDownLatch(1)
        // Catching Throwable also returns assertion errors raised inside a block, and countDown
        // runs either way.
        scheduler.post { try { block() } catch (e: Throwable) { error = e }; done.countDown() }
        done.await(10, TimeUnit.SECONDS)
        return error
    }
    private fun MeasurementRuntime.start(params: zzdd? = null) = work { TaskRunnable(this, InitConfig(params, 1L)).run() }

    @Test fun startupStoresFirstOpen() {
        val rt = runtime()
        assertNull(rt.start())
        assertTrue(prefs.getBoolean("has_been_opened", false))
        assertEquals(rt.startTime, prefs.getLong("first_open_time", 0))
        assertEquals("1:a", prefs.getString("gmp_app_id", null))
        assertEquals(rt.componentCount, rt.initializedComponents.get())
        assertTrue(rt.preferences.started.get())
        assertEquals(1, app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.size)
        // A second start on the same runtime is refused. work returns the exception so its message
        // can be compared.
        assertEquals("Can't initialize twice", rt.start()!!.message)
    }

    @Test fun changedAppIdWipesPreferences() {
        // A stored id that differs from 1:a triggers the wipe; x stands for any other key.
        prefs.edit().putString("gmp_app_id", "old").putBoolean("measurement_enabled", false).putString("x", "y").commit()
        runtime().start()
        assertFalse(prefs.contains("x"))
        // measurement_enabled survives the wipe: read with default true, it is still false.
        assertFalse(prefs.getBoolean("measurement_enabled", true))
        assertEquals("1:a", prefs.getString("gmp_app_id", null))
    }

    @Test fun missingPermissionsStopUploading() {
        pkg().requestedPermissions = null
        runtime().start()
        assertTrue(logs().containsAll(listOf("App is missing INTERNET permission", "App is missing ACCESS_NETWORK_STATE permission",
            "Uploading is not possible. App measurement disabled")))
    }

    @Test fun manifestAndDmaConsentDefaults() {
        assertTrue(ConsentSettings.canOverride(-10, 100))
        assertFalse(ConsentSettings.canOverride(30, -10))
        pkg().applicationInfo!!.metaData = Bundle().apply {
            putBoolean("google_analytics_default_allow_analytics_storage", false)
            putBoolean("google_analytics_default_allow_ad_user_data", true)
        }
        val rt = runtime().apply { start() }
        assertEquals(-10, prefs.getInt("consent_source", 0))
        assertFalse(rt.preferences.consentSettings.isGranted(ConsentType.ANALYTICS_STORAGE))
        assertEquals(listOf(-10, ConsentStatus.GRANTED), dma())
        // No manifest defaults: with an app id a source-30 DMA consent is reset,
        pkg().applicationInfo!!.metaData = null
        // clear() runs first, so only the seeded DMA consent carries over from the first case.
        prefs.edit().clear().putString("dma_consent_settings", DmaConsent(true, 30, null, null).serialized).commit()
        runtime().start()
        assertEquals(listOf(-10, ConsentStatus.UNINITIALIZED), dma())
        // without one the init parameters' consent applies as source 30.
        prefs.edit().clear().commit()
        runtime(null).start(zzdd(0, Bundle().apply { putString("ad_user_data", "denied") }))
        assertEquals(listOf(30, ConsentStatus.DENIED), dma())
    }

    @Test fun delayedTaskRunsOnce() {
        val rt = runtime().apply { start() }
        val fe = rt.frontend
        val task = FrontendTask(fe, rt, 0)
        fe.pendingTriggerUris.add(TriggerUri(1, 5, "a"))
        // The task is scheduled 100 ms out with one trigger pending.
        task.schedule(100)
        // Advancing the main looper by those 100 ms fires the task.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        // Two empty work calls let the work the task queued on the worker finish.
        repeat(2) { rt.work {} }
        assertEquals(0L, task.scheduledAt)
        assertEquals(5L, rt.preferences.triggerUriTimestamps[1])
        fe.pendingTriggerUris.add(TriggerUri(1, 9, "b"))
        // Running the task directly now leaves the new trigger pending.
        rt.work { TaskRunnable(task, fe).run() }
        assertEquals(1, fe.pendingTriggerUris.size)
    }

    @Test fun eventInterceptorIsNotReplaced() {
        val service = Robolectric.buildService(AppMeasurementDynamiteService::class.java).create().get()
        val rt = service.runtime.apply { start() }
        val fe = rt.frontend
        val interceptor = MeasurementCallback(fe, null)
        repeat(2) { assertNull(rt.work { TaskRunnable(service, interceptor).run() }) }
        // A different interceptor is refused, and the first one stays in place.
        assertEquals("EventInterceptor already set.", rt.work { TaskRunnable(service, MeasurementCallback(fe, null)).run() }!!.message)
        assertSame(interceptor, fe.eventInterceptor)
    }

    @Test fun newerTriggerUrisAreQueued() {
        val rt = runtime().apply { start() }
        val fe = rt.frontend
        // Seeds key 1 at timestamp 10 so that URIs for key 1 are compared against it.
        prefs.edit().putLong("trigger_uri_timestamp:1", 10).commit()
        val uris = listOf(TriggerUri(1, 5, "a"), TriggerUri(1, 20, "b"), TriggerUri(2, 1, "c"))
        assertNull(rt.work {
            // After this work one registration is in flight, and only the key-2 URI stays pending.
            TaskRunnable(13, fe, uris).run()
            assertTrue(fe.registeringTrigger)
            assertEquals(listOf(uris[2]), fe.pendingTriggerUris)
            // Raising backoff to 8 makes its later reset to 1 visible.
            fe.triggerBackoff = 8
        })
        repeat(3) { rt.work {} }
        assertEquals(1, fe.triggerBackoff)
        assertTrue(fe.pendingTriggerUris.isEmpty())
        // Key 1 ends at 20 rather than 5, and key 2 ends at 1.
        assertEquals(listOf(20L, 1L), rt.preferences.triggerUriTimestamps.let { listOf(it[1], it[2]) })
    }

    @Test fun failedTriggerIsRequeued() {
        val rt = runtime().apply { start() }
        val fe = rt.frontend
        val trigger = TriggerUri(1, 5, "a")
        // Set first so the test can see the failure clear it.
        fe.registeringTrigger = true
        // The result is failed before the callback task runs, so the failure path is taken at
        // once.
        rt.work { TaskRunnable(20, PendingResult<String>().apply { completeExceptionally(IllegalStateException("boom")) }, MeasurementCallback(fe, trigger)).run() }
        assertTrue(logs().contains("registerTrigger failed: java.lang.IllegalStateException: boom"))
        assertFalse(fe.registeringTrigger)
        assertEquals(2, fe.triggerBackoff)
        assertEquals(listOf(trigger), fe.pendingTriggerUris)
    }
}
