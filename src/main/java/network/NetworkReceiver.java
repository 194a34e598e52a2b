package network;

import android.content.BroadcastReceiver;

/** The connectivity receiver a NetworkMonitor registers; its owner supplies onReceive. */
public abstract class NetworkReceiver extends BroadcastReceiver {
}
