/*
 * Holds one Android Service reference in a public final field.
 */
package analytics;

import android.app.Service;

public final class ServiceHolder {
    public final Service service;

    public ServiceHolder(Service service) {
        this.service = service;
    }
}
