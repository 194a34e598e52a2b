package analytics;

import java.util.EnumMap;
import java.util.Map;

// A consent status per type and the source that set them; toString() is the stored form, one digit per type.
public class ConsentSettings {
    public final EnumMap<ConsentType, ConsentStatus> statuses = new EnumMap<>(ConsentType.class);
    public final int source;

    public ConsentSettings(Map<ConsentType, ConsentStatus> statuses, int source) {
        // Every type gets an entry, so toString always writes one digit per type, in declaration
        // order.
        for (ConsentType type : ConsentType.values()) this.statuses.put(type, statuses.getOrDefault(type, ConsentStatus.UNINITIALIZED));
        this.source = source;
    }

    public ConsentSettings(int source) { this(new EnumMap<>(ConsentType.class), source); }

    public ConsentSettings(String stored, int source) {
        this(source);
        // Digits beyond the last type are ignored; a shorter string leaves the remaining types
        // unset. For example, "32" gives AD_STORAGE GRANTED, ANALYTICS_STORAGE DENIED and
        // AD_USER_DATA unset.
        for (int i = 0; stored != null && i < stored.length() && i < statuses.size(); i++) {
            // A character outside 0-3 has no status and throws.
            statuses.put(ConsentType.values()[i], ConsentStatus.values()[stored.charAt(i) - '0']);
        }
    }

    // Only an explicit denial withholds consent.
    public boolean isGranted(ConsentType type) { return statuses.get(type) != ConsentStatus.DENIED; }

    // A lower source number takes precedence; an equal source may replace its own setting.
    public static boolean canOverride(int newSource, int storedSource) { return newSource <= storedSource; }

    @Override
    public String toString() {
        StringBuilder stored = new StringBuilder();
        // EnumMap iterates in declaration order, which matches the order the parser reads.
        for (ConsentStatus status : statuses.values()) stored.append(status.ordinal());
        return stored.toString();
    }
}
