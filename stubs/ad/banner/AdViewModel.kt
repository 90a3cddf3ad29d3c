// Stand-in for the ad network's view model (ad.banner): holds the fragment that an ad's action runs
// with once the ad is done.
package ad.banner

import androidx.lifecycle.ViewModel

open class AdViewModel<F> : ViewModel() {
    var fragment: F? = null
        private set

    fun attach(fragment: F) {
        this.fragment = fragment
    }
}
