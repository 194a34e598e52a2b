package app.tasks

import android.support.v4.media.session.DelayedTask
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

// The single thread the local store's tasks run on, one after another.
class WorkQueue {
    @Volatile
    private var thread: Thread? = null
    /**
     * One thread, so enqueued and scheduled tasks never overlap.
     */
    private val service = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "WorkQueue").also { it.isDaemon = true; thread = it }
    }

    /**
     * Same executor as schedule and enqueue, so work through it is ordered with them.
     */
    val executor: Executor = service

    /**
     * Identity compare with the factory's thread; fails before any task has started.
     */
    fun checkOnQueueThread() = check(Thread.currentThread() === thread) { "Not on the WorkQueue thread" }

    // Called on the queue, so the future cannot fire before scheduledFuture is set.
    @Suppress("UNUSED_PARAMETER")
    fun schedule(kind: TimerKind, delayMs: Long, task: Runnable): DelayedTask {
        val handle = DelayedTask(task, this)
        // A zero or negative delay runs as soon as the queue is free.
        handle.scheduledFuture = service.schedule(TaskDispatcher(handle, 1), delayMs, TimeUnit.MILLISECONDS)
        return handle
    }

    // A throwing op fails the Task; call() wraps an Error in a RuntimeException.
    @Suppress("DEPRECATION")
    fun <T> enqueue(op: Callable<T>): Task<T> = Tasks.call(service, op)
}
