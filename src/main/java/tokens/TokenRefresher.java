package tokens;

import android.util.Log;

/** Refreshes the signed-in user's token of a named app in the background (TaskRunnable kind 28). */
public class TokenRefresher {
    /**
     * Shared channel; every message goes to Log.v under tag TokenRefresher.
     */
    public static final Channel LOG = new Channel();

    public static final class Channel {
        public void verbose(String message) {
            Log.v("TokenRefresher", message);
        }
    }
}
