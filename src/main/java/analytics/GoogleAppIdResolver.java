package analytics;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

// The app id: the override when set, else the app's google_app_id string resource, else null.
public final class GoogleAppIdResolver {
    public static String resolve(Context context, String override) {
        // Both null and empty overrides fall through to the resource.
        if (!TextUtils.isEmpty(override)) return override;
        Resources res = context.getResources();
        int id = res.getIdentifier("google_app_id", "string", context.getPackageName());
        // getIdentifier returns 0 when the app defines no such resource.
        return id == 0 ? null : res.getString(id);
    }
}
