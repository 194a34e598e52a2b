package net;

import android.support.v4.media.session.v_2;
import android.util.Log;

// Tracks whether the backend is reachable: 1 waiting for the first answer, 3 offline.
public class OnlineTracker {
    public v_2 timer;
    public int state;

    public void setState(int state) {
        this.state = state;
    }

    public void logIssue(String message) {
        Log.w("OnlineTracker", message);
    }
}
