/*
 * Gives typed access to the runtime's SharedPreferences for consent, sessions, TCF data, trigger
 * URI timestamps and default event parameters. Every accessor here reads sharedPreferences, which
 * is null until start-up assigns it, so none of them may run before then. The LongPreference and
 * ValueHolder fields share this object.
 */
package analytics;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import prefs.ValueHolder;

// The runtime's stored state; the start-up opens sharedPreferences.
public final class Preferences extends Component {
    public SharedPreferences sharedPreferences;
    public boolean hasBeenOpened;
    public HealthMonitor healthMonitor;
    public final LongPreference firstOpenTime = new LongPreference(this, "first_open_time");
    public final LongPreference lastSessionId = new LongPreference(this, "last_session_id");
    public final ValueHolder appInstanceId = new ValueHolder(this, "app_instance_id");
    public final ValueHolder featureRollouts = new ValueHolder(this, "feature_rollouts");
    public final ValueHolder pendingAdIdData = new ValueHolder(this, "pending_ad_id_data");
    public final AtomicBoolean started = new AtomicBoolean();
    public final EventParams defaultEventParams = new EventParams();

    public Preferences(MeasurementRuntime runtime) { super(runtime); }

    public SharedPreferences getSharedPreferences() { return sharedPreferences; }

    // Absent consent has source 100, which any source may override.
    public ConsentSettings getConsentSettings() {
        // The string holds one digit per ConsentType; e.g. "032" means ad storage unset, analytics
        // storage granted and ad user data denied.
        return new ConsentSettings(sharedPreferences.getString("consent_settings", null), sharedPreferences.getInt("consent_source", 100));
    }

    public void setDeferredCollection(Boolean deferred) {
        sharedPreferences.edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }

    // A session ends after 30 minutes without activity.
    public boolean isSessionExpired(long now) { return now - sharedPreferences.getLong("last_session_time", 0L) > 1800000L; }

    // The app's default preferences, where a consent platform writes the IABTCF_ keys.
    public SharedPreferences getTcfPreferences() {
        // Mode 0 is MODE_PRIVATE, and the file name is the package name plus "_preferences".
        return runtime.context.getSharedPreferences(runtime.context.getPackageName() + "_preferences", 0);
    }

    // Timestamp of the last registered trigger URI per source.
    public SparseArray<Long> getTriggerUriTimestamps() {
        SparseArray<Long> timestamps = new SparseArray<>();
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            // 22 is the length of "trigger_uri_timestamp:", so the rest of the key is the source
            // number; e.g. trigger_uri_timestamp:3 maps source 3. A suffix that is not a number
            // throws NumberFormatException, and a value that is not a Long throws
            // ClassCastException.
            if (entry.getKey().startsWith("trigger_uri_timestamp:")) timestamps.put(Integer.parseInt(entry.getKey().substring(22)), (Long) entry.getValue());
        }
        return timestamps;
    }

    // The stored default event parameters, a JSON object of strings.
    public final class EventParams {
        public Bundle read() {
            Bundle params = new Bundle();
            try {
                // A missing key parses as an empty object, which gives an empty bundle.
                JSONObject json = new JSONObject(sharedPreferences.getString("default_event_parameters", "{}"));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Android's getString turns numbers and booleans into text, so each value is
                    // stored as a string.
                    params.putString(key, json.getString(key));
                }
            } catch (JSONException e) {
                // If parsing fails, the bundle is empty; if a later read fails, the keys already
                // copied stay in the bundle.
                runtime.logger.error.logValue(e, "Error loading default event parameters");
            }
            return params;
        }
    }
}
