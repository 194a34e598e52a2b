/*
 * Looks up the manifest meta-data through the package manager on each call and derives booleans,
 * consent defaults and whether the running package is com.google.android.gms.
 */
package analytics;

import android.content.pm.PackageManager;
import android.os.Bundle;

// Settings read from the app's manifest metadata.
public final class Config extends Component {
    public String debugAppPackage;

    public Config(MeasurementRuntime runtime) { super(runtime); }

    public Bundle getMetadata() {
        try {
            // The bundle is null when the package is not found or the manifest declares no
            // meta-data.
            return runtime.context.getPackageManager().getApplicationInfo(runtime.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public long getSdkVersion() { return runtime.getIdentity().sdkVersion; }

    /**
     * The app id is ignored and no override is passed, so only the flag's default is compared with
     * TRUE.
     */
    public boolean isFlagEnabled(String appId, Flags.Flag flag) { return Boolean.TRUE.equals(flag.get(null)); }

    // An absent key gives UNINITIALIZED; the policy value counts only where allowPolicy says so.
    public ConsentStatus getConsentDefault(String key, boolean allowPolicy) {
        Bundle metadata = getMetadata();
        ConsentStatus status = ConsentStatus.of(metadata == null ? null : metadata.get(key));
        // Example: "eu_consent_policy" gives UNINITIALIZED when allowPolicy is false and POLICY
        // when it is true.
        return status == ConsentStatus.POLICY && !allowPolicy ? ConsentStatus.UNINITIALIZED : status;
    }

    public Boolean getMetadataBoolean(String key) {
        Bundle metadata = getMetadata();
        // Checking containsKey first keeps an absent key (null) apart from a stored false.
        return metadata != null && metadata.containsKey(key) ? metadata.getBoolean(key) : null;
    }

    public boolean isServiceSide() { return "com.google.android.gms".equals(runtime.context.getPackageName()); }

    /**
     * True whenever the key is present, whether its value is true or false.
     */
    public boolean hasDeferredCollection() { return getMetadataBoolean("google_analytics_deferred_analytics_collection") != null; }
}
