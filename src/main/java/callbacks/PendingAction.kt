/*
 * Holds one Runnable that can be replaced or cleared to null.
 */
package callbacks

class PendingAction(var action: Runnable?)
