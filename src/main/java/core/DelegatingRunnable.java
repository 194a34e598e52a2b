/*
 * Wraps a Runnable and acts on it by kind. Kind 5 reaches the ServiceClient through the wrapped
 * TaskRunnable's second field and its ServiceConnector, then schedules a reconnect. Other kinds do
 * nothing.
 */
package core;

import analytics.ServiceClient;
import analytics.ServiceConnector;

import app.measurement.jobs.TaskRunnable;

public final class DelegatingRunnable implements Runnable {
    public final Runnable runnable;
    public final int kind;

    public DelegatingRunnable(Runnable runnable, int kind) {
        this.runnable = runnable;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5: { // delayed retry of a failed connection: reconnect on the worker thread
                ServiceClient client = ((ServiceConnector) ((TaskRunnable) runnable).second).client;
                // Posting queues reconnect on the WorkerScheduler's single worker thread instead
                // of running it on the caller's thread.
                client.runtime.scheduler.post(client::reconnect);
                return;
            }
        }
    }
}
