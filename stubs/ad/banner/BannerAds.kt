// Stand-in for the ad network's banner and full-screen ads (ad.banner); there is no ad network here.
// Banners never load, so their containers stay hidden, and a full-screen ad is skipped: its action
// runs at once with the fragment attached to the view model.
package ad.banner

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup

object BannerAds {
    var application: Application? = null
        private set

    fun init(app: Application) {
        application = app
    }

    fun loadInto(container: ViewGroup) {
        container.visibility = View.GONE
    }

    fun <F> showAd(activity: Activity, viewModel: AdViewModel<F>, action: (F) -> Unit) {
        viewModel.fragment?.let(action)
    }

    fun <F> showWithDelay(activity: Activity, viewModel: AdViewModel<F>, action: (F) -> Unit) =
        showAd(activity, viewModel, action)
}
