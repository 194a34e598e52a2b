/*
 * Packs many small jobs into one Runnable: the integer kind picks a branch in run(), and target
 * and argument are cast to the types that branch expects, so each kind must be paired with
 * matching objects or the cast throws ClassCastException. Many branches run a call and pass its
 * outcome to a TaskCompletionSource, a CallbackFuture or a ResultCallback, turning exceptions into
 * failures. Others hand a payload to a handler, release a permit after work, or fold a playback
 * info update into a player. The Firestore branches block the running thread in Tasks.await until
 * the Firestore task ends, then report to the callback.
 */
package app.tasks

import activity.CallbackObserver
import activity.HostCallback

import analytics.DecoderCountersEvent

import android.app.job.JobParameters
import android.content.Intent
import android.os.Process
import android.os.StrictMode
import android.view.ViewGroup

import appcore.NamedApp

import batching.BatchProcessor

import callbacks.IntCallback

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks

import components.LazySet
import components.OptionalProvider

import concurrent.CallbackFuture
import concurrent.ThreadConfig

import events.Event
import events.EventHandler

import firestoreclient.ClientOperation
import firestoreclient.QueuedClient

import firestoreplugin.FirestorePlugin
import firestoreplugin.PigeonFirebaseApp

import fragments.ObserverHost
import fragments.TransitionEffect

import inject.ValueProvider

import intents.IntentHandler

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService

import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

import loaders.ValueLoader

import media.FutureHolder
import media.VideoSize

import operations.PendingOperation

import player.DecoderCounters
import player.PlaybackInfoUpdate
import player.PlayerImpl
import player.PlaylistTimeline
import player.VideoSizeEvent

import plugincore.EventPlugin
import plugincore.ResultCallback

import source.MediaPeriodId

import support.PluginSupport

import util.Assertions
import util.IntProvider

import video.VideoEventDispatcher

/**
 * The three fields are fixed at construction and read only in run() and its private helpers; any
 * kind outside 0 to 28 falls through to the player update branch.
 */
class TaskRunnable(val kind: Int, val target: Any?, val argument: Any?) : Runnable {

    /**
     * Takes the same values in reverse order plus a flag that is ignored, and forwards them to the
     * primary constructor as kind, target, argument.
     */
    constructor(
        argument: Any?,
        target: Any?,
        kind: Int,
        unused: Boolean
    ) : this(kind, target, argument)

