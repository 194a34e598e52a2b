package controls

import android.widget.Toast
import flow.FlowFlags

class Controller(var content: Toast?) {
    val state = FlowFlags()

    // Hides the content and marks the flow cancelled.
    fun stop() {
        // content may be null; the flow is still marked cancelled.
        content?.cancel()
        state.cancelled = true
    }
}
