// Stand-in for the install-referrer service: answers the referrer stored for a package, or null.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class zzbq {
    public final Map<String, String> referrers = new HashMap<>();
    public final List<String> requests = new ArrayList<>();
    public boolean dead; // the service process has died: calls fail

    public Bundle zze(Bundle request) throws RemoteException {
        if (dead) throw new DeadObjectException();
        String packageName = request.getString("package_name");
        requests.add(packageName);
        String referrer = referrers.get(packageName);
        if (referrer == null) return null;
        Bundle response = new Bundle();
        response.putString("install_referrer", referrer);
        return response;
    }
}
