/*
 * Immutable result of a connection attempt that carries only its integer error code.
 */
package connection;

public final class ConnectionOutcome {
    public final int errorCode;

    public ConnectionOutcome(int errorCode) {
        this.errorCode = errorCode;
    }
}
