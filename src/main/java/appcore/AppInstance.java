package appcore;

import java.util.HashMap;
import java.util.Map;

/** An app registered under a name (NamedApp is its other name); a deleted app stays findable. */
public class AppInstance {
    /**
     * Shared by all threads; every access locks on the map itself.
     */
    private static final Map<String, AppInstance> APPS = new HashMap<>();
    public final String name;
    public boolean deleted;

    public AppInstance(String name) {
        this.name = name;
        synchronized (APPS) {
            // A second app with the same name replaces the first in the registry.
            APPS.put(name, this);
        }
    }

    public static AppInstance getInstance(String name) {
        synchronized (APPS) {
            AppInstance app = APPS.get(name);
            // An unknown name throws instead of returning null.
            if (app == null) throw new IllegalStateException("No app named " + name);
            return app;
        }
    }

    public synchronized void delete() {
        // A second delete throws; deleted never returns to false.
        if (deleted) throw new IllegalStateException("App " + name + " was deleted");
        deleted = true;
    }
}
