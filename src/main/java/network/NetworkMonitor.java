package network;

import android.content.Context;
import android.net.ConnectivityManager;

/** Watches connectivity through a network callback or, on older systems, a receiver. */
public class NetworkMonitor {
    public final Context context;
    public final ConnectivityManager connectivityManager;

    public NetworkMonitor(Context context) {
        this.context = context;
        // Looked up once; CONNECTIVITY_SERVICE returns a ConnectivityManager, so the cast holds.
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
