/*
 * Packs many unrelated deferred actions into a single Runnable. The integer kind picks the branch
 * that run() takes, and the two untyped slots, first and second, carry that branch's operands,
 * which are cast back to concrete types when it runs. Kind 7 carries out the full startup of a
 * measurement runtime on its worker thread: it initialises components in a fixed order, then
 * applies consent, upload and trigger settings. Kinds 4 and 29 loop over queued work and write the
 * task in hand back into first, so a batch can resume later or toString can report it. Each
 * constructor fixes kind and fills the slots in the layout its branch expects.
 */
package app.measurement.jobs;

import analytics.AdIdTracker;
import analytics.AppBroadcastReceiver;
import analytics.AppIdentity;
import analytics.AppMetadata;
import analytics.AppMetadataTask;
import analytics.AppMonitor;
import analytics.Component;
import analytics.ConditionalProperty;
import analytics.Config;
import analytics.ConsentSettings;
import analytics.ConsentStatus;
import analytics.ConsentType;
import analytics.DelayedTask;
import analytics.DmaConsent;
import analytics.EventInterceptor;
import analytics.Flags;
import analytics.FrontendTask;
import analytics.GoogleAppIdResolver;
import analytics.HealthMonitor;
import analytics.JobServiceClient;
import analytics.LocalStorage;
import analytics.LogChannel;
import analytics.Logger;
import analytics.LongPreference;
import analytics.MeasurementFrontend;
import analytics.MeasurementRuntime;
import analytics.Preferences;
import analytics.RedactedValue;
import analytics.ReferrerRequest;
import analytics.RemoteMeasurementService;
import analytics.ScopedComponent;
import analytics.ScreenInfo;
import analytics.ServiceClient;
import analytics.ServiceConnector;
import analytics.ServiceHolder;
import analytics.ServiceImpl;
import analytics.ServiceTask;
import analytics.SessionManager;
import analytics.TcfPreferenceListener;
import analytics.TriggerUri;
import analytics.UploadJobScheduler;
import analytics.Uploader;
import analytics.Utils;
import analytics.WorkerScheduler;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.session.MediaSession;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;

import appcore.AppException;
import appcore.AppInstance;
import auth.AuthUser;
import auth.VerificationCallbacks;
import authevents.AuthChangeListener;
import authevents.TokenChangeListener;
import callbacks.MeasurementCallback;
import compat.ReceiverCompat;
import connection.ConnectionOutcome;
import core.DelegatingRunnable;
import core.MediaBrowserImpl;
import core.ValueConsumer;
import coroutinecontext.EmptyContext;
import executors.SerialExecutor;
import fonts.FontRequestHolder;
import futures.PendingResult;
import handlers.LooperDispatcher;
import helpers.FutureResults;
import limits.BoundedDispatcher;
import loaders.AsyncLoader;
import loaders.ValueNode;
import loading.LoadTask;
import network.NetworkMonitor;
import network.NetworkReceiver;
import network.NetworkStateCallback;
import platform.InstantAppCheck;
import platform.PackageManagerAccess;
import prefs.ValueHolder;
import scheduling.BaseDispatcher;
import strings.ToStringHelpers;
import text.TypefaceCallback;
import threading.MainThreadCheck;
import tokens.RefreshFailureListener;
import tokens.TokenRefresher;
import v4.InitConfig;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzbq;
import com.google.android.gms.internal.measurement.zzcu;
import com.google.android.gms.internal.measurement.zzdd;
import com.google.android.gms.internal.measurement.zzin;
import com.google.android.gms.internal.measurement.zzql;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

/**
 * A final class, so no subclass can add kinds; every behaviour lives in the switch statements of
 * run() and toString().
 */
public final class TaskRunnable implements Runnable {

    /**
     * Selects the branch in run() and toString(). Kinds 19 to 28 go to private helpers, and any
     * value not listed, including 29, falls to the default branch that drains a SerialExecutor.
     */
    public final int kind;

    /**
     * Operand slots whose meaning depends on kind. They are public and mutable. Kinds 4 and 29
     * overwrite first while running, and the no-argument constructor leaves both null for the
     * caller to fill before run().
     */
    public Object first;
    public Object second;

    /**
     * Kind 25 runs notifyVerificationFailed, which casts first to VerificationCallbacks and second
     * to AppException, so both public fields must be assigned before run() is called.
     */
    public TaskRunnable() {
        this.kind = 25;
    }

    /**
     * General constructor: the caller supplies the kind and both operands in the order that kind's
     * branch reads them.
     */
    public TaskRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Stores the arguments crosswise: the first argument goes into second and the second into
     * first. The boolean only gives this overload a distinct signature and is never read.
     */
    public TaskRunnable(Object first, Object second, int kind, boolean dummy) {
        this.kind = kind;
        this.second = first;
        this.first = second;
    }

    /**
     * The DelayedTask must be non-null here because branch 5 reads its scheduledAt field without
     * checking for null.
     */
    public TaskRunnable(DelayedTask task, ScopedComponent component) {
        this.kind = 5;
        this.first = component;
        this.second = Objects.requireNonNull(task);
    }

    /**
     * Branch 18 reads first as the Uploader and second as the Runnable to append to its pending
     * list.
     */
    public TaskRunnable(ServiceHolder holder, Uploader uploader, Runnable runnable) {
        this.kind = 18;
        this.first = uploader;
        this.second = runnable;
        Objects.requireNonNull(holder);
    }

    /**
     * The service object goes into first and the request into second, which is the layout branch 6
     * reads.
     */
    public TaskRunnable(ReferrerRequest request, zzbq service, ReferrerRequest other) {
        this.kind = 6;
        this.first = service;
        this.second = Objects.requireNonNull(request);
    }

    /**
     * Branch 7 reads the InitConfig from first for the version numbers and the consent bundle, and
     * the runtime from second.
     */
    public TaskRunnable(MeasurementRuntime runtime, InitConfig config) {
        this.kind = 7;
        this.first = config;
        this.second = Objects.requireNonNull(runtime);
    }

    /**
     * Branch 8 uses the property's value to decide whether to set or remove it.
     */
    public TaskRunnable(ServiceImpl service, ConditionalProperty property) {
        this.kind = 8;
        this.first = property;
        this.second = Objects.requireNonNull(service);
    }

    /**
     * Branch 9 sends a session id, or null, back through this receiver.
     */
    public TaskRunnable(MeasurementFrontend frontend, zzcu receiver) {
        this.kind = 9;
        this.first = receiver;
        this.second = Objects.requireNonNull(frontend);
    }

    /**
     * Branch 10 forwards the Boolean to setMeasurementEnabled. It is not unboxed here, so null
     * passes through unchanged.
     */
    public TaskRunnable(MeasurementFrontend frontend, Boolean enabled) {
        this.kind = 10;
        this.first = enabled;
        this.second = Objects.requireNonNull(frontend);
    }

    /**
     * Branch 11 compares this consent's source against the stored one before saving it.
     */
    public TaskRunnable(MeasurementFrontend frontend, DmaConsent consent) {
        this.kind = 11;
        this.first = consent;
        this.second = Objects.requireNonNull(frontend);
    }

    /**
     * Branches 16 and 17 reach the ServiceClient through the connector's client field.
     */
    public TaskRunnable(ServiceConnector connector, ComponentName name) {
        this.kind = 16;
        this.first = name;
        this.second = Objects.requireNonNull(connector);
    }

    public TaskRunnable(ServiceConnector connector, ConnectionOutcome result) {
        this.kind = 17;
        this.first = result;
        this.second = Objects.requireNonNull(connector);
    }

    /**
     * The screen may be null. Branch 15 then sends an id of 0 and null names.
     */
    public TaskRunnable(ServiceClient client, ScreenInfo screen) {
        this.kind = 15;
        this.first = screen;
        this.second = Objects.requireNonNull(client);
    }

