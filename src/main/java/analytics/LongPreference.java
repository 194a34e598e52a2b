/*
 * Both calls fetch the shared preferences on each use, so Preferences must have them open first;
 * set writes with apply, which does not wait for the disk.
 */
package analytics;

// One long value in the measurement preferences; 0 when unset.
public final class LongPreference {
    private final Preferences preferences;
    private final String key;

    public LongPreference(Preferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public long get() { return preferences.getSharedPreferences().getLong(key, 0L); }

    public void set(long value) { preferences.getSharedPreferences().edit().putLong(key, value).apply(); }
}
