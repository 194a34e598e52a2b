/*
 * Builds the DMA consent from a Boolean, a bundle or a stored string. The serialized form is
 * computed once in the constructor, and parse reads it back.
 */
package analytics;

import android.os.Bundle;

import java.util.Collections;
import java.util.Map;

// The DMA consent (ad user data); serialized is "source;statuses;dmaRegion;cps".
public final class DmaConsent extends ConsentSettings {
    public final String serialized;

    public DmaConsent(Map<ConsentType, ConsentStatus> statuses, int source, Boolean dmaRegion, String cps) {
        super(statuses, source);
        // toString gives one digit per type; e.g. source 20, ad user data granted, region true and
        // cps null give "20;003;true;null".
        serialized = source + ";" + this + ";" + dmaRegion + ";" + cps;
    }

    public DmaConsent(Boolean adUserData, int source, Boolean dmaRegion, String cps) {
        // A null Boolean maps to UNINITIALIZED through ConsentStatus.of.
        this(Collections.singletonMap(ConsentType.AD_USER_DATA, ConsentStatus.of(adUserData)), source, dmaRegion, cps);
    }

    // Nothing stored gives an unset consent from source 100.
    public static DmaConsent parse(String serialized) {
        if (serialized == null) return new DmaConsent((Boolean) null, 100, null, null);
        // The limit -1 keeps empty trailing fields, so a string written by this class splits into
        // all four parts.
        String[] parts = serialized.split(";", -1);
        // The source 0 given to ConsentSettings is thrown away and the real source comes from
        // parts[0]. The text "null" written for an absent value reads back as null.
        return new DmaConsent(new ConsentSettings(parts[1], 0).statuses, Integer.parseInt(parts[0]),
                "null".equals(parts[2]) ? null : Boolean.valueOf(parts[2]), "null".equals(parts[3]) ? null : parts[3]);
    }

    public static DmaConsent fromBundle(int source, Bundle bundle) {
        // A missing ad_user_data key gives UNINITIALIZED; region and cps stay null.
        return new DmaConsent(Collections.singletonMap(ConsentType.AD_USER_DATA, ConsentStatus.of(bundle.getString("ad_user_data"))), source, null, null);
    }
}
