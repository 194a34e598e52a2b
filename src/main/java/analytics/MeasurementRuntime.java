/*
 * Holds the components of the measurement runtime and the checks that guard access to them. The
 * constructor creates the scheduler, logger, config, utils, preferences, frontend and session
 * manager, and registers only utils and preferences. identity, monitor, localStorage,
 * serviceClient and uploadScheduler stay null until start-up sets them. The getters call
 * checkInitialized before they return a component.
 */
package analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.concurrent.atomic.AtomicInteger;

import platform.PackageManagerAccess;

// The measurement object graph; the start-up job (TaskRunnable kind 7) creates the components it lacks.
public final class MeasurementRuntime {
    public Context context;
    public Config config;
    public WorkerScheduler scheduler;
    public Logger logger;
    public Utils utils;
    public Preferences preferences;
    public MeasurementFrontend frontend;
    public SessionManager sessionManager;
    public AppIdentity identity;
    public AppMonitor monitor;
    public LocalStorage localStorage;
    public ServiceClient serviceClient;
    public UploadJobScheduler uploadScheduler;
    /**
     * Raised by each Component.register call.
     */
    public int componentCount;
    /**
     * Raised as components become initialized.
     */
    public final AtomicInteger initializedComponents = new AtomicInteger();
    public long startTime = System.currentTimeMillis();
    public String appIdOverride;
    /**
     * ScopedComponent.checkStarted throws while this is false.
     */
    public boolean initialized;

    public MeasurementRuntime(Context context) {
        this.context = context;
        scheduler = new WorkerScheduler(this);
        logger = new Logger(this);
        config = new Config(this);
        utils = new Utils(this);
        utils.register();
        preferences = new Preferences(this);
        preferences.register();
        frontend = new MeasurementFrontend(this);
        sessionManager = new SessionManager(this);
    }

    public static void checkPresent(Object component) {
        // A null field means start-up has not created that component yet.
        if (component == null) throw new IllegalStateException("Component not created");
    }

    /**
     * Only checks that the component exists, so a created but uninitialized component passes.
     */
    public static void checkCreated(Component component) { checkPresent(component); }

    public static void checkInitialized(Component component) {
        checkPresent(component);
        // Example: preferences is registered in the constructor but not marked initialized, so it
        // fails here with "Component not initialized: Preferences".
        if (!component.initialized) throw new IllegalStateException("Component not initialized: " + component.getClass().getSimpleName());
    }

    /**
     * Adds nothing to checkInitialized.
     */
    public static void checkActive(Component component) { checkInitialized(component); }

    public AppIdentity getIdentity() { checkInitialized(identity); return identity; }

    public ServiceClient getServiceClient() { checkInitialized(serviceClient); return serviceClient; }

    public LocalStorage getStore() { checkInitialized(localStorage); return localStorage; }

    // 0 enabled; otherwise the reason collection is off (the start-up logs each one).
    public int getMeasurementState() {
        // The first reason that matches wins: manifest deactivation 1, resource deactivation 6,
        // denied analytics storage 8, stored setting 3, manifest disable 4, data-collection
        // default 7.
        if (Boolean.TRUE.equals(config.getMetadataBoolean("google_analytics_collection_deactivated"))) return 1;
        Resources res = context.getResources();
        int id = res.getIdentifier("google_analytics_collection_deactivated", "bool", context.getPackageName());
        // An identifier of 0 means the bool resource does not exist, so this check is skipped.
        if (id != 0 && res.getBoolean(id)) return 6;
        if (!preferences.getConsentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) return 8;
        SharedPreferences sp = preferences.getSharedPreferences();
        // A stored choice outranks both manifest defaults below; e.g. a stored true with
        // google_analytics_collection_enabled false still gives 0.
        if (sp.contains("measurement_enabled")) return sp.getBoolean("measurement_enabled", true) ? 0 : 3;
        if (Boolean.FALSE.equals(config.getMetadataBoolean("google_analytics_collection_enabled"))) return 4;
        // A missing key gives null, which is not FALSE, so the result is 0.
        return Boolean.FALSE.equals(config.getMetadataBoolean("data_collection_default_enabled")) ? 7 : 0;
    }

    public boolean isEnabled() { return getMeasurementState() == 0; }

    // Uploading needs both permissions and, for an ordinary app on the client side, the receiver and the job service.
    public boolean canUpload() {
        // Example: an ordinary app with both permissions but a disabled receiver gives false, and
        // the same app gives true when the caller is an instant app.
        return utils.hasPermission("android.permission.INTERNET") && utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")
                && (PackageManagerAccess.of(context).isCallerInstantApp() || config.isServiceSide()
                || Utils.isReceiverEnabled(context) && Utils.isServiceEnabled(context));
    }
}
