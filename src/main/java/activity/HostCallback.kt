package activity

/** Callback a host's observer is registered for. */
interface HostCallback
