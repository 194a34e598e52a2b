package net

class StreamTask(val stream: Stream, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // The health-check timer fired: a stream still open counts as healthy.
            1 -> {
                // Cleared first, so the stream no longer refers to the timer that fired.
                stream.healthCheck = null
                if (stream.state == StreamPhase.Open) stream.state = StreamPhase.Healthy
            }
        }
    }
}
