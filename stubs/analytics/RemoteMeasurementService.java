// Stand-in for the measurement service running in another process: records the calls it receives.
package analytics;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class RemoteMeasurementService {
    public final List<Object> received = new ArrayList<>();
    public String appInstanceId;
    public boolean dead; // the other process has died: calls fail

    public void setCurrentScreen(long id, String name, String className, String packageName) throws RemoteException {
        if (dead) throw new DeadObjectException();
        received.add(Arrays.asList(id, name, className, packageName));
    }

    public void setDmaConsent(String serialized) {
        received.add(serialized);
    }

    public void updateAppMetadata(AppMetadata metadata) {
        received.add(metadata);
    }

    public void setDefaultEventParameters(Bundle params) {
        received.add(params);
    }

    public String getAppInstanceId() {
        if (appInstanceId == null) appInstanceId = UUID.randomUUID().toString();
        return appInstanceId;
    }
}
