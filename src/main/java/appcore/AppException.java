package appcore;

/** A failure reported by the app's services. */
public class AppException extends Exception {
    /**
     * Keeps only the message; no cause is attached.
     */
    public AppException(String message) {
        super(message);
    }
}
