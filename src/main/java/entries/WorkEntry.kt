/*
 * Wraps one Runnable in a read-only property.
 */
package entries

class WorkEntry(val task: Runnable)
