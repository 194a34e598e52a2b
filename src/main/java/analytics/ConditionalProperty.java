/*
 * Pairs an app id with one named property value, held as a map entry from name to value.
 */
package analytics;

import java.util.Map;

public final class ConditionalProperty {
    public final String appId;
    public final Map.Entry<String, Object> property;

    public ConditionalProperty(String appId, Map.Entry<String, Object> property) {
        this.appId = appId;
        this.property = property;
    }
}
