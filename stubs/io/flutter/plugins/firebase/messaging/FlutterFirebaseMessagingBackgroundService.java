// Stand-in for the messaging plugin's background service and its background isolate: runs the callback on the caller's thread.
package io.flutter.plugins.firebase.messaging;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class FlutterFirebaseMessagingBackgroundService {
    public static BackgroundIsolate flutterBackgroundExecutor = new BackgroundIsolate();

    public static class BackgroundIsolate {
        /** Intents whose message was handed to the background callback, in order. */
        public final List<Intent> delivered = new ArrayList<>();

        public void executeDartCallbackInBackgroundIsolate(Intent intent, CountDownLatch latch) {
            delivered.add(intent);
            // Counts down at once; the plugin waits for Dart.
            latch.countDown();
        }
    }
}
