/*
 * Holds one Uploader, the per-app store, in a public final field.
 */
package analytics;

public final class ServiceImpl {
    public final Uploader uploader;

    public ServiceImpl(Uploader uploader) {
        this.uploader = uploader;
    }
}
