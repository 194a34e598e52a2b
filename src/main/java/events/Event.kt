/*
 * An event type with no state, so instances differ only by identity.
 */
package events

class Event
