package listeners

interface AdsClickListener {
    /**
     * Receives the url the clicked entry carries.
     */
    fun onClick(url: String)
}
