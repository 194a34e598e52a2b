package analytics;

public enum ConsentStatus {
    /**
     * The ordinal is the stored digit; reordering changes the meaning of saved settings.
     */
    UNINITIALIZED, POLICY, DENIED, GRANTED;

    // Reads a manifest or bundle value: a boolean, "granted", "denied" or "eu_consent_policy"; anything else is unset.
    public static ConsentStatus of(Object value) {
        if (value instanceof Boolean) return (Boolean) value ? GRANTED : DENIED;
        return "granted".equals(value) ? GRANTED : "denied".equals(value) ? DENIED : "eu_consent_policy".equals(value) ? POLICY : UNINITIALIZED;
    }
}