    override fun run() {
        // Each branch ends with return, so exactly one branch runs per call.
        when (kind) {
            0 -> {
                val completionSource = target as TaskCompletionSource<Any?>
                val callable = argument as Callable<*>
                try {
                    // The callable's return value, null included, becomes the task's result.
                    completionSource.setResult(callable.call())
                } catch (e: Exception) {
                    completionSource.setException(e)
                    // After failing the task, the exception is also rethrown wrapped, so the
                    // thread running this Runnable sees the failure as well.
                    throw RuntimeException(e)
                }
                return
            }
            1 -> {
                val owner = target as PermitRunner
                val payload = argument as Runnable
                // The permit is released when payload.run() ends, whether it returns or throws.
                try {
                    payload.run()
                } finally {
                    owner.permits.release()
                }
                return
            }
            2 -> {
                val owner = target as TimedRunner
                val payload = argument as Runnable
                // The wall-clock time in milliseconds is stored before the payload runs, so
                // lastRunTime marks the start of the run and is set even if the payload throws.
                owner.lastRunTime = Date().time
                payload.run()
                return
            }
            3 -> {
                val owner = target as LimitedRunner
                val payload = argument as Runnable
                try {
                    payload.run()
                } finally {
                    // Same release in finally as kind 1, but on the LimitedRunner's permits.
                    owner.permits.release()
                }
                return
            }
            4 -> {
                val owner = target as VideoEventDispatcher
                val payload = argument as VideoSize
                // The video size is wrapped in an event and sent to the player's listeners under
                // event id 25.
                owner.eventListener.player.listeners.sendEvent(25, VideoSizeEvent(payload))
                return
            }
            5 -> {
                val owner = target as VideoEventDispatcher
                val counters = argument as DecoderCounters
                // acquire and release the counters' lock before reporting them
                synchronized(counters) {}
                // The event time is built for the media period that is currently playing, so the
                // counters are reported against that period.
                owner.eventListener.player.analyticsCollector.let { collector ->
                    val eventTime = collector.generateEventTime(
                        collector.mediaPeriodQueueTracker.playingMediaPeriod as MediaPeriodId
                    )
                    collector.sendEvent(
                        eventTime,
                        1020,
                        DecoderCountersEvent(eventTime, counters, 0)
                    )
                }
                return
            }
            6 -> {
                val completionSource = target as TaskCompletionSource<Any?>
                val owner = argument as EventPlugin
                try {
                    // Cleanup runs first and the shared static listener cache is cleared after it;
                    // if cleanUp throws, the cache is left as is and the task fails.
                    owner.cleanUp()
                    EventPlugin.listenerCache.clear()
                    completionSource.setResult(null)
                } catch (e: Exception) {
                    completionSource.setException(e)
                }
                return
            }
            7 -> {
                val appName = argument as String
                val completionSource = target as TaskCompletionSource<Any?>
                try {
                    // A failure to look up the named app reaches the outer catch and fails the
                    // task, while an IllegalStateException from delete() alone does not.
                    val app = NamedApp.getInstance(appName)
                    try {
                        app.delete()
                    } catch (e: IllegalStateException) {
                        // ignored: the task still completes successfully
                    }
                    completionSource.setResult(null)
                } catch (e: Exception) {
                    completionSource.setException(e)
                }
                return
            }
            8 -> {
                val payload = argument as PendingOperation
                val completionSource = target as TaskCompletionSource<Any?>
                try {
                    payload.execute()
                    completionSource.setResult(null)
                } catch (e: Exception) {
                    completionSource.setException(e)
                }
                return
            }
            9 -> {
                // The whole list is handed over in one call, not item by item.
                val payload = argument as ArrayList<*>
                (target as BatchProcessor).process(payload)
                return
            }
            10 -> {
                val owner = target as PigeonFirebaseApp
                val callback = argument as ResultCallback
                try {
                    // Blocks until disableNetwork() finishes; if that task fails, Tasks.await
                    // throws and the error goes to the callback instead of success.
                    Tasks.await(FirestorePlugin.getFirestore(owner).disableNetwork())
                    callback.success(null)
                } catch (e: Exception) {
                    PluginSupport.handleError(callback, e)
                }
                return
            }
            11 -> {
                val owner = target as PigeonFirebaseApp
                val callback = argument as ResultCallback
                try {
                    val clientProvider = FirestorePlugin.getFirestore(owner).clientProvider
                    // Configuration, the terminated check and enqueueing happen under the
                    // provider's lock, so they run as one step for any code that also locks the
                    // provider; the enqueue result is the task awaited below.
                    val task = synchronized(clientProvider) {
                        clientProvider.ensureConfigured()
                        val client = clientProvider.client as QueuedClient
                        client.verifyNotTerminated()
                        // Kind 11 and clearPersistence differ only in this operation code, 2 here
                        // and 1 there.
                        val operation = ClientOperation(client, 2)
                        client.asyncQueue.enqueue(operation)
                    }
                    Tasks.await(task)
                    callback.success(null)
                } catch (e: Exception) {
                    PluginSupport.handleError(callback, e)
                }
                return
            }
            12 -> {
                // Here target carries a Boolean, not an owner object: true sets log level 1, false
                // sets 2.
                val debug = target as Boolean
                val callback = argument as ResultCallback
                try {
                    if (debug) {
                        PluginSupport.logLevel = 1
                    } else {
                        PluginSupport.logLevel = 2
                    }
                    callback.success(null)
                } catch (e: Exception) {
                    PluginSupport.handleError(callback, e)
                }
                return
            }
            13 -> {
                val owner = argument as FirestorePlugin
                val completionSource = target as TaskCompletionSource<Any?>
                try {
                    val map = FirestorePlugin.firestoreInstanceCache
                    // The cache stays locked while every instance terminates; the inner block
                    // locks the object read again from the same property, and Java monitors are
                    // re-entrant, so a thread already holding the lock is not blocked.
                    synchronized(map) {
                        // iterate over a copy, entries are removed inside the loop
                        for (entry in ArrayList(map.entries)) {
                            val firestore = entry.key
                            // Instances are terminated one after another; if one fails, the loop
                            // stops, later instances stay in the cache, listeners are not removed
                            // and the task fails.
                            Tasks.await(firestore.terminate())
                            val cache = FirestorePlugin.firestoreInstanceCache
                            synchronized(cache) {
                                // Removal happens only when the instance still maps to a non-null
                                // value.
                                if (cache.get(firestore) != null) {
                                    cache.remove(firestore)
                                }
                            }
                        }
                    }
                    owner.removeEventListeners()
                    completionSource.setResult(null)
                } catch (e: Exception) {
                    completionSource.setException(e)
                }
                return
            }
            14 -> {
                // Kinds 14 and 16 move their work into private helpers that follow the same await
                // then callback pattern.
                clearPersistence()
                return
            }
            15 -> {
                val owner = target as PigeonFirebaseApp
                val callback = argument as ResultCallback
                try {
                    Tasks.await(FirestorePlugin.getFirestore(owner).enableNetwork())
                    callback.success(null)
                } catch (e: Exception) {
                    PluginSupport.handleError(callback, e)
                }
                return
            }
            16 -> {
                terminateFirestore()
                return
            }
            17 -> {
                val payload = argument as Intent
                (target as IntentHandler).handle(payload)
                return
            }
            18 -> {
                val completionSource = target as TaskCompletionSource<Any?>
                val payload = argument as ValueLoader
                try {
                    completionSource.setResult(payload.load())
                } catch (e: Exception) {
                    completionSource.setException(e)
                }
                return
            }
            19 -> {
                // The intent and the latch are passed unchanged to the background executor's Dart
                // callback runner.
                FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.executeDartCallbackInBackgroundIsolate(
                    target as Intent,
                    argument as CountDownLatch
                )
                return
            }
            20 -> {
                val container = target as ViewGroup
                val payload = argument as TransitionEffect
                // Ends the transition of the effect's view, then completes the effect.
                container.endViewTransition(payload.view)
                val effectInfo = payload.effectInfo
                effectInfo.complete()
                return
            }
            21 -> {
                val service = target as JobInfoSchedulerService
                val params = argument as JobParameters
                // Passing false to jobFinished tells JobScheduler the job needs no reschedule.
                service.jobFinished(params, false)
                return
            }
            22 -> {
                val owner = target as ObserverHost
                val callback = argument as HostCallback
                // A new observer wrapping both the callback and the host is added to the host's
                // registry.
                owner.registry.register(CallbackObserver(callback, owner))
                return
            }
            23 -> {
                provide()
                return
            }
            24 -> {
                enqueue()
                return
            }
            25 -> {
                // The target is a map entry; only its key is used as the handler, and the value is
                // ignored.
                val handler = (target as Map.Entry<*, *>).key as EventHandler
                handler.handle(argument as Event)
                return
            }
            26 -> {
                val value = (target as IntProvider).provide()
                (argument as IntCallback).onValue(value)
                return
            }
            27 -> {
                val config = target as ThreadConfig
                // Priority and the optional StrictMode policy apply to the current thread before
                // the payload runs, and they stay in effect on that thread after it returns.
                Process.setThreadPriority(config.threadPriority)
                val policy = config.threadPolicy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                (argument as Runnable).run()
                return
            }
            28 -> {
                val callable = argument as Callable<*>
                val future = (target as FutureHolder).future as CallbackFuture
                try {
                    // The future gets the callable's value, or its exception if the call throws.
                    future.set(callable.call())
                } catch (e: Exception) {
                    future.setException(e)
                }
                return
            }
            else -> {
                val owner = target as PlayerImpl
                val param = argument as PlaybackInfoUpdate
                // Each update acknowledges a number of pending operations; for example, 3 pending
                // minus 2 acknowledged leaves 1, and the update below is skipped.
                owner.pendingOperationAcks = owner.pendingOperationAcks - param.operationAcks
                val pendingAcks = owner.pendingOperationAcks
                var positionDiscontinuity = false
                // This default is what gets reported when no position discontinuity is found.
                var discontinuityPositionUs = -9223372036854775807L
                // The discontinuity flag and reason are saved even while acknowledgements are
                // pending, so a later update that brings the count to zero still reports them.
                if (param.positionDiscontinuity) {
                    owner.pendingDiscontinuityReason = param.discontinuityReason
                    owner.pendingDiscontinuity = true
                }
                // the update is applied only once every pending operation is acknowledged
                if (pendingAcks == 0) {
                    val playbackInfo = param.playbackInfo
                    val timeline = playbackInfo.timeline
                    // When the timeline goes from non-empty to empty, the masking window index is
                    // reset to -1 and its position to 0.
                    if (!owner.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        owner.maskingWindowIndex = -1
                        owner.maskingWindowPositionMs = 0L
                    }
                    if (!timeline.isEmpty()) {
                        val asList = Arrays.asList(*(timeline as PlaylistTimeline).timelines)
                        // checkState throws unless there is one child timeline per media source
                        // snapshot; each snapshot then gets the child at its own index.
                        Assertions.checkState(asList.size == owner.mediaSourceHolderSnapshots.size)
                        for (index in asList.indices) {
                            owner.mediaSourceHolderSnapshots[index].timeline = asList[index]
                        }
                    }
                    if (owner.pendingDiscontinuity) {
                        val periodId = playbackInfo.periodId
                        val startPositionUs = playbackInfo.discontinuityStartPositionUs
                        // No discontinuity is reported when the period is the same and the start
                        // position equals the current one; for example, the same period with start
                        // 5000000 and current 5000000 gives false.
                        if (periodId == owner.playbackInfo.periodId && startPositionUs == owner.playbackInfo.positionUs) {
                            positionDiscontinuity = false
                        } else {
                            positionDiscontinuity = true
                        }
                        if (positionDiscontinuity) {
                            // For an empty timeline or an ad period, the start position is used as
                            // is; otherwise the period's offset in its window is added, so a start
                            // of 2000000 with an offset of 500000 gives 2500000.
                            if (timeline.isEmpty() || periodId.isAd()) {
                                discontinuityPositionUs = startPositionUs
                            } else {
                                discontinuityPositionUs = startPositionUs
                                val periodUid = periodId.periodUid
                                val period = owner.period
                                // The lookup fills the player's reused period object, which is
                                // read on the next line.
                                timeline.getPeriodByUid(periodUid, period)
                                discontinuityPositionUs += period.positionInWindowUs
                            }
                        }
                    }
                    // The pending flag is cleared before the update, so it is reported once; the
                    // reason is kept and passed along.
                    owner.pendingDiscontinuity = false
                    owner.updatePlaybackInfo(
                        playbackInfo,
                        1,
                        positionDiscontinuity,
                        owner.pendingDiscontinuityReason,
                        discontinuityPositionUs,
                        -1,
                        false
                    )
                }
                return
            }
        }
    }

