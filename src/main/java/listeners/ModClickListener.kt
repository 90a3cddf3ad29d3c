package listeners

import dev.orange.seventyfour.json.ModData

interface ModClickListener {
    /**
     * Receives the full data of the chosen mod.
     */
    fun onModSelected(data: ModData)
}
