/*
 * Runtime helpers for validating event names, checking this app's permissions, telling whether its
 * receiver and job service are enabled, and returning a long value over a remote callback.
 */
package analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzcu;

import java.util.concurrent.atomic.AtomicLong;

public final class Utils extends Component {
    public final AtomicLong randomSeed = new AtomicLong();

    public Utils(MeasurementRuntime runtime) { super(runtime); }

    public boolean isValidEventName(String type, String name) {
        // A letter followed by up to 39 letters, digits or underscores, so 1 to 40 characters;
        // "purchase_2" passes, while "2purchase" or null fails and is logged with its type.
        if (name != null && name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")) return true;
        runtime.logger.error.logValues("Invalid event name. Type, name", type, name);
        return false;
    }

    /**
     * A null appId never matches; a non-null appId against a null debugApp gives false.
     */
    public boolean matchesDebugApp(String appId, String debugApp) { return appId != null && appId.equals(debugApp); }

    // 1 when the platform delivers trigger URIs (API 30 and up).
    public long getTriggerMode() { return Build.VERSION.SDK_INT >= 30 ? 1L : 0L; }

    public boolean hasPermission(String permission) {
        Context context = runtime.context;
        // Checks against this app's own package, so it reports what this app was granted.
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReceiverEnabled(Context context) {
        try {
            // A receiver absent from the manifest counts as disabled rather than throwing.
            return context.getPackageManager().getReceiverInfo(new ComponentName(context, AppBroadcastReceiver.class), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceEnabled(Context context) {
        try {
            // Same rule as the receiver check: a missing service gives false.
            return context.getPackageManager().getServiceInfo(new ComponentName(context, MeasurementJobService.class), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void sendLong(zzcu receiver, long value) {
        Bundle bundle = new Bundle();
        // The value travels under key "r"; a RemoteException from the call is logged as a warning
        // and not rethrown.
        bundle.putLong("r", value);
        try {
            receiver.zzb(bundle);
        } catch (RemoteException e) {
            runtime.logger.warning.logValue(e, "Error returning long value to wrapper");
        }
    }
}
