/*
 * Holds the Database a backfill works on and a fixed one-minute delay.
 */
package local

class Backfiller(val persistence: Database) {
    companion object {
        const val DELAY_MS = 60_000L
    }
}
