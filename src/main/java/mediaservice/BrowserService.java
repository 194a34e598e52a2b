/*
 * A callback contract for receiving a media session's token.
 */
package mediaservice;

import android.media.session.MediaSession;

public interface BrowserService {
    void setSessionToken(MediaSession.Token token);
}
