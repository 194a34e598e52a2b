package app.tasks

import actions.ActionTask
import analytics.EventCollector
import analytics.Invocation
import analytics.ListenerCall
import android.app.NotificationManager
import android.content.Context
import android.support.v4.media.session.DelayedTask
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import auth.Account
import binding.Connection
import callbacks.Dispatcher
import callbacks.PendingAction
import checks.Assertions
import codec.CodecCallbacks
import com.google.android.gms.tasks.Task
import com.ryanheise.audioservice.AudioService
import common.CallbackTask
import common.PrefsQueue
import controls.Controller
import counting.PendingCount
import events.PendingEvent
import firebase.DocumentsView
import firebase.GcScheduler
import firebase.ServiceRequest
import firebase.UpdateFunction
import handlers.CompletionHandler
import idle.IdleMarker
import loading.LoaderTask
import local.Backfiller
import local.GarbageCollector
import local.RowCallback
import logging.Logger
import migrations.MigrationStep
import monitor.SessionMonitor
import monitor.SessionState
import net.OnlineTracker
import net.Stream
import net.StreamPhase
import net.StreamTask
import operations.Operation
import operations.OperationRunner
import pending.PendingWork
import remote.RemoteConnection
import render.Renderer
import scheduling.BackfillScheduler
import store.QueueWorker
import txn.PendingTransaction
import workers.Poller
import workers.Refresher
import workers.Watchdog

/**
 * Runs one of many unrelated jobs, chosen by taskId in run(); the payload is cast to the type that
 * job expects, so a payload of the wrong type fails with ClassCastException when run() is called,
 * not when the object is built.
 */
class TaskDispatcher(payload: Any?, @JvmField val taskId: Int) : Runnable {

    @JvmField
    val payload: Any? = payload

    // The operation is not kept; the runner is invoked without it.
    constructor(runner: OperationRunner, operation: Operation) : this(runner, 7)

