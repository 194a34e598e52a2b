/*
 * Labels for the delayed tasks passed to WorkQueue.schedule.
 */
package app.tasks

enum class TimerKind { INDEX_BACKFILL, GARBAGE_COLLECTION, HEALTH_CHECK_TIMEOUT }
