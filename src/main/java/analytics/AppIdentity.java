package analytics;

import java.util.List;

// What the app is: the start-up fills these from the package manager and the resolved app id.
public final class AppIdentity extends Component {
    public final long sdkVersion, dynamiteVersion;
    public String packageName, installerPackage, versionName, appName, googleAppId, trackedId;
    public int versionCode, instantApp;
    public long installedAt;
    public List<String> safelistedEvents;

    public AppIdentity(MeasurementRuntime runtime, long sdkVersion, long dynamiteVersion) {
        super(runtime);
        this.sdkVersion = sdkVersion;
        this.dynamiteVersion = dynamiteVersion;
    }

    /**
     * The app id used in metadata is the package name; the Google app id is kept separately in
     * googleAppId.
     */
    public String getAppId() { return packageName; }

    public String getGoogleAppId() { return googleAppId; }

    // A new tracked id starts a new app instance: the stored and the cached instance id are dropped.
    public void reset() {
        // Both copies are cleared, so neither the stored nor the cached id outlives the reset.
        runtime.preferences.appInstanceId.set(null);
        runtime.frontend.appInstanceId.set(null);
    }
}
