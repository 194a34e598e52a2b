package analytics;

import android.content.SharedPreferences;

// A change of an IABTCF_ key schedules a new read of the TCF data.
public final class TcfPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final MeasurementFrontend frontend;

    public TcfPreferenceListener(MeasurementFrontend frontend) { this.frontend = frontend; }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // A null key, as when preferences are cleared, is ignored; the read runs after 500 ms.
        if (key != null && key.startsWith("IABTCF_")) frontend.tcfTask.schedule(500L);
    }
}
