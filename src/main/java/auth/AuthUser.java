package auth;

/** A signed-in user and its current token. */
public class AuthUser {
    /**
     * uid is fixed; token starts null and can be replaced.
     */
    public final String uid;
    public String token;

    public AuthUser(String uid) {
        this.uid = uid;
    }
}
