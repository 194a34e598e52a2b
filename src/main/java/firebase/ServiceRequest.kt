package firebase

import android.content.Intent
import com.google.android.gms.tasks.TaskCompletionSource

// A messaging intent being processed; result completes when processing finishes.
class ServiceRequest(val intent: Intent) {
    /**
     * A Void result: completion only says processing ended.
     */
    val result = TaskCompletionSource<Void>()
}
