// Stand-in for the initialization parameters the measurement module loader passes: the loaded module version and the consent bundle.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public final class zzdd {
    public final long zza;
    public final Bundle zzd;

    public zzdd(long zza, Bundle zzd) {
        this.zza = zza;
        this.zzd = zzd;
    }
}
