package core;

import android.os.Bundle;
import java.util.ArrayList;
import mediaservice.BrowserService;

/** Browser side of a media session; root extras wait here until the session token arrives. */
public class MediaBrowserImpl {
    /**
     * Kept in arrival order; not synchronized.
     */
    public final ArrayList<Bundle> pendingRootExtras = new ArrayList<>();
    public final BrowserService service;

    public MediaBrowserImpl(BrowserService service) {
        this.service = service;
    }
}