    /**
     * Same flow as kind 11, but it enqueues operation code 1.
     */
    private fun clearPersistence() {
        val owner = target as PigeonFirebaseApp
        val callback = argument as ResultCallback
        try {
            val clientProvider = FirestorePlugin.getFirestore(owner).clientProvider
            val task = synchronized(clientProvider) {
                clientProvider.ensureConfigured()
                val client = clientProvider.client as QueuedClient
                client.verifyNotTerminated()
                val operation = ClientOperation(client, 1)
                client.asyncQueue.enqueue(operation)
            }
            Tasks.await(task)
            callback.success(null)
        } catch (e: Exception) {
            PluginSupport.handleError(callback, e)
        }
    }

    /**
     * Ends one Firestore instance, waits for it, then drops it from the shared cache before
     * reporting success.
     */
    private fun terminateFirestore() {
        val owner = target as PigeonFirebaseApp
        val callback = argument as ResultCallback
        try {
            val firestore = FirestorePlugin.getFirestore(owner)
            Tasks.await(firestore.terminate())
            val cache = FirestorePlugin.firestoreInstanceCache
            synchronized(cache) {
                if (cache.get(firestore) != null) {
                    cache.remove(firestore)
                }
            }
            callback.success(null)
        } catch (e: Exception) {
            PluginSupport.handleError(callback, e)
        }
    }

    /**
     * The delegate may be set only once: a second call finds it no longer NOT_PROVIDED and throws
     * before any state changes.
     */
    private fun provide() {
        val owner = target as OptionalProvider
        val result = argument as ValueProvider
        if (owner.delegate !== OptionalProvider.NOT_PROVIDED) {
            throw IllegalStateException("provide() can be called only once.")
        }
        // The handler is taken and cleared under the lock together with setting the delegate, then
        // called outside the lock with the new value.
        val listener = synchronized(owner) {
            val handler = owner.handler
            owner.handler = null
            owner.delegate = result
            handler
        }
        listener.handle(result)
    }

    /**
     * Once values exist, the provider is resolved right away under the lock; before that, only the
     * provider is stored, to be resolved later.
     */
    private fun enqueue() {
        val owner = target as LazySet
        val provider = argument as ValueProvider
        synchronized(owner) {
            if (owner.values != null) {
                owner.values!!.add(provider.get())
            } else {
                owner.providers.add(provider)
            }
        }
    }
}
