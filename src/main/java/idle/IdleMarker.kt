/*
 * A stateless marker class whose instances differ only by identity.
 */
package idle

class IdleMarker
