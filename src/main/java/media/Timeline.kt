package media

// Periods by uid, each with its start offset in its window.
open class Timeline(val periodPositions: Map<Any, Long>) {
    class Period {
        var positionInWindowUs = 0L
    }

    fun isEmpty() = periodPositions.isEmpty()

    fun getPeriodByUid(uid: Any, period: Period): Period {
        // getValue throws NoSuchElementException for a uid not in the map.
        period.positionInWindowUs = periodPositions.getValue(uid)
        return period
    }
}
