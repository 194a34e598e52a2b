package app.measurement.jobs;

public final class ExceptionHandlers {
    /** Hands a failure nobody caught to the current thread's uncaught-exception handler. */
    public static void handleUncaught(Object context, Throwable throwable) {
        Thread thread = Thread.currentThread();
        // With no handler set, the thread's group handles it.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, throwable);
    }
}
