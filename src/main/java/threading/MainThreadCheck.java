/*
 * Tells whether the calling thread runs the main looper; a thread without a looper gets false.
 */
package threading;

import android.os.Looper;

public final class MainThreadCheck {
    public static boolean isMainThread() { return Looper.myLooper() == Looper.getMainLooper(); }
}
