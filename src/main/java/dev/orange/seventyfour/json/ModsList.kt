/*
 * Fetches the mod catalogue and publishes it into AppState. Each mod is marked against stored
 * downloads, favourites and viewed ids. Each mod's tags are derived from its id, and premium
 * follows the first tag.
 */
package dev.orange.seventyfour.json

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import state.AppState

class ModsList : ArrayList<ModData>() {

    companion object {
        /**
         * Loads the catalogue off the main thread and fills AppState; a failed fetch ends loading with
         * no mods.
         */
        fun fetch(context: Context, url: String, tags: Array<String>, premiumTag: String) {
            // Set before launching so loading shows at once; cleared only after results are
            // stored.
            AppState.fetching = true
            CoroutineScope(Dispatchers.Main).launch {
                val mods = fetchJson(url, ModsList::class.java)
                mods?.forEach { mod ->
                    mod.downloaded = AppState.downloads?.contains(mod.id) == true
                    mod.fav = AppState.favorites?.contains(mod.id) == true
                    mod.viewed = mod.id in AppState.viewed
                    // Tags cycle by id: with three tags, id 7 gets tags[1] and tags[2].
                    mod.tagOne = tags[mod.id % tags.size]
                    mod.tagTwo = tags[(mod.id + 1) % tags.size]
                    mod.setPremium(mod.tagOne == premiumTag)
                }
                // A null fetch leaves modsById empty, modIds null, yet loaded true.
                AppState.modsById = mods?.associateBy { it.id } ?: emptyMap()
                AppState.modIds = mods?.map { it.id }
                AppState.fetching = false
                AppState.loaded.value = true
                AppState.updates.value = true
            }
        }
    }
}
