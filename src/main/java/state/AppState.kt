package state

import androidx.lifecycle.MutableLiveData
import dev.orange.seventyfour.json.AdsAppList
import dev.orange.seventyfour.json.ModData

/**
 * The app's in-memory state: the catalogue, the saved id lists and the mod that the sheet shows.
 */
object AppState {
    val loaded = MutableLiveData(false)
    val updates = MutableLiveData(false)
    val adsReady = MutableLiveData(false)

    /**
     * Null until the catalogue loads; hasNoMods treats null and empty alike.
     */
    var modsById: Map<Int, ModData>? = null
    var modIds: List<Int>? = null
    /**
     * isBusy only reads this flag, and callers set and clear it.
     */
    var fetching = false

    var favorites: ArrayList<Int>? = null
    var downloads: ArrayList<Int>? = null
    var settings: ArrayList<Boolean>? = null
    /**
     * Starts empty rather than null, unlike the saved lists.
     */
    var viewed: MutableSet<Int> = mutableSetOf()

    var mod: ModData? = null
    var ads: AdsAppList? = null

    fun hasNoMods() = modIds.isNullOrEmpty()

    fun isBusy() = fetching
}
