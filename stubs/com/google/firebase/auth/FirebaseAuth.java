// Stand-in for the sign-in service: one per app, with the signed-in user; getAccessToken issues a user's token.
package com.google.firebase.auth;

import appcore.AppInstance;
import auth.AuthUser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final Map<AppInstance, FirebaseAuth> INSTANCES = new HashMap<>();
    private final AppInstance app;
    public AuthUser currentUser;

    private FirebaseAuth(AppInstance app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance(AppInstance app) {
        return INSTANCES.computeIfAbsent(app, FirebaseAuth::new);
    }

    public Task<String> getAccessToken(AuthUser user, boolean forceRefresh) {
        if (app.deleted) return Tasks.forException(new IllegalStateException("App " + app.name + " was deleted"));
        // Tokens here are local random UUIDs, reused until forceRefresh; Firebase instead fetches
        // ID tokens from its servers.
        if (forceRefresh || user.token == null) user.token = UUID.randomUUID().toString();
        return Tasks.forResult(user.token);
    }
}
