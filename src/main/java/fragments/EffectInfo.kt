package fragments

// What an effect reports to its operation: complete() marks it done.
class EffectInfo {
    /**
     * Only complete() sets it, and it never goes back to false.
     */
    var completed = false
        private set

    fun complete() {
        completed = true
    }
}
