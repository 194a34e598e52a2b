package v4;

import com.google.android.gms.internal.measurement.zzdd;

// What the measurement start-up is given: the loader's parameters (may be null) and the bundled version.
public final class InitConfig {
    public final zzdd params;
    public final long version;

    public InitConfig(zzdd params, long version) {
        // params may be null, so readers must check before using it.
        this.params = params;
        this.version = version;
    }
}
