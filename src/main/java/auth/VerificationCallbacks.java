/*
 * Callback interface given the AppException that describes a failed verification.
 */
package auth;

import appcore.AppException;

public interface VerificationCallbacks {
    void onVerificationFailed(AppException exception);
}
