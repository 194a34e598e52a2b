/*
 * Immutable record of the app id, instance id and stored DMA consent string, built by
 * ServiceClient.buildAppMetadata and sent by AppMetadataTask.
 */
package analytics;

public final class AppMetadata {
    public final String appId;
    public final String appInstanceId;
    public final String dmaConsent;

    public AppMetadata(String appId, String appInstanceId, String dmaConsent) {
        this.appId = appId;
        this.appInstanceId = appInstanceId;
        this.dmaConsent = dmaConsent;
    }
}
