// Stand-in for the measurement library's compiled-in trigger URI feature switch: on where the platform delivers trigger URIs.
package com.google.android.gms.internal.measurement;

import android.os.Build;

public final class zzql {
    public static boolean zza() { return Build.VERSION.SDK_INT >= 30; }
}
