package actions

import binding.Connection

/** Work for a connection; kind 20 runs the connection's next pending action. */
class ActionTask(private val connection: Connection, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // An empty queue does nothing, and any kind other than 20 is ignored.
            20 -> connection.pending.poll()?.run()
        }
    }
}