    /**
     * Each branch runs once per call; only the ids 23 and 24 schedule a new instance of
     * themselves, and any id not listed falls through to the OnlineTracker branch at the end.
     */
    override fun run() {
        when (taskId) {
            0 -> {
                val throwable = payload as Throwable
                // An OutOfMemoryError stays an OutOfMemoryError, with the original set as its
                // cause; every other throwable is wrapped in a RuntimeException, so this branch
                // always throws.
                if (throwable is OutOfMemoryError) {
                    val error = OutOfMemoryError("Firestore (25.1.4) ran out of memory. Check your queries to make sure they are not loading an excessive amount of data.")
                    error.initCause(throwable)
                    throw error
                }
                throw RuntimeException("Internal error in Cloud Firestore (25.1.4).", throwable)
            }
            1 -> {
                val delayedTask = payload as DelayedTask
                // The queue-thread check comes first, so a call from another thread fails before
                // any state changes; the task runs only while scheduledFuture is non-null, and
                // markDone() is called before the task body runs.
                delayedTask.queue.checkOnQueueThread()
                if (delayedTask.scheduledFuture != null) {
                    delayedTask.markDone()
                    delayedTask.task.run()
                }
            }
            2 -> {
                val pendingCount = payload as PendingCount
                // Counts down by one; for example remaining 1 becomes 0 and calls onFinished(),
                // while remaining 0 becomes -1 and throws with the message "-1" instead of
                // finishing again.
                val remaining = pendingCount.remaining - 1
                pendingCount.remaining = remaining
                if (remaining <= 0) {
                    if (remaining < 0) {
                        throw IllegalStateException(pendingCount.remaining.toString())
                    }
                    pendingCount.listener.onFinished()
                }
            }
            3 -> {
                val event = payload as PendingEvent
                event.complete(null)
            }
            4 -> {
                val queue = payload as PrefsQueue
                // Holding the lock on items keeps the list from changing mid-join for code that
                // locks the same list; each item is followed by the separator, so items a, b with
                // "," store "a,b,", and commit() writes before the lock is released.
                synchronized(queue.items) {
                    val editor = queue.preferences.edit()
                    val key = queue.key
                    val builder = StringBuilder()
                    for (item in queue.items) {
                        builder.append(item)
                        builder.append(queue.separator)
                    }
                    editor.putString(key, builder.toString()).commit()
                }
            }
            5 -> {
                val request = payload as ServiceRequest
                Log.w("FirebaseMessaging",
                        "Service took too long to process intent: " + request.intent.action + " finishing.")
                // trySetResult completes the result with null after the warning is logged.
                request.result.trySetResult(null)
            }
            6 -> {
                val toast = (payload as Controller).content
                toast?.show()
            }
            7 -> {
                val runner = payload as OperationRunner
                runner.execute(null)
            }
            8 -> {
                val watchdog = payload as Watchdog
                val controller = watchdog.controller
                if (controller != null) {
                    val flags = controller.state
                    // Stops the controller only if its state is neither finished nor cancelled;
                    // pending is cleared in every case, even when there is no controller.
                    if (!flags.finished && !flags.cancelled) {
                        controller.stop()
                    }
                }
                watchdog.pending = null
            }
            9 -> {
                val refresher = payload as Refresher
                refresher.refresh()
            }
            10 -> {
                val pipeline = (payload as Poller).pipeline
                // The pipeline's work is queued on its dispatcher as a new CallbackTask instead of
                // being run on this thread.
                pipeline.dispatcher.dispatch(CallbackTask(pipeline, 27))
            }
            11 -> {
                val connection = payload as Connection
                val task = ActionTask(connection, 20)
                connection.executor.submit(task)
            }
            12 -> {
                val owner = payload as ProcessLifecycleOwner
                val resumed = owner.resumedCounter
                val registry = owner.registry
                // pauseSent is set before ON_PAUSE is sent, and ON_STOP needs both a zero started
                // count and pauseSent; for example resumed 0 and started 0 send ON_PAUSE then
                // ON_STOP in that order, while resumed 1 sends nothing unless a pause was already
                // sent earlier.
                if (resumed == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }
            13 -> {
                val pendingAction = payload as PendingAction
                val action = pendingAction.action
                // The action is cleared only after it runs, so a second run does nothing; if run()
                // throws, the action stays set.
                if (action != null) {
                    action.run()
                    pendingAction.action = null
                }
            }
            14 -> {
                val dispatcher = payload as Dispatcher
                Dispatcher.flush(dispatcher)
            }
            15 -> {
                val plugin = payload as io.flutter.plugin.platform.j_2
                plugin.f(false)
            }
            16 -> {
                val service = payload as AudioService
                // The notification is reposted only after the service has created one.
                if (service.notificationCreated) {
                    (service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(1124, service.buildNotification())
                }
            }
            // Drains entries from the front in order and re-checks blocker before each one, so a
            // task that sets blocker stops the loop; an entry is removed only after its task
            // returns, so a throwing task stays at the head.
            17 -> while (true) {
                val work = payload as PendingWork
                val queued = work.entries
                if (queued.isEmpty() || work.blocker != null) {
                    return
                }
                queued[0].task.run()
                queued.removeAt(0)
            }
            18 -> {
                val collector = payload as EventCollector
                collector.sendEvent(collector.currentEventTime(), 1028, ListenerCall(10))
                // The listeners are released only after the event has been sent.
                collector.listeners.release()
            }
            19 -> {
                val monitor = payload as SessionMonitor
                // Once elapsedMs reaches at least 300000, the current state is marked expired and
                // the counter restarts from 0; below that nothing changes.
                if (monitor.elapsedMs >= 300000L) {
                    (monitor.tracker.current as SessionState).expired = true
                    monitor.elapsedMs = 0L
                }
            }
            20 -> {
                val r = payload as Renderer
                r.invalidate()
            }
            21 -> {
                val worker = payload as QueueWorker
                val remote = worker.remote as RemoteConnection
                // A new transaction is made on the remote datastore for each run; the update
                // function's Task gets a completion listener on the queue's executor, which
                // receives both the worker and that transaction.
                val transaction = PendingTransaction(remote.datastore)
                @Suppress("UNCHECKED_CAST")
                ((worker.function as UpdateFunction).apply(transaction) as Task<Any?>)
                        .addOnCompleteListener((worker.queue as WorkQueue).executor, CompletionHandler(9, worker, transaction))
            }
            22 -> {
                val callbacks = payload as CodecCallbacks
                val lock: Any = callbacks.lock
                // All bookkeeping happens under the lock and is skipped once shutDown is set;
                // pendingFlushes 1 becomes 0 and flushes, while 0 becomes -1 and stores an
                // IllegalStateException in pendingError; the inner synchronized on the same lock
                // re-enters without blocking.
                synchronized(lock) {
                    if (!callbacks.shutDown) {
                        val remaining = --callbacks.pendingFlushes
                        if (remaining <= 0L) {
                            if (remaining < 0L) {
                                val error = IllegalStateException()
                                synchronized(callbacks.lock) {
                                    callbacks.pendingError = error
                                }
                            } else {
                                callbacks.flushNow()
                            }
                        }
                    }
                }
            }
            23 -> {
                val scheduler = payload as BackfillScheduler
                val backfiller = scheduler.backfiller
                // The backfill runs inside a named persistence transaction and the count it
                // returns is logged; then a new instance with id 23 is scheduled after DELAY_MS,
                // and its handle is kept in scheduler.task. If the transaction throws, no new run
                // is scheduled.
                val written = backfiller.persistence.runTransaction("Backfill Indexes", Invocation(backfiller, 12)) as Int
                Logger.log(1, "IndexBackfiller", "Documents written: %s", written)
                scheduler.task = scheduler.queue.schedule(
                        TimerKind.INDEX_BACKFILL, Backfiller.DELAY_MS, TaskDispatcher(scheduler, 23))
            }
            24 -> {
                val gcScheduler = payload as GcScheduler
                val store = gcScheduler.store
                val collector = gcScheduler.collector
                // Collection runs in a transaction before started is set; a new instance with id
                // 24 is then scheduled after INTERVAL_MS, so collection keeps repeating for as
                // long as each run completes.
                store.persistence.runTransaction("Collect garbage", CompletionHandler(12, store, collector))
                gcScheduler.started = true
                gcScheduler.task = gcScheduler.queue.schedule(
                        TimerKind.GARBAGE_COLLECTION, GarbageCollector.INTERVAL_MS, TaskDispatcher(gcScheduler, 24))
            }
            25 -> {
                // A one-element array lets the row callback report back to this method; the
                // overlay rebuild below runs only if that flag has been set.
                val migrationPending = arrayOf(false)
                val database = (payload as MigrationStep).database
                database.query("SELECT migration_name FROM data_migrations").forEachRow(RowCallback(migrationPending, 1))
                if (migrationPending[0]) {
                    val uids = HashSet<String>()
                    // Each distinct uid is read once; use() closes the cursor even if reading
                    // throws.
                    database.query("SELECT DISTINCT uid FROM mutation_queues").openCursor().use { cursor ->
                        while (cursor.moveToNext()) {
                            uids.add(cursor.getString(0))
                        }
                    }
                    for (uid in uids) {
                        val account = Account(uid)
                        val batchQueue = database.batchQueue(account, database.indexStore(account))
                        // A set merges keys that occur in more than one batch, so each document is
                        // loaded once for recalculation.
                        val keys = HashSet<Any?>()
                        for (batch in batchQueue.allBatches()) {
                            keys.addAll(batch.keys())
                        }
                        val overlays = database.overlayCache(account)
                        val indexes = database.indexStore(account)
                        val documents = database.documentCache
                        DocumentsView(documents, batchQueue, overlays, indexes, 21).recalculate(documents.getAll(keys))
                    }
                    // The migration row is deleted after every uid has been handled, including
                    // when there are none, so a later run finds no pending migration.
                    database.execute("DELETE FROM data_migrations WHERE migration_name = ?", "BUILD_OVERLAYS")
                }
            }
            26 -> {
                (payload as LoaderTask).loader.flutterJni.prefetchDefaultFontManager()
            }
            27 -> {
                payload as IdleMarker
            }
            28 -> {
                val stream = (payload as streams.StreamCallback).stream
                // The stream's identity hash is logged in hex so log lines from different stream
                // instances can be told apart.
                Logger.log(1, stream.javaClass.simpleName, "(%x) Stream is open", System.identityHashCode(stream))
                stream.state = StreamPhase.Open
                stream.backoff.reset()
                // A health-check timer is scheduled only if none is set, so opening again does not
                // stack timers.
                if (stream.healthCheck == null) {
                    val check = StreamTask(stream, 1)
                    stream.healthCheck = stream.queue.schedule(
                            TimerKind.HEALTH_CHECK_TIMEOUT, Stream.HEALTH_CHECK_TIMEOUT_MS, check)
                }
            }
            else -> {
                val tracker = payload as OnlineTracker
                // The timer is cleared before the assertion, so it is null even if the assertion
                // fails; the state must be 1 here, and the tracker then moves to state 3 after
                // logging the issue.
                tracker.timer = null
                Assertions.hardAssert("Timer should be canceled if we transitioned to a different state.",
                        tracker.state == 1)
                tracker.logIssue("Backend didn't respond within 10 seconds\n")
                tracker.setState(3)
            }
        }
    }
}
