/*
 * Runs TaskDispatcher jobs on a WorkQueue and checks their effects on a Database and a backend.
 * The jobs cover delayed tasks, transactions, index backfill, garbage collection, an overlay
 * migration, stream opening and an online timeout. Each job goes through onQueue, which enqueues
 * it and waits for the returned task, so a failing job shows up as that task's exception and not
 * as a throw in the test. Work that a job schedules later is only checked through its
 * scheduledFuture.
 */
package app.tasks

import android.database.sqlite.SQLiteException
import android.support.v4.media.session.DelayedTask
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import firebase.GcScheduler
import firebase.UpdateFunction
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit.MILLISECONDS
import local.Backfiller
import local.Database
import local.GarbageCollector
import local.Store
import migrations.MigrationStep
import net.Backend
import net.OnlineTracker
import net.Stream
import net.StreamPhase
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import remote.RemoteConnection
import scheduling.BackfillScheduler
import store.QueueWorker
import streams.StreamCallback

@RunWith(RobolectricTestRunner::class)
class QueueJobsTest {
    private val queue = WorkQueue()
    private val db = Database()

    /**
     * Polls completion every 5 ms; it does not wait for work the operation scheduled for later.
     */
    private fun <T> onQueue(op: () -> T): Task<T> =
            queue.enqueue(Callable(op)).also { while (!it.isComplete) Thread.sleep(5) }

    /**
     * Joins each row's columns with ", ", giving strings such as "u1, a, 2, y".
     */
    private fun rows(sql: String) = db.query(sql).openCursor().use { c ->
        buildList { while (c.moveToNext()) add((0 until c.columnCount).joinToString { c.getString(it) }) }
    }

    /**
     * Seeds one pending migration and three mutations: u1 has batches 1 and 2 on document a, and
     * u2 has batch 3 on b.
     */
    private fun seedMigration() {
        db.execute("INSERT INTO data_migrations VALUES (?)", "BUILD_OVERLAYS")
        db.execute("INSERT INTO mutation_queues VALUES (?), (?)", "u1", "u2")
        db.execute("INSERT INTO mutations VALUES (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)",
                "u1", 1, "a", "x", "u1", 2, "a", "y", "u2", 3, "b", "z")
    }

    /**
     * The update function adds 1 to "n" and returns result, whose success or failure decides
     * whether the write reaches the backend.
     */
    private fun worker(backend: Backend, result: Task<*>) = QueueWorker(RemoteConnection(backend),
            UpdateFunction { t -> t.set("n", t.get("n") as Int + 1); result }, queue)

    @Test fun delayedTaskRunsOnQueueAfterDelay() {
        var runs = 0
        // The callback asserts it runs on the queue thread; runs stays 0 until the 200 ms delay
        // has passed.
        val future = onQueue { queue.schedule(TimerKind.INDEX_BACKFILL, 200) { queue.checkOnQueueThread(); runs++ }.scheduledFuture!! }.result
        assertEquals(0, runs)
        future.get()
        assertEquals(1, runs)
    }

    @Test fun secondRunCancelledAndOffQueue() {
        var runs = 0
        val (handle, future) = onQueue { queue.schedule(TimerKind.INDEX_BACKFILL, 10) { runs++ }.let { it to it.scheduledFuture!! } }.result
        future.get()
        onQueue { TaskDispatcher(handle, 1).run() }
        // Cancelled: c cleared before the delay ends.
        onQueue { queue.schedule(TimerKind.INDEX_BACKFILL, 10) { runs++ }.let { h -> h.scheduledFuture!!.also { h.scheduledFuture = null } } }.result.get()
        assertEquals(1, runs)
        // Running the handle again outside the queue thread throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { TaskDispatcher(handle, 1).run() }
    }

    @Test fun commitsIntoBackend() {
        val backend = Backend().apply { documents["n"] = 1 }
        onQueue { TaskDispatcher(worker(backend, Tasks.forResult(null)), 21).run() }
        // Gives the queue one more pass before the backend is read.
        onQueue {}
        assertEquals(2, backend.documents["n"])
    }

