/*
 * A session's state, holding only whether it has expired; it starts as false.
 */
package monitor

class SessionState {
    var expired = false
}
