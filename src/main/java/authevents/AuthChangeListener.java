/*
 * Callback given the FirebaseAuth instance when its auth state changes.
 */
package authevents;

import com.google.firebase.auth.FirebaseAuth;

public interface AuthChangeListener {
    void onAuthChanged(FirebaseAuth auth);
}