    /**
     * Branch 12 installs this callback as the frontend's event interceptor.
     */
    public TaskRunnable(AppMeasurementDynamiteService service, MeasurementCallback interceptor) {
        this.kind = 12;
        this.first = interceptor;
        this.second = Objects.requireNonNull(service);
    }

    /**
     * The app name must be non-empty, otherwise Preconditions throws before first is assigned.
     * refreshToken later uses it to look up the app instance.
     */
    public TaskRunnable(TokenRefresher refresher, String appName) {
        this.kind = 28;
        this.second = refresher;
        Preconditions.checkNotEmpty(appName);
        this.first = appName;
    }

    /**
     * Only second is set. drainQueue fills first with each task it polls, and toString uses first
     * to tell whether a task is running.
     */
    public TaskRunnable(SerialExecutor executor) {
        this.kind = 29;
        this.second = executor;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Resumes the continuation in second on the dispatcher in first. Branch 3 does the
            // same with a LooperDispatcher.
            case 0:
                ((PendingContinuation) this.second).resumeOn((TaskDispatcher) this.first);
                return;
            case 1: {
                // The callback is read from the holder when this runs, not when the runnable is
                // built, so a callback cleared in the meantime is skipped.
                FontRequestHolder holder = (FontRequestHolder) this.first;
                TypefaceCallback callback = holder.callback;

                if (callback != null) callback.onTypefaceReady((Typeface) this.second);

                return;
            }
            // Hands second unchanged to the consumer in first.
            case 2:
                ((ValueConsumer) this.first).accept(this.second);
                return;
            case 3:
                ((PendingContinuation) this.second).resumeOn((LooperDispatcher) this.first);
                return;
            case 4: {
                Runnable task = (Runnable) this.first;
                BoundedDispatcher dispatcher = (BoundedDispatcher) this.second;
                // Counts the tasks run in this batch. The loop checks the count after running each
                // task, so 16 tasks run before the batch yields.
                int i = 0;
                // run up to 16 queued tasks before handing the worker back to the dispatcher
                do {
                    try {
                        task.run();
                    } catch (Throwable t) {
                        // A failing task is reported to the uncaught-exception handler, and the
                        // loop goes on to the next queued task instead of stopping the worker.
                        ExceptionHandlers.handleUncaught(EmptyContext.INSTANCE, t);
                    }
                    task = dispatcher.nextTask();

                    // An empty queue ends this worker without redispatching. Whoever submits next
                    // must start a new one.
                    if (task == null) return;

                    // The next task is kept in first before the count check. When the batch stops
                    // after 16, first holds a task that has not run yet, and the redispatch below
                    // runs it first.
                    this.first = task;
                    i++;
                } while (i < 16);

                BaseDispatcher base = dispatcher.dispatcher;
                // Redispatches this same runnable to the dispatcher's underlying dispatcher.
                // Example: with 20 queued tasks, 16 run now, and the rest run when this object is
                // scheduled again with task 17 already in first.
                base.dispatch(dispatcher, this);
                return;
            }
            case 5: {
                ScopedComponent component = (ScopedComponent) this.first;
                // The access check runs on every call, including the call that only reposts
                // itself.
                component.checkAccess();

                // On the main thread nothing executes. The runnable posts itself to the
                // component's scheduler and does the work when it runs there.
                if (MainThreadCheck.isMainThread()) {
                    component.getScheduler().post(this);
                } else {
                    DelayedTask task = (DelayedTask) this.second;
                    // A scheduledAt of 0 means nothing is pending. It is reset to 0 before
                    // execute(), so a second run of this runnable does nothing until something
                    // sets scheduledAt again.
                    boolean pending = task.scheduledAt != 0L;
                    task.scheduledAt = 0L;

                    if (pending) task.execute();
                }

                return;
            }
            case 6: {
                ReferrerRequest request = (ReferrerRequest) this.second;
                MeasurementRuntime runtime = request.owner.runtime;
                WorkerScheduler scheduler = runtime.scheduler;
                // The branch must run on the runtime's worker thread. checkOnWorkerThread is
                // called again after the request, before the branch ends.
                MeasurementRuntime.checkInitialized(scheduler);

                scheduler.checkOnWorkerThread();
                Bundle bundle = new Bundle();
                // The request bundle carries only the package name taken from the ReferrerRequest.
                bundle.putString("package_name", request.packageName);

                zzbq service = (zzbq) this.first;

                // A null response and a thrown exception are both only logged, so neither stops
                // the branch.
                try {
                    Bundle response = service.zze(bundle);
                    if (response == null) {
                        Logger logger = runtime.logger;
                        MeasurementRuntime.checkInitialized(logger);
                        logger.error.log("Install Referrer Service returned a null response");
                    }
                } catch (Exception e) {
                    Logger logger = runtime.logger;
                    MeasurementRuntime.checkInitialized(logger);
                    logger.error.logValue(e.getMessage(), "Exception occurred while retrieving the Install Referrer");
                }

                scheduler = runtime.scheduler;
                MeasurementRuntime.checkInitialized(scheduler);
                scheduler.checkOnWorkerThread();

                throw new IllegalStateException("Unexpected call on client side");
            }
            case 7: {
                MeasurementRuntime runtime = (MeasurementRuntime) this.second;
                WorkerScheduler scheduler = runtime.scheduler;
                MeasurementRuntime.checkInitialized(scheduler);
                // Startup runs on the worker thread. The components created and registered below
                // are the ones whose initialisation is counted later against componentCount.
                scheduler.checkOnWorkerThread();

                Config config = runtime.config;

                AppMonitor monitor = new AppMonitor(runtime);
                monitor.registerEarly();
                runtime.monitor = monitor;

                InitConfig initConfig = (InitConfig) this.first;
                zzdd params = initConfig.params;
                // Without init params the dynamite version defaults to 0, while the bundled
                // version comes from InitConfig.
                long dynamiteVersion = params == null ? 0L : params.zza;
                long version = initConfig.version;

                AppIdentity identity = new AppIdentity(runtime, version, dynamiteVersion);
                identity.register();
                runtime.identity = identity;

                LocalStorage storage = new LocalStorage(runtime);
                storage.register();
                runtime.localStorage = storage;

                ServiceClient client = new ServiceClient(runtime);
                client.register();
                runtime.serviceClient = client;

                Utils utils = runtime.utils;

                // Utils, Preferences, AppIdentity and UploadJobScheduler each follow the same
                // pattern: throw if already initialised, do their setup, increment
                // initializedComponents, then set initialized. Running this branch twice on one
                // runtime therefore fails at the first of them.
                if (utils.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                utils.checkOnWorkerThread();
                // The seed comes from SecureRandom. A zero draw is retried once, and if the retry
                // is also zero a warning is logged and that value is stored anyway.
                Random random = new SecureRandom();
                long seed = random.nextLong();
                if (seed == 0L) {
                    seed = random.nextLong();
                    if (seed == 0L) {
                        Logger utilsLogger = utils.runtime.logger;
                        MeasurementRuntime.checkInitialized(utilsLogger);
                        utilsLogger.warning.log("Utils falling back to Random for random id");
                    }
                }

                utils.randomSeed.set(seed);

                MeasurementRuntime utilsRuntime = utils.runtime;
                // Each completed component bumps this shared counter. After all four steps it is
                // compared with componentCount.
                utilsRuntime.initializedComponents.incrementAndGet();

                utils.initialized = true;

                Preferences preferences = runtime.preferences;

                if (preferences.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                preferences.sharedPreferences = preferences.runtime.context
                        .getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
                // The has_been_opened flag is read before it is written. The in-memory value stays
                // false on the very first launch, while the stored value becomes true for every
                // later one.
                preferences.hasBeenOpened = preferences.sharedPreferences.getBoolean("has_been_opened", false);

                if (!preferences.hasBeenOpened) {
                    SharedPreferences.Editor editor = preferences.sharedPreferences.edit();
                    editor.putBoolean("has_been_opened", true);
                    editor.apply();
                }

                // Negative flag values are clamped to 0, but the checkArgument below rejects 0.
                // Any flag value that is not positive makes startup throw
                // IllegalArgumentException; for example, -5 clamps to 0 and fails.
                long max = Math.max(0L, ((Long) Flags.HEALTH_MONITOR_INTERVAL.get(null)).longValue());
                HealthMonitor healthMonitor = new HealthMonitor();

                Objects.requireNonNull(preferences);
                healthMonitor.preferences = preferences;

                Preconditions.checkNotEmpty("health_monitor");
                Preconditions.checkArgument(max > 0L);

                // All three keys share the health_monitor prefix that was checked for emptiness
                // just above.
                healthMonitor.startKey = "health_monitor:start";
                healthMonitor.countKey = "health_monitor:count";
                healthMonitor.valueKey = "health_monitor:value";
                healthMonitor.maxInterval = max;

                preferences.healthMonitor = healthMonitor;
                preferences.runtime.initializedComponents.incrementAndGet();

                preferences.initialized = true;

                AppIdentity currentIdentity = runtime.identity;

                if (currentIdentity.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                MeasurementRuntime identityRuntime = currentIdentity.runtime;
                Logger sdkLogger = identityRuntime.logger;
                MeasurementRuntime.checkInitialized(sdkLogger);
                Long sdkVersionBundled = currentIdentity.sdkVersion;
                Long dynamiteVersionLoaded = currentIdentity.dynamiteVersion;
                sdkLogger.verbose.logValues("sdkVersion bundled with app, dynamiteVersion", sdkVersionBundled, dynamiteVersionLoaded);

                Context context = identityRuntime.context;
                String packageName = context.getPackageName();
                PackageManager packageManager = context.getPackageManager();

                Logger identityLogger = identityRuntime.logger;
                String installer = "unknown";
                String versionName = "Unknown";
                String appName = "Unknown";
                // These defaults remain whenever the package manager is null or the package lookup
                // fails. For example, versionCode stays Integer.MIN_VALUE and appName stays
                // "Unknown".
                int versionCode = Integer.MIN_VALUE;

                if (packageManager == null) {
                    MeasurementRuntime.checkInitialized(identityLogger);
                    RedactedValue appId = Logger.redact(packageName);
                    identityLogger.error.logValue(appId, "PackageManager is null, app identity information might be inaccurate. appId");
                } else {
                    try {
                        // If the lookup throws, installer keeps "unknown". The null check below
                        // then leaves it alone, because only a null result becomes manual_install.
                        installer = packageManager.getInstallerPackageName(packageName);
                    } catch (IllegalArgumentException e) {
                        MeasurementRuntime.checkInitialized(identityLogger);
                        RedactedValue appId = Logger.redact(packageName);
                        identityLogger.error.logValue(appId, "Error retrieving app installer package name. appId");
                    }

                    if (installer == null) {
                        installer = "manual_install";
                    } else if ("com.android.vending".equals(installer)) {
                        installer = "";
                    }

                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                        if (packageInfo != null) {
                            CharSequence label = packageManager.getApplicationLabel(packageInfo.applicationInfo);

                            // An empty or null label falls back to "Unknown" rather than storing
                            // an empty name.
                            if (!TextUtils.isEmpty(label)) {
                                appName = label.toString();
                            } else {
                                appName = "Unknown";
                            }

                            versionName = packageInfo.versionName;
                            versionCode = packageInfo.versionCode;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        MeasurementRuntime.checkInitialized(identityLogger);
                        RedactedValue appId = Logger.redact(packageName);
                        identityLogger.error.logValues("Error retrieving package info. appId, appName", appId, appName);
                    }
                }

                currentIdentity.packageName = packageName;
                currentIdentity.installerPackage = installer;
                currentIdentity.versionName = versionName;
                currentIdentity.versionCode = versionCode;
                currentIdentity.appName = appName;
                // installedAt is always reset to 0 here; no install time is read in this step.
                currentIdentity.installedAt = 0L;

                // Maps the measurement state to one log line. 0 means collection is enabled; 1, 3,
                // 4, 6, 7 and 8 each name a specific cause. Any other value, such as 2, 5 or 9,
                // logs both a disabled notice and an internal error.
                int state = identityRuntime.getMeasurementState();
                if (state != 0) {
                    if (state != 1) {
                        if (state != 3) {
                            if (state != 4) {
                                if (state != 6) {
                                    if (state != 7) {
                                        if (state != 8) {
                                            MeasurementRuntime.checkInitialized(identityLogger);
                                            identityLogger.info.log("App measurement disabled");
                                            MeasurementRuntime.checkInitialized(identityLogger);
                                            identityLogger.internalError.log("Invalid scion state in identity");
                                        } else {
                                            MeasurementRuntime.checkInitialized(identityLogger);
                                            identityLogger.info.log("App measurement disabled due to denied storage consent");
                                        }
                                    } else {
                                        MeasurementRuntime.checkInitialized(identityLogger);
                                        identityLogger.info.log("App measurement disabled via the global data collection setting");
                                    }
                                } else {
                                    MeasurementRuntime.checkInitialized(identityLogger);
                                    identityLogger.notice.log("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics");
                                }
                            } else {
                                MeasurementRuntime.checkInitialized(identityLogger);
                                identityLogger.info.log("App measurement disabled via the manifest");
                            }
                        } else {
                            MeasurementRuntime.checkInitialized(identityLogger);
                            identityLogger.info.log("App measurement disabled by setAnalyticsCollectionEnabled(false)");
                        }
                    } else {
                        MeasurementRuntime.checkInitialized(identityLogger);
                        identityLogger.info.log("App measurement deactivated via the manifest");
                    }
                } else {
                    MeasurementRuntime.checkInitialized(identityLogger);
                    identityLogger.verbose.log("App measurement collection enabled");
                }

                // Starts empty so that a resolver failure, or an empty resolved value, leaves
                // googleAppId as "" and never null.
                currentIdentity.googleAppId = "";

                try {
                    String resolvedAppId = GoogleAppIdResolver.resolve(context, identityRuntime.appIdOverride);

                    currentIdentity.googleAppId = !TextUtils.isEmpty(resolvedAppId) ? resolvedAppId : "";

                    // The app-id detail is logged only when collection is enabled, meaning state
                    // 0.
                    if (state == 0) {
                        MeasurementRuntime.checkInitialized(identityLogger);
                        identityLogger.verbose.logValues("App measurement enabled for app package, google app id", currentIdentity.packageName, currentIdentity.googleAppId);
                    }
                } catch (IllegalStateException e) {
                    MeasurementRuntime.checkInitialized(identityLogger);
                    RedactedValue appId = Logger.redact(packageName);
                    identityLogger.error.logValues("Fetching Google App Id failed with exception. appId", appId, e);
                }

                // The safelist resource id comes from manifest metadata. A missing bundle or a
                // missing key leaves resourceId null, and then no resource lookup is made.
                List safelist = null;
                currentIdentity.safelistedEvents = null;
                Config identityConfig = identityRuntime.config;
                Preconditions.checkNotEmpty("analytics.safelisted_events");
                BaseBundle metadata = identityConfig.getMetadata();
                MeasurementRuntime configRuntime = identityConfig.runtime;
                Integer resourceId;

                if (metadata == null) {
                    Logger configLogger = configRuntime.logger;
                    MeasurementRuntime.checkInitialized(configLogger);
                    configLogger.error.log("Failed to load metadata: Metadata bundle is null");
                    resourceId = null;
                } else if (metadata.containsKey("analytics.safelisted_events")) {
                    resourceId = metadata.getInt("analytics.safelisted_events");
                } else {
                    resourceId = null;
                }

                if (resourceId != null) {
                    try {
                        String[] stringArray = configRuntime.context.getResources().getStringArray(resourceId);
                        if (stringArray != null) {
                            safelist = Arrays.asList(stringArray);
                        }
                    } catch (Resources.NotFoundException e) {
                        Logger configLogger = configRuntime.logger;
                        MeasurementRuntime.checkInitialized(configLogger);
                        configLogger.error.logValue(e, "Failed to load string array from metadata: resource not found");
                    }
                }

                // A null list counts as accepted, so safelistedEvents stays null. An empty list,
                // or one with any invalid name, is rejected as a whole. For example, ["purchase",
                // "bad name"] stops at the second entry, and safelistedEvents stays null.
                boolean safelistAccepted = true;
                if (safelist != null) {
                    if (safelist.isEmpty()) {
                        MeasurementRuntime.checkInitialized(identityLogger);
                        identityLogger.notice.log("Safelisted event list is empty. Ignoring");
                        safelistAccepted = false;
                    } else {
                        Iterator iterator = safelist.iterator();
                        while (iterator.hasNext()) {
                            String eventName = (String) iterator.next();
                            Utils eventUtils = identityRuntime.utils;
                            MeasurementRuntime.checkCreated(eventUtils);
                            if (!eventUtils.isValidEventName("safelisted event", eventName)) {
                                safelistAccepted = false;
                                break;
                            }
                        }
                    }
                }

                if (safelistAccepted) {
                    currentIdentity.safelistedEvents = safelist;
                }

                if (packageManager != null) {
                    // Without a package manager the app is recorded as not an instant app, and the
                    // instant-app check is skipped.
                    currentIdentity.instantApp = InstantAppCheck.isInstantApp(context) ? 1 : 0;
                } else {
                    currentIdentity.instantApp = 0;
                }
                currentIdentity.runtime.initializedComponents.incrementAndGet();

                currentIdentity.initialized = true;

                // The upload scheduler is created and registered here, after the identity is
                // complete, and initialised right away. Its job scheduler comes from the system
                // service.
                UploadJobScheduler uploadScheduler = new UploadJobScheduler(runtime);
                uploadScheduler.register();

                runtime.uploadScheduler = uploadScheduler;

                if (uploadScheduler.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                uploadScheduler.jobScheduler = (JobScheduler) uploadScheduler.runtime.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                uploadScheduler.runtime.initializedComponents.incrementAndGet();
                uploadScheduler.initialized = true;

                Logger runtimeLogger = runtime.logger;
                MeasurementRuntime.checkInitialized(runtimeLogger);
                config.getSdkVersion();
                Long sdkVersion = 130000L;
                LogChannel info = runtimeLogger.info;
                info.logValue(sdkVersion, "App measurement initialized, version");
                MeasurementRuntime.checkInitialized(runtimeLogger);
                info.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");

                // Picks which debug-logging hint to print by checking whether this app id matches
                // the configured debug app package.
                String appId = identity.getAppId();

                if (utils.matchesDebugApp(appId, config.debugAppPackage)) {
                    MeasurementRuntime.checkInitialized(runtimeLogger);
                    info.log("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
                } else {
                    MeasurementRuntime.checkInitialized(runtimeLogger);
                    info.log("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app ".concat(String.valueOf(appId)));
                }

                MeasurementRuntime.checkInitialized(runtimeLogger);
                LogChannel debug = runtimeLogger.debug;
                debug.log("Debug-level message logging enabled");

                int componentCount = runtime.componentCount;
                AtomicInteger initializedComponents = runtime.initializedComponents;
                LogChannel error = runtimeLogger.error;
                // A mismatch is only logged. Startup goes on and marks the runtime initialized
                // whether or not every counted component finished.
                if (componentCount != initializedComponents.get()) {
                    MeasurementRuntime.checkInitialized(runtimeLogger);
                    error.logValues("Not all components initialized", runtime.componentCount, initializedComponents.get());
                }

                runtime.initialized = true;
                scheduler = runtime.scheduler;
                MeasurementRuntime.checkInitialized(scheduler);
                scheduler.checkOnWorkerThread();
                MeasurementRuntime.checkPresent(runtime.uploadScheduler);
                zzin eligibility = runtime.uploadScheduler.getEligibility();
                zzin eligible = zzin.CLIENT_UPLOAD_ELIGIBLE;
                zzql.zza();
                boolean triggerUrisEnabled = config.isFlagEnabled(null, Flags.TRIGGER_URIS_ENABLED);
                // The app receiver is registered when uploads are eligible, when trigger mode is
                // 1, or both. Trigger mode is read only when the trigger-URI flag is on.
                boolean uploadEligible = eligibility == eligible;
                boolean triggerMode = false;

                if (triggerUrisEnabled) {
                    utils.checkOnWorkerThread();
                    triggerMode = utils.getTriggerMode() == 1L;
                }

                if (triggerMode || uploadEligible) {
                    utils.checkOnWorkerThread();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                    filter.addAction("com.google.android.gms.measurement.BATCHES_AVAILABLE");

                    AppBroadcastReceiver receiver = new AppBroadcastReceiver(utilsRuntime);
                    ReceiverCompat.registerReceiver(utilsRuntime.context, receiver, filter, Context.RECEIVER_EXPORTED);
                    Logger receiverLogger = utilsRuntime.logger;
                    MeasurementRuntime.checkInitialized(receiverLogger);
                    receiverLogger.debug.log("Registered app receiver");

                    // Only upload eligibility schedules an upload job. Trigger mode alone
                    // registers the receiver without scheduling one.
                    if (uploadEligible) {
                        MeasurementRuntime.checkPresent(runtime.uploadScheduler);
                        runtime.uploadScheduler.schedule((Long) Flags.UPLOAD_DELAY.get(null));
                    }
                }

                ConsentSettings consent = preferences.getConsentSettings();
                ConsentStatus adStorage = config.getConsentDefault("google_analytics_default_allow_ad_storage", false);
                ConsentStatus analyticsStorage = config.getConsentDefault("google_analytics_default_allow_analytics_storage", false);
                ConsentStatus uninitialized = ConsentStatus.UNINITIALIZED;
                ConsentType analyticsType = ConsentType.ANALYTICS_STORAGE;
                MeasurementFrontend frontend = runtime.frontend;

                ConsentSettings manifestConsent;

                // Manifest defaults for ad and analytics storage apply, with source -10, only when
                // at least one is set and canOverride accepts -10 against the stored
                // consent_source. A missing consent_source is read as 100.
                if ((adStorage != uninitialized || analyticsStorage != uninitialized)
                        && ConsentSettings.canOverride(-10, preferences.getSharedPreferences().getInt("consent_source", 100))) {
                    EnumMap<ConsentType, ConsentStatus> enumMap = new EnumMap<>(ConsentType.class);
                    enumMap.put(ConsentType.AD_STORAGE, adStorage);
                    enumMap.put(analyticsType, analyticsStorage);

                    manifestConsent = new ConsentSettings(enumMap, -10);
                } else if (!TextUtils.isEmpty(runtime.getIdentity().getGoogleAppId())) {
                    int source = consent.source;
                    if (source == 0 || source == 30 || source == 10 || source == 40) {
                        MeasurementRuntime.checkActive(frontend);
                        frontend.applyConsent(new ConsentSettings(-10), false);
                    }

                    manifestConsent = null;
                } else {
                    manifestConsent = null;
                }

                if (manifestConsent != null) {
                    MeasurementRuntime.checkActive(frontend);
                    frontend.applyConsent(manifestConsent, true);
                    consent = manifestConsent;
                }

                // The frontend starts from the stored consent, or from the manifest consent when
                // one was applied above.
                MeasurementRuntime.checkActive(frontend);
                frontend.setInitialConsent(consent);

                preferences.checkOnWorkerThread();
                // The stored DMA consent source decides whether a manifest default for ad user
                // data may replace it.
                int dmaSource = DmaConsent.parse(preferences.getSharedPreferences().getString("dma_consent_settings", null)).source;
                ConsentStatus adPersonalization = config.getConsentDefault("google_analytics_default_allow_ad_personalization_signals", true);

                LogChannel verbose = runtimeLogger.verbose;
                if (adPersonalization != uninitialized) {
                    MeasurementRuntime.checkInitialized(runtimeLogger);
                    verbose.logValue(adPersonalization, "Default ad personalization consent from Manifest");
                }

                ConsentStatus adUserData = config.getConsentDefault("google_analytics_default_allow_ad_user_data", true);

                // Three branches in order: a manifest ad-user-data default if its source wins; an
                // empty source -10 consent when a Google app id exists and the stored source is 0
                // or 30; otherwise, with no app id, consent from the init bundle at source 30.
                if (adUserData != uninitialized && ConsentSettings.canOverride(-10, dmaSource)) {
                    MeasurementRuntime.checkActive(frontend);
                    EnumMap<ConsentType, ConsentStatus> dmaStatuses = new EnumMap<>(ConsentType.class);
                    dmaStatuses.put(ConsentType.AD_USER_DATA, adUserData);
                    frontend.applyDmaConsent(new DmaConsent(dmaStatuses, -10, null, null), true);
                } else if (!TextUtils.isEmpty(runtime.getIdentity().getGoogleAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                    MeasurementRuntime.checkActive(frontend);
                    frontend.applyDmaConsent(new DmaConsent((Boolean) null, -10, (Boolean) null, (String) null), true);
                } else if (TextUtils.isEmpty(runtime.getIdentity().getGoogleAppId())) {
                    zzdd initParams = initConfig.params;
                    if (initParams != null) {
                        Bundle consentBundle = initParams.zzd;
                        if (consentBundle != null && ConsentSettings.canOverride(30, dmaSource)) {
                            DmaConsent bundleConsent = DmaConsent.fromBundle(30, consentBundle);

                            // apply only when the bundle sets at least one status
                            Iterator statuses = bundleConsent.statuses.values().iterator();
                            while (statuses.hasNext()) {
                                if (statuses.next() != uninitialized) {
                                    MeasurementRuntime.checkActive(frontend);
                                    frontend.applyDmaConsent(bundleConsent, true);
                                    break;
                                }
                            }
                        }
                    }
                }

                // A missing metadata value counts as enabled, so TCF is turned off only by an
                // explicit false.
                Boolean tcfEnabled = config.getMetadataBoolean("google_analytics_tcf_data_enabled");
                MeasurementRuntime frontendRuntime = frontend.runtime;

                if (tcfEnabled == null || tcfEnabled) {
                    MeasurementRuntime.checkInitialized(runtimeLogger);
                    debug.log("TCF client enabled.");
                    MeasurementRuntime.checkActive(frontend);
                    frontend.checkOnWorkerThread();

                    Logger frontendLogger = frontendRuntime.logger;
                    MeasurementRuntime.checkInitialized(frontendLogger);
                    frontendLogger.debug.log("Register tcfPrefChangeListener.");

                    // The TCF task and listener are created once and reused, so running this again
                    // registers the same listener object.
                    if (frontend.tcfListener == null) {
                        frontend.tcfTask = new FrontendTask(frontend, frontendRuntime, 2);
                        frontend.tcfListener = new TcfPreferenceListener(frontend);
                    }

                    Preferences frontendPreferences = frontendRuntime.preferences;
                    MeasurementRuntime.checkCreated(frontendPreferences);

                    // The frontend's listener is registered on the TCF preferences, and then the
                    // current TCF data is read once straight away.
                    frontendPreferences.getTcfPreferences().registerOnSharedPreferenceChangeListener(frontend.tcfListener);
                    MeasurementRuntime.checkActive(frontend);
                    frontend.readTcfData();
                }

                LongPreference firstOpenTime = preferences.firstOpenTime;
                long firstOpen = firstOpenTime.get();
                long startTime = runtime.startTime;

                // First-open time is persisted only when none is stored yet (0), using the
                // runtime's start time.
                if (firstOpen == 0L) {
                    MeasurementRuntime.checkInitialized(runtimeLogger);
                    verbose.logValue(startTime, "Persisting first open");

                    firstOpenTime.set(startTime);
                }

                MeasurementRuntime.checkActive(frontend);

                AdIdTracker adIdTracker = frontend.adIdTracker;
                // When ad-id tracking is on and expired, the pending ad-id data stored in
                // preferences is cleared.
                if (adIdTracker.isTracking() && adIdTracker.isExpired()) {
                    Preferences trackerPreferences = adIdTracker.runtime.preferences;
                    MeasurementRuntime.checkCreated(trackerPreferences);
                    trackerPreferences.pendingAdIdData.set(null);
                }

                // When uploading is not possible, the permission and component checks below run
                // only if measurement is enabled. Their results are only logged.
                if (!runtime.canUpload()) {
                    if (runtime.isEnabled()) {
                        if (!utils.hasPermission("android.permission.INTERNET")) {
                            MeasurementRuntime.checkInitialized(runtimeLogger);
                            error.log("App is missing INTERNET permission");
                        }

                        if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                            MeasurementRuntime.checkInitialized(runtimeLogger);
                            error.log("App is missing ACCESS_NETWORK_STATE permission");
                        }

                        Context runtimeContext = runtime.context;

                        // Receiver and service registration is checked only for apps that are
                        // neither instant apps nor running service-side.
                        if (!PackageManagerAccess.of(runtimeContext).isCallerInstantApp() && !config.isServiceSide()) {
                            if (!Utils.isReceiverEnabled(runtimeContext)) {
                                MeasurementRuntime.checkInitialized(runtimeLogger);
                                error.log("AppMeasurementReceiver not registered/enabled");
                            }

                            if (!Utils.isServiceEnabled(runtimeContext)) {
                                MeasurementRuntime.checkInitialized(runtimeLogger);
                                error.log("AppMeasurementService not registered/enabled");
                            }
                        }

                        MeasurementRuntime.checkInitialized(runtimeLogger);
                        error.log("Uploading is not possible. App measurement disabled");
                    }
                } else {
                    boolean empty = TextUtils.isEmpty(runtime.getIdentity().getGoogleAppId());
                    ValueHolder appInstanceId = preferences.appInstanceId;

                    if (!empty) {
                        String googleAppId = runtime.getIdentity().getGoogleAppId();
                        preferences.checkOnWorkerThread();
                        String storedAppId = preferences.getSharedPreferences().getString("gmp_app_id", null);

                        // A change of Google app id is detected only when both the new and the
                        // stored ids are non-empty. A first launch with no stored id skips this
                        // reset.
                        if (!TextUtils.isEmpty(googleAppId) && !TextUtils.isEmpty(storedAppId)) {
                            Preconditions.checkNotEmpty(googleAppId);

                            if (!googleAppId.equals(storedAppId)) {
                                MeasurementRuntime.checkInitialized(runtimeLogger);
                                info.log("Rechecking which service to use due to a GMP App Id change");

                                preferences.checkOnWorkerThread();
                                // Preferences are cleared in full, but measurement_enabled is read
                                // first and written back, so an explicit user choice survives the
                                // reset.
                                Boolean measurementEnabled = null;

                                if (preferences.getSharedPreferences().contains("measurement_enabled")) {
                                    measurementEnabled = preferences.getSharedPreferences().getBoolean("measurement_enabled", true);
                                }

                                SharedPreferences.Editor e2 = preferences.getSharedPreferences().edit();
                                e2.clear();
                                e2.apply();

                                if (measurementEnabled != null) {
                                    preferences.checkOnWorkerThread();
                                    SharedPreferences.Editor e3 = preferences.getSharedPreferences().edit();
                                    e3.putBoolean("measurement_enabled", measurementEnabled);
                                    e3.apply();
                                }

                                // After the app id change, local data is cleared, the service
                                // connection is restarted, first-open time is reset to the start
                                // time, and the cached app instance id is dropped.
                                runtime.getStore().clear();
                                runtime.serviceClient.disconnect();
                                runtime.serviceClient.connect();
                                firstOpenTime.set(startTime);
                                appInstanceId.set(null);
                            }
                        }

                        // The current id is written after any reset above, so the next startup
                        // compares against this one.
                        String currentAppId = runtime.getIdentity().getGoogleAppId();
                        preferences.checkOnWorkerThread();
                        SharedPreferences.Editor editor = preferences.getSharedPreferences().edit();
                        editor.putString("gmp_app_id", currentAppId);
                        editor.apply();
                    }

                    // Without analytics storage consent, the cached app instance id is dropped
                    // before it is copied to the frontend, so the frontend receives null.
                    if (!preferences.getConsentSettings().isGranted(analyticsType)) {
                        appInstanceId.set(null);
                    }

                    MeasurementRuntime.checkActive(frontend);
                    String cachedId = appInstanceId.get();
                    frontend.appInstanceId.set(cachedId);

                    try {
                        // Loading the remote-config class only tests whether it is present. When
                        // it is missing, any stored feature rollouts are cleared and a warning is
                        // logged.
                        utilsRuntime.context.getClassLoader().loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                    } catch (ClassNotFoundException e) {
                        ValueHolder rollouts = preferences.featureRollouts;
                        if (!TextUtils.isEmpty(rollouts.get())) {
                            MeasurementRuntime.checkInitialized(runtimeLogger);
                            runtimeLogger.warning.log("Remote config removed with active feature rollouts");
                            rollouts.set(null);
                        }
                    }

                    if (!TextUtils.isEmpty(runtime.getIdentity().getGoogleAppId())) {
                        boolean enabled = runtime.isEnabled();
                        SharedPreferences sp = preferences.sharedPreferences;
                        // Deferred collection is set from the enabled state only when neither the
                        // stored preference nor the config already provides a value.
                        if ((sp == null || !sp.contains("deferred_analytics_collection")) && !config.hasDeferredCollection()) {
                            preferences.setDeferredCollection(!enabled);
                        }
                        if (enabled) {
                            MeasurementRuntime.checkActive(frontend);
                            frontend.onCollectionEnabled();
                        }

                        SessionManager sessionManager = runtime.sessionManager;
                        MeasurementRuntime.checkActive(sessionManager);
                        sessionManager.activityTracker.reset();
                        runtime.getServiceClient().requestAppInstanceId(new AtomicReference<>());
                        runtime.getServiceClient().setDefaultEventParameters(preferences.defaultEventParams.read());
                    }
                }

                zzql.zza();
                if (config.isFlagEnabled(null, Flags.TRIGGER_URIS_ENABLED)) {
                    utils.checkOnWorkerThread();
                    if (utils.getTriggerMode() == 1L) {
                        // The target time is the flag value in seconds times 1000, plus a random 0
                        // to 4999 ms, measured against elapsedRealtime. Example: flag 60, random
                        // 2000 and uptime 30000 ms gives a delay of 62000 - 30000 = 32000 ms.
                        long fetchAt = ((Integer) Flags.TRIGGER_FETCH_DELAY_SECONDS.get(null)).intValue() * 1000L + new Random().nextInt(5000);

                        // When the target time has already passed, the delay is clamped to 500 ms.
                        // Only delays longer than that are logged.
                        long delay = Math.max(500L, fetchAt - SystemClock.elapsedRealtime());
                        if (delay > 500L) {
                            MeasurementRuntime.checkInitialized(runtimeLogger);
                            verbose.logValue(delay, "Waiting to fetch trigger URIs until some time after boot. Delay in millis");
                        }

                        MeasurementRuntime.checkActive(frontend);
                        frontend.checkOnWorkerThread();
                        // The trigger fetch task is created once and rescheduled on every call.
                        if (frontend.triggerFetchTask == null) frontend.triggerFetchTask = new FrontendTask(frontend, frontendRuntime, 0);

                        frontend.triggerFetchTask.schedule(delay);
                    }
                }

                // Set last, so it becomes true only after every startup step above has completed.
                preferences.started.set(true);
                return;
            }
            case 8: {
                ServiceImpl service = (ServiceImpl) this.second;
                // The uploader must be initialised before its app metadata is read.
                service.uploader.ensureInitialized();

                ConditionalProperty property = (ConditionalProperty) this.first;
                Object value = property.property.getValue();
                Uploader uploader = service.uploader;
                // A null property value means the property is removed; any other value means it is
                // stored. Both need existing app metadata for the app id, and nothing happens when
                // that metadata is null. An empty appId throws from checkNotEmpty.
                if (value == null) {
                    String appId = property.appId;
                    Preconditions.checkNotEmpty(appId);
                    AppMetadata metadata = uploader.getAppMetadata(appId);
                    if (metadata != null) {
                        uploader.removeConditionalProperty(property, metadata);
                    }
                } else {
                    String appId = property.appId;
                    Preconditions.checkNotEmpty(appId);
                    AppMetadata metadata = uploader.getAppMetadata(appId);
                    if (metadata != null) {
                        uploader.setConditionalProperty(property, metadata);
                    }
                }

                return;
            }
            case 9: {
                Component component = (MeasurementFrontend) this.second;
                SessionManager sessionManager = component.runtime.sessionManager;
                MeasurementRuntime.checkActive(sessionManager);
                MeasurementRuntime sessionRuntime = sessionManager.runtime;
                Preferences preferences = sessionRuntime.preferences;
                MeasurementRuntime.checkCreated(preferences);

                // The session id stays null unless analytics storage is granted, the session has
                // not expired at the current wall-clock time, and the stored id is non-zero.
                Long sessionId = null;

                if (!preferences.getConsentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    Logger logger = sessionRuntime.logger;
                    MeasurementRuntime.checkInitialized(logger);
                    logger.notice.log("Analytics storage consent denied; will not get session id");
                } else {
                    Preferences current = sessionRuntime.preferences;
                    MeasurementRuntime.checkCreated(current);

                    if (!current.isSessionExpired(System.currentTimeMillis())) {
                        LongPreference lastSessionId = current.lastSessionId;
                        if (lastSessionId.get() != 0L) {
                            sessionId = lastSessionId.get();
                        }
                    }
                }

                MeasurementRuntime runtime = component.runtime;
                zzcu receiver = (zzcu) this.first;

                // A known id goes through Utils. Otherwise the receiver is called with null
                // directly, and a RemoteException from that call is only logged.
                if (sessionId != null) {
                    Utils utils = runtime.utils;
                    MeasurementRuntime.checkCreated(utils);
                    utils.sendLong(receiver, sessionId);
                } else {
                    try {
                        receiver.zzb(null);
                    } catch (RemoteException e) {
                        Logger logger = runtime.logger;
                        MeasurementRuntime.checkInitialized(logger);
                        logger.error.logValue(e, "getSessionId failed with exception");
                    }
                }

                return;
            }
            case 10:
                ((MeasurementFrontend) this.second).setMeasurementEnabled((Boolean) this.first, true);
                return;
            case 11: {
                Component component = (MeasurementFrontend) this.second;
                MeasurementRuntime runtime = component.runtime;
                Preferences preferences = runtime.preferences;
                MeasurementRuntime.checkCreated(preferences);

                preferences.checkOnWorkerThread();
                // A missing stored value is passed to parse as null. Its source is then compared
                // with the proposed one.
                DmaConsent stored = DmaConsent.parse(preferences.getSharedPreferences().getString("dma_consent_settings", null));

                DmaConsent proposed = (DmaConsent) this.first;

                int storedSource = stored.source;
                int proposedSource = proposed.source;
                // The proposed consent is saved only when its source is allowed to override the
                // stored source. Otherwise it is dropped, with a log line giving the proposed
                // source.
                boolean accepted = ConsentSettings.canOverride(proposedSource, storedSource);
                Logger logger = runtime.logger;

                if (accepted) {
                    SharedPreferences.Editor e2 = preferences.getSharedPreferences().edit();
                    e2.putString("dma_consent_settings", proposed.serialized);
                    e2.apply();

                    MeasurementRuntime.checkInitialized(logger);
                    logger.verbose.logValue(proposed, "Setting DMA consent(FE)");

                    MeasurementRuntime frontendRuntime = component.runtime;
                    // A remote service receives a ServiceTask. Otherwise app metadata is built and
                    // sent, but only when canSendToService is true.
                    if (frontendRuntime.getServiceClient().usesRemoteService()) {
                        ServiceClient client = frontendRuntime.getServiceClient();
                        client.checkOnWorkerThread();
                        client.checkStarted();
                        client.runOnService(new ServiceTask(client, 1));
                    } else {
                        ServiceClient client = frontendRuntime.getServiceClient();
                        client.checkOnWorkerThread();
                        client.checkStarted();
                        if (client.canSendToService()) {
                            AppMetadata metadata = client.buildAppMetadata(false);
                            client.runOnService(new AppMetadataTask(client, metadata));
                        }
                    }
                } else {
                    MeasurementRuntime.checkInitialized(logger);
                    Integer source = proposedSource;
                    logger.info.logValue(source, "Lower precedence consent source ignored, proposed source");
                }

                return;
            }
            case 12: {
                MeasurementFrontend frontend = ((AppMeasurementDynamiteService) this.second).runtime.frontend;
                MeasurementRuntime.checkActive(frontend);

                MeasurementCallback interceptor = (MeasurementCallback) this.first;
                frontend.checkOnWorkerThread();
                frontend.checkStarted();
                EventInterceptor current = frontend.eventInterceptor;

                // Setting the same interceptor again is allowed. A different interceptor is
                // accepted only while none is set; otherwise checkState throws.
                if (interceptor != current) {
                    Preconditions.checkState(current == null, "EventInterceptor already set.");
                }

                frontend.eventInterceptor = interceptor;
                return;
            }
            case 13: {
                MeasurementFrontend frontend = (MeasurementFrontend) this.first;
                frontend.checkOnWorkerThread();
                // Below API level 30 the list in second is ignored and nothing is queued or
                // processed.
                if (Build.VERSION.SDK_INT >= 30) {
                    Preferences preferences = frontend.runtime.preferences;
                    MeasurementRuntime.checkCreated(preferences);
                    SparseArray array = preferences.getTriggerUriTimestamps();

                    for (TriggerUri triggerUri : (List<TriggerUri>) this.second) {
                        int source = triggerUri.source;
                        // queue only URIs newer than the last one seen for this source
                        if (!array.contains(source) || (Long) array.get(source) < triggerUri.timestamp) {
                            frontend.getPendingTriggerUris().add(triggerUri);
                        }
                    }

                    // Pending URIs are processed even when this call added none.
                    frontend.processTriggerUris();
                }

                return;
            }
            case 14: {
                MeasurementRuntime runtime = ((MeasurementFrontend) this.first).runtime;
                AppIdentity identity = runtime.getIdentity();

                String previous = identity.trackedId;
                String current = (String) this.second;
                boolean changed = false;

                // Only a change away from a non-null previous id triggers a reset. The first
                // assignment from null, or the same id again, just stores the value.
                if (previous != null && !previous.equals(current)) changed = true;

                identity.trackedId = current;

                if (changed) runtime.getIdentity().reset();

                return;
            }
            case 15: {
                ServiceClient client = (ServiceClient) this.second;
                RemoteMeasurementService service = client.service;
                MeasurementRuntime runtime = client.runtime;

                // With no connected service the screen update is dropped, with only a log line and
                // no retry.
                if (service == null) {
                    Logger logger = runtime.logger;
                    MeasurementRuntime.checkInitialized(logger);
                    logger.error.log("Failed to send current screen to service");
                } else {
                    try {
                        ScreenInfo screen = (ScreenInfo) this.first;
                        if (screen == null) {
                            service.setCurrentScreen(0L, null, null, runtime.context.getPackageName());
                        } else {
                            service.setCurrentScreen(screen.id, screen.name, screen.className, runtime.context.getPackageName());
                        }

                        // The completion callback runs only after the remote call succeeds. A
                        // RemoteException skips it.
                        client.onServiceCallComplete();
                    } catch (RemoteException e) {
                        Logger logger = client.runtime.logger;
                        MeasurementRuntime.checkInitialized(logger);
                        logger.error.logValue(e, "Failed to send current screen to the service");
                    }
                }

                return;
            }
            case 16:
                ((ServiceConnector) this.second).client.onDisconnected((ComponentName) this.first);
                return;
            case 17: {
                ServiceClient client = ((ServiceConnector) this.second).client;
                // The service reference is cleared before deciding how to reconnect, so no calls
                // go to the old binder.
                client.service = null;

                // Error code 7777 delays the retry by the reconnect-delay flag, on a single-thread
                // scheduled executor that is created once and reused. Every other code reconnects
                // at once.
                if (((ConnectionOutcome) this.first).errorCode == 7777) {
                    if (client.reconnectExecutor == null) client.reconnectExecutor = Executors.newScheduledThreadPool(1);

                    client.reconnectExecutor.schedule(new DelegatingRunnable(this, 5), ((Long) Flags.RECONNECT_DELAY.get(null)).longValue(), TimeUnit.MILLISECONDS);
                } else {
                    client.reconnect();
                }

                return;
            }
            case 18: {
                Uploader uploader = (Uploader) this.first;
                uploader.ensureInitialized();
                uploader.getScheduler().checkOnWorkerThread();
                // The pending list is created on first use. The new task is appended and then
                // every pending task is run.
                if (uploader.pendingTasks == null) uploader.pendingTasks = new ArrayList<>();

                uploader.pendingTasks.add((Runnable) this.second);
                uploader.runPendingTasks();
                return;
            }
            case 19:
                finishJob();
                return;
            case 20:
                registerTrigger();
                return;
            case 21:
                ((NetworkMonitor) this.second).connectivityManager.unregisterNetworkCallback((NetworkStateCallback) this.first);
                return;
            case 22:
                unregisterReceiver();
                return;
            case 23:
                deliverLiveData();
                return;
            case 24:
                setSessionToken();
                return;
            case 25:
                notifyVerificationFailed();
                return;
            case 26:
                dispatchUserUpdate();
                return;
            case 27:
                dispatchAuthListener();
                return;
            case 28:
                refreshToken();
                return;
            default:
                // Kind 29, and any kind with no case, drains a SerialExecutor from second. Any
                // other kind cast to SerialExecutor here would fail with ClassCastException.
                try {
                    drainQueue();
                } catch (Error error) {
                    // An Error escaping a task resets the state to 1 under the queue lock before
                    // it is rethrown, so the executor is not left at 4, which toString shows as
                    // RUNNING.
                    synchronized (((SerialExecutor) this.second).queue) {
                        ((SerialExecutor) this.second).state = 1;
                    }

                    throw error;
                }

                return;
        }
    }

    private void notifyVerificationFailed() {
        ((VerificationCallbacks) this.first).onVerificationFailed((AppException) this.second);
    }

    private void dispatchUserUpdate() {
        ((TokenChangeListener) this.first).onTokenChanged((FirebaseAuth) this.second);
    }

    private void dispatchAuthListener() {
        ((AuthChangeListener) this.first).onAuthChanged((FirebaseAuth) this.second);
    }

    private void refreshToken() {
        // Looks up the auth instance for the app named in first and refreshes only when a user is
        // signed in. Otherwise nothing happens.
        FirebaseAuth instance = FirebaseAuth.getInstance(AppInstance.getInstance((String) this.first));
        AuthUser user = instance.currentUser;

        if (user != null) {
            // The second argument is true, asking for a forced refresh rather than a cached token.
            // Failures go to a RefreshFailureListener built around this runnable.
            Task task = instance.getAccessToken(user, true);
            TokenRefresher.LOG.verbose("Token refreshing started");

            task.addOnFailureListener(new RefreshFailureListener(this, 3));
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 20: {
                // Kind 20 appends one node holding the callback from second to the helper's chain,
                // then lets the helper build the string.
                ValueHolder helper = ToStringHelpers.of(this);
                ValueNode node = new ValueNode(9);
                helper.tail.next = node;
                helper.tail = node;
                node.value = (MeasurementCallback) this.second;
                return helper.toString();
            }
            case 29: {
                String str;
                Runnable running = (Runnable) this.first;

                // While drainQueue is running a task, first holds it, so the string names that
                // task. Otherwise the executor state is shown.
                if (running != null) str = "SequentialExecutorWorker{running=" + running + "}";
                else {
                    StringBuilder builder = new StringBuilder("SequentialExecutorWorker{state=");
                    int state = ((SerialExecutor) this.second).state;

                    // Maps the state to a name: 1 is IDLE, 2 QUEUING, 3 QUEUED and 4 RUNNING. Any
                    // other value prints the text "null".
                    str = builder.append(state != 1 ? state != 2 ? state != 3 ? state != 4 ? "null" : "RUNNING" : "QUEUED" : "QUEUING" : "IDLE").append("}").toString();
                }

                return str;
            }
            default:
                return super.toString();
        }
    }

    /**
     * Runs queued tasks one at a time on the caller's thread until the queue is empty. Polling and
     * state changes happen under the queue lock, while each task runs outside it.
     */
    public void drainQueue() {
        boolean claimed = false;
        boolean interrupted = false;
        try {
            while (true) {
                synchronized (((SerialExecutor) this.second).queue) {
                    // The executor is claimed only once per call: the run count is bumped and the
                    // state set to 4. If the state is already 4, another worker owns the queue and
                    // this call returns at once.
                    if (!claimed) {
                        SerialExecutor executor = (SerialExecutor) this.second;
                        if (executor.state == 4) {
                            return;
                        }
                        executor.workerRunCount += 1L;
                        executor.state = 4;

                        claimed = true;
                    }

                    // The polled task is kept in first so toString can report it. A null poll ends
                    // the drain and sets the state back to 1 before the lock is released.
                    this.first = ((SerialExecutor) this.second).queue.poll();

                    if (this.first == null) {
                        ((SerialExecutor) this.second).state = 1;
                        return;
                    }
                }

                // The interrupt flag is cleared before each task, so one task's interrupt does not
                // carry into the next. Any interrupt seen is remembered for the end.
                interrupted |= Thread.interrupted();

                try {
                    ((Runnable) this.first).run();
                } catch (RuntimeException exception) {
                    // A RuntimeException from a task is logged, and the loop continues with the
                    // next one. Errors are not caught here.
                    SerialExecutor.LOGGER.log(Level.SEVERE, "Exception while executing runnable " + this.first, exception);
                } finally {
                    // first is cleared after every task, whether it finished or threw, so toString
                    // stops reporting it as running.
                    this.first = null;
                }
            }

        } finally {
            // A remembered interrupt is restored on the way out, so the thread's caller still sees
            // it.
            if (interrupted) Thread.currentThread().interrupt();
        }
    }

    private void registerTrigger() {
        MeasurementCallback callback = (MeasurementCallback) this.second;
        PendingResult result = (PendingResult) this.first;
        try {
            // The future must already be done. An ExecutionException passes its cause to the
            // callback, and any other Throwable is passed as it is. Both failures return before
            // the frontend is touched.
            FutureResults.getDone(result);
        } catch (ExecutionException e) {
            callback.handleFailure(e.getCause());
            return;
        } catch (Throwable t) {
            callback.handleFailure(t);
            return;
        }

        MeasurementFrontend frontend = callback.frontend;
        frontend.checkOnWorkerThread();
        callback.markDone();
        // On success the registering flag is cleared and the backoff is reset to 1. Processing
        // then continues with the next pending trigger URI.
        frontend.registeringTrigger = false;
        frontend.triggerBackoff = 1;

        Logger logger = frontend.runtime.logger;
        MeasurementRuntime.checkInitialized(logger);

        TriggerUri triggerUri = callback.trigger;
        logger.debug.logValue(triggerUri.uri, "Successfully registered trigger URI");

        frontend.processTriggerUris();
    }


    private void finishJob() {
        ServiceHolder holder = (ServiceHolder) this.first;
        Log.v("FA", "[sgtm] AppMeasurementJobService processed last Scion upload request.");
        ((JobServiceClient) holder.service).onJobFinished((JobParameters) this.second);
    }

    private void unregisterReceiver() {
        NetworkMonitor monitor = (NetworkMonitor) this.second;
        // The receiver in first is unregistered from the monitor's context.
        monitor.context.unregisterReceiver((NetworkReceiver) this.first);
    }

    private void deliverLiveData() {
        LoadTask task = (LoadTask) this.second;
        Object result = this.first;

        // A cancelled task never delivers its result. If it was the loader's cancelling task, that
        // slot is cleared and the next pending task is started.
        if (task.cancelled.get()) {
            AsyncLoader loader = task.loader;
            if (loader.cancellingTask == task) {
                loader.cancellingTask = null;
                loader.executePendingTask();
            }
        } else {
            AsyncLoader loader = task.loader;
            // A task that is no longer the loader's current one gets the same cancelling-task
            // cleanup, and its result is dropped.
            if (loader.task != task) {
                if (loader.cancellingTask == task) {
                    loader.cancellingTask = null;
                    loader.executePendingTask();
                }
            } else if (!loader.abandoned) {
                loader.task = null;
                MutableLiveData<Object> target = loader.target;
                if (target != null) {
                    // On the main looper the value is set directly; from any other thread it is
                    // posted, because setValue must run on the main thread.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        target.setValue(result);
                    } else {
                        target.postValue(result);
                    }
                }
            }
        }

        // Every path marks the task with status 3, whether its result was delivered, dropped or
        // cancelled.
        task.status = 3;
    }

    private void setSessionToken() {
        MediaBrowserImpl browser = (MediaBrowserImpl) this.second;
        ArrayList arrayList = (ArrayList) browser.pendingRootExtras;
        boolean empty = arrayList.isEmpty();
        MediaSessionCompat.Token token = (MediaSessionCompat.Token) this.first;

        // Bundles waiting for root extras get the session binder only if the token carries one.
        // The waiting list is cleared either way, so those bundles are not processed again.
        if (!empty) {
            IInterface session = token.getExtraBinder();
            if (session != null) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    Bundle bundle = (Bundle) it.next();
                    bundle.putBinder("extra_session_binder", session.asBinder());
                }
            }

            arrayList.clear();
        }

        // The platform session token is passed to the service whether or not any bundles were
        // waiting.
        browser.service.setSessionToken((MediaSession.Token) token.getToken());
    }

}
