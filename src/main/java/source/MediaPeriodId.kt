package source

// adGroupIndex is -1 for a period that is not an ad.
data class MediaPeriodId(val periodUid: Any, val adGroupIndex: Int = -1) {
    /**
     * Any index other than -1, even a negative one, counts as an ad.
     */
    fun isAd() = adGroupIndex != -1
}
