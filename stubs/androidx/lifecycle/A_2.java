// Stand-in for the lifecycle library's observable value: j sets the value on the main thread, h posts it there.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

public class A_2 {
    public Object value;

    public void j(Object value) {
        this.value = value;
    }

    public void h(Object value) {
        new Handler(Looper.getMainLooper()).post(() -> j(value));
    }
}
