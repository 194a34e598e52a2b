package network;

import android.net.ConnectivityManager;

/** The network callback a NetworkMonitor registers; the monitor's owner overrides what it needs. */
public class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
}
