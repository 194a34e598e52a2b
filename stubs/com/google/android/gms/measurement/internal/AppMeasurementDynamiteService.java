// Stand-in for the measurement module's service inside the app: it owns the measurement runtime, built on create.
package com.google.android.gms.measurement.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import analytics.MeasurementRuntime;

public final class AppMeasurementDynamiteService extends Service {
    public MeasurementRuntime runtime;

    @Override
    public void onCreate() { runtime = new MeasurementRuntime(this); }

    // The stand-in offers no binder interface.
    @Override
    public IBinder onBind(Intent intent) { return null; }
}
