// Stand-in for the support library's session token: b the framework token, a() the extra session binder or null.
package android.support.v4.media.session;

import android.os.IInterface;

public final class MediaSessionCompat$Token {
    public final Object b;
    private final IInterface extraBinder;

    public MediaSessionCompat$Token(Object b, IInterface extraBinder) {
        this.b = b;
        this.extraBinder = extraBinder;
    }

    public IInterface a() {
        return extraBinder;
    }
}
