package dev.orange.seventyfour.json

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import state.AppState

/**
 * Concrete subclass gives a parser a non-generic list type to target.
 */
class AdsAppList : ArrayList<AdsAppData>() {

    companion object {
        /**
         * Loads the ad-apps list off the main thread into AppState.ads, then reports adsReady.
         */
        fun fetch(context: Context, url: String) {
            CoroutineScope(Dispatchers.Main).launch {
                fetchJson(url, AdsAppList::class.java)?.let {
                    AppState.ads = it
                    AppState.adsReady.value = true
                }
            }
        }
    }
}
