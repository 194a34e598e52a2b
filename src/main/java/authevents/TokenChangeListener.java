/*
 * Callback given the FirebaseAuth instance when its token changes.
 */
package authevents;

import com.google.firebase.auth.FirebaseAuth;

public interface TokenChangeListener {
    void onTokenChanged(FirebaseAuth auth);
}
