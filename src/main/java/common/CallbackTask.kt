/*
 * A Runnable whose kind picks the action; kind 27 polls a Pipeline, other kinds do nothing.
 */
package common

import workers.Pipeline

class CallbackTask(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            27 -> (target as Pipeline).poll()
        }
    }
}
