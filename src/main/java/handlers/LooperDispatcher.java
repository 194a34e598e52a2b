/*
 * Adapts a Looper to BaseDispatcher, so blocks run on that Looper's thread in the order they were
 * posted, with the context ignored.
 */
package handlers;

import android.os.Handler;
import android.os.Looper;
import scheduling.BaseDispatcher;

/** Dispatcher that posts blocks to a Looper. */
public class LooperDispatcher implements BaseDispatcher {
    private final Handler handler;

    public LooperDispatcher(Looper looper) {
        // The Handler is created once, so all dispatches share the Looper's one message queue.
        this.handler = new Handler(looper);
    }

    @Override
    public void dispatch(Object context, Runnable block) {
        handler.post(block);
    }
}
