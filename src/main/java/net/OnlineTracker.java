package net;

import android.support.v4.media.session.DelayedTask;
import android.util.Log;

// Tracks whether the backend is reachable: 1 waiting for the first answer, 3 offline.
public class OnlineTracker {
    public DelayedTask timer;
    /**
     * Holds the codes from the class comment; setState writes it unchecked.
     */
    public int state;

    public void setState(int state) {
        this.state = state;
    }

    public void logIssue(String message) {
        Log.w("OnlineTracker", message);
    }
}
