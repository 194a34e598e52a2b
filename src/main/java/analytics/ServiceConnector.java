/*
 * Holds one ServiceClient; DelegatingRunnable kind 5 reads it to reconnect.
 */
package analytics;

public final class ServiceConnector {
    public final ServiceClient client;

    public ServiceConnector(ServiceClient client) {
        this.client = client;
    }
}
