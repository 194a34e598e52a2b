package plugincore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventPlugin {
    /** Listeners shared by every plugin instance, by channel name. */
    public static final Map<String, Object> listenerCache = new HashMap<>();

    private final List<Runnable> cancellers;

    /** cancellers: how each of this plugin's event streams is cancelled. */
    public EventPlugin(List<Runnable> cancellers) {
        // Copied, so later changes to the caller's list don't affect cleanUp.
        this.cancellers = new ArrayList<>(cancellers);
    }

    public void cleanUp() {
        for (Runnable cancel : cancellers) cancel.run();
        // Cleared, so a second cleanUp cancels nothing twice.
        cancellers.clear();
    }
}
