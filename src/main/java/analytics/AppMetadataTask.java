/*
 * Runnable that hands one AppMetadata to the client's current remote service, so client.service
 * must be non-null when it runs.
 */
package analytics;

public final class AppMetadataTask implements Runnable {
    public final ServiceClient client;
    public final AppMetadata metadata;

    public AppMetadataTask(ServiceClient client, AppMetadata metadata) {
        this.client = client;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        client.service.updateAppMetadata(metadata);
    }
}
