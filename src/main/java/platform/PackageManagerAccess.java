/*
 * Wraps a context's PackageManager to tell whether the package behind the current binder call is
 * an instant app.
 */
package platform;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;

public final class PackageManagerAccess {
    private final PackageManager packageManager;

    private PackageManagerAccess(PackageManager packageManager) { this.packageManager = packageManager; }

    public static PackageManagerAccess of(Context context) { return new PackageManagerAccess(context.getPackageManager()); }

    // Whether the package calling into this process is an instant app.
    public boolean isCallerInstantApp() {
        String caller = packageManager.getNameForUid(Binder.getCallingUid());
        // A null name for an unknown uid counts as not an instant app.
        return caller != null && packageManager.isInstantApp(caller);
    }
}
