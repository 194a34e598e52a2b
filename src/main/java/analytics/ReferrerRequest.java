/*
 * Pairs the component that made a request with the package name it concerns.
 */
package analytics;

public final class ReferrerRequest {
    public final Component owner;
    public final String packageName;

    public ReferrerRequest(Component owner, String packageName) {
        this.owner = owner;
        this.packageName = packageName;
    }
}
