// Stand-in for the lifecycle library's process lifecycle owner: started (a) and resumed (b) counts, pause/stop sent flags, and its registry f.
package androidx.lifecycle

class G_2 {
    var a = 0
    var b = 0
    var c = false
    var d = false
    val f = Registry()

    // Records each lifecycle event it is handed.
    class Registry {
        val events = ArrayList<m_2>()

        fun e(event: m_2) {
            events.add(event)
        }
    }
}
