package concurrent

import android.os.StrictMode

/** Priority and StrictMode policy a task's thread runs under; a null policy keeps the thread's own. */
class ThreadConfig(val threadPriority: Int, val threadPolicy: StrictMode.ThreadPolicy?)
