/*
 * Pairs a host callback with the observer host it was registered through.
 */
package activity

import fragments.ObserverHost

class CallbackObserver(val callback: HostCallback, val host: ObserverHost)
