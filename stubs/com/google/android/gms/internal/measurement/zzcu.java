// Stand-in for the measurement wrapper's bundle receiver (a binder callback): records every bundle it is handed.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class zzcu {
    public final List<Bundle> received = new ArrayList<>();

    public void zzb(Bundle bundle) throws RemoteException { received.add(bundle); }
}