    @Test fun backfillsAndReschedules() {
        db.execute("INSERT INTO remote_documents VALUES (?, ?), (?, ?)", "a", "1", "b", "2")
        val scheduler = BackfillScheduler(Backfiller(db), queue)
        // Id 23 indexes both remote documents, logs a count of 2 and schedules the next run with a
        // positive delay.
        onQueue { TaskDispatcher(scheduler, 23).run() }
        assertEquals(listOf("a", "b"), rows("SELECT doc_key FROM index_entries ORDER BY doc_key"))
        assertEquals("Documents written: 2", ShadowLog.getLogsForTag("IndexBackfiller").last().msg)
        val next = scheduler.task!!.scheduledFuture!!
        assertTrue(!next.isDone && next.getDelay(MILLISECONDS) > 0)
    }

    @Test fun collectsAndReschedules() {
        db.execute("INSERT INTO remote_documents VALUES (?, ?), (?, ?)", "a", "1", "b", "2")
        db.execute("INSERT INTO mutations VALUES (?, ?, ?, ?)", "u1", 1, "a", "3")
        val gc = GcScheduler(Store(db), GarbageCollector(), queue)
        onQueue { TaskDispatcher(gc, 24).run() }
        // Only a, the document a mutation points to, is left after id 24 runs, and a next
        // collection is scheduled.
        assertEquals(listOf("a"), rows("SELECT doc_key FROM remote_documents"))
        assertTrue(gc.started)
        assertFalse(gc.task!!.scheduledFuture!!.isDone)
    }

    @Test fun buildsOverlaysAndDropsMigration() {
        seedMigration()
        onQueue { TaskDispatcher(MigrationStep(db), 25).run() }
        // One overlay is kept per user and document at its largest batch: u1/a takes batch 2 ("y")
        // over batch 1, and u2/b takes batch 3.
        assertEquals(listOf("u1, a, 2, y", "u2, b, 3, z"),
                rows("SELECT uid, doc_key, largest_batch_id, overlay FROM document_overlays ORDER BY uid"))
        assertEquals(listOf<String>(), rows("SELECT * FROM data_migrations"))
    }

    @Test fun opensStream() {
        val stream = Stream(queue).apply { backoff.delayMs = 1000 }
        // Id 28 opens the stream, resets the backoff from 1000 to 0 and schedules a health check.
        onQueue { TaskDispatcher(StreamCallback(stream), 28).run() }
        assertEquals(StreamPhase.Open, stream.state)
        assertEquals(0L, stream.backoff.delayMs)
        assertFalse(stream.healthCheck!!.scheduledFuture!!.isDone)
    }

    @Test fun onlineTimeoutMarksOffline() {
        val tracker = OnlineTracker().apply { state = 1; timer = DelayedTask({}, queue) }
        // From state 1 with a timer, id 99 moves to state 3 and drops the timer.
        onQueue { TaskDispatcher(tracker, 99).run() }.result
        assertEquals(3, tracker.state)
        assertNull(tracker.timer)
    }

    @Test fun failuresCommitNothing() {
        val backend = Backend().apply { documents["n"] = 1 }
        val error = Exception("rejected")
        val worker = worker(backend, Tasks.forException<Any>(error))
        onQueue { TaskDispatcher(worker, 21).run() }
        onQueue {}
        assertEquals(1, backend.documents["n"])
        // A rejected result leaves "n" at 1 and stores the error as the worker's failure.
        assertSame(error, worker.failure)

        seedMigration()
        db.execute("DROP TABLE document_overlays")
        val run = onQueue { TaskDispatcher(MigrationStep(db), 25).run() }
        // With the overlay table gone the migration fails with SQLiteException and its row stays
        // in data_migrations.
        assertTrue(run.exception is SQLiteException)
        assertEquals(listOf("BUILD_OVERLAYS"), rows("SELECT * FROM data_migrations"))
    }

    @Test fun guards() {
        val stream = Stream(queue)
        onQueue { TaskDispatcher(StreamCallback(stream), 28).run() }
        val check = stream.healthCheck
        onQueue { TaskDispatcher(StreamCallback(stream), 28).run() }
        // A second open keeps the existing health check and does not schedule another.
        assertSame(check, stream.healthCheck)

        val tracker = OnlineTracker().apply { state = 2 }
        // From state 2 the job fails with an AssertionError cause and leaves the state unchanged.
        assertTrue(onQueue { TaskDispatcher(tracker, 99).run() }.exception?.cause is AssertionError)
        assertEquals(2, tracker.state)
    }
}
