/*
 * Runs a short demo: one single-thread executor runs a permit-guarded task and three dispatcher
 * tasks, while a second single-thread executor serves as the connection's serial lane. The program
 * then waits up to five seconds on each and prints the free permit count.
 */
package app.example

import app.tasks.PermitRunner
import app.tasks.TaskDispatcher
import app.tasks.TaskRunnable
import binding.Connection
import counting.PendingCount
import executors.SerialExecutor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

// Hands a few tasks to executors the way the app does, then prints what they did.
fun main() {
    val tasks = Executors.newSingleThreadExecutor()
    val serial = Executors.newSingleThreadExecutor()
    val runner = PermitRunner(1)
    // The only permit is taken before the task is queued, so the printed count reads 0 unless
    // running the task gives it back.
    runner.permits.acquire()
    // Expects two completions, one for each dispatch below that uses this count.
    val count = PendingCount(2) { println("Both completions counted, listener called") }
    val connection = Connection(SerialExecutor(serial))
    connection.pending.add(Runnable { println("Pending action ran on the connection's serial executor") })

    tasks.execute(TaskRunnable(1, runner, Runnable { println("Task ran under a permit") }))
    tasks.execute(TaskDispatcher(connection, 11))
    tasks.execute(TaskDispatcher(count, 2))
    tasks.execute(TaskDispatcher(count, 2))
    tasks.shutdown()
    tasks.awaitTermination(5, TimeUnit.SECONDS)
    // tasks is drained before serial shuts down, so anything those tasks submit to serial is still
    // accepted and not rejected.
    serial.shutdown()
    serial.awaitTermination(5, TimeUnit.SECONDS)
    println("Permits available again: " + runner.permits.availablePermits())
}
