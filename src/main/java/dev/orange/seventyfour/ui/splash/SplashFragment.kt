/*
 * Runs the startup screen: it restores saved user lists from the activity's preferences into
 * AppState, starts the mod and ad list fetches, animates loading dots and steps a progress bar
 * through 10, 33 and 67. A coroutine on the fragment's lifecycle scope then waits 6800 ms in total
 * before asking BannerAds to show an ad, passing AfterSplashAction to be run with this fragment.
 * That action sets animationDone, replaces the splash with the main screen, and opens billing on
 * top when no purchase exists and billing products have loaded. The dots job started in
 * onCreateView is stopped in onDestroyView.
 */
package dev.orange.seventyfour.ui.splash

import ad.banner.BannerAds
import android.content.Context
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import animation.LoadingDotsAnimator
import app.syrop.textures.mc.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dev.orange.seventyfour.MainActivity
import dev.orange.seventyfour.billing.BillingManager
import dev.orange.seventyfour.billing.BillingState
import dev.orange.seventyfour.json.AdsAppList
import dev.orange.seventyfour.json.ModsList
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import premium.PurchaseStatus
import splashmodel.SplashViewModel
import state.AppState

class SplashFragment : Fragment() {

    /**
     * Set only by AfterSplashAction; if the view is created again after that, onCreateView
     * navigates to main at once.
     */
    private var animationDone = false
    private val viewModel by activityViewModels<SplashViewModel>()
    private lateinit var tags: Array<String>
    private lateinit var progressBar: ProgressBar
    /**
     * Holds the job returned by LoadingDotsAnimator.start so onDestroyView can stop it.
     */
    private lateinit var animJob: Job

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        val view = inflater.inflate(R.layout.fragment_splash, container, false)

        // -------- ПРОГРЕСС --------

        progressBar = view.findViewById(R.id.progressBar)
        progressBar.progress = 10

        viewModel.attach(this)
        // Tag names from resources, handed to ModsList.fetch along with the premium tag.
        tags = resources.getStringArray(R.array.mod_tags)

        // -------- АНИМАЦИЯ --------

        val tv = view.findViewById<TextView>(R.id.loading_dots_tv)
        val frames = resources.getStringArray(R.array.loading_dots)

        animJob = LoadingDotsAnimator.start(tv, frames)

        val preferences = requireActivity().getPreferences(Context.MODE_PRIVATE)
        if (preferences != null) {
            val gson = Gson()

            // Each key is read with an empty default; blank values are skipped, so AppState keeps
            // whatever it already held for that list.
            val favorites = preferences.getString("favorites", "")
            if (!favorites.isNullOrBlank()) {
                AppState.favorites = gson.fromJson(favorites, object : TypeToken<ArrayList<Int>>() {}.type)
            }
            val downloads = preferences.getString("downloads", "")
            if (!downloads.isNullOrBlank()) {
                AppState.downloads = gson.fromJson(downloads, object : TypeToken<ArrayList<Int>>() {}.type)
            }
            val settings = preferences.getString("settings", "")
            if (!settings.isNullOrBlank()) {
                AppState.settings = gson.fromJson(settings, object : TypeToken<ArrayList<Boolean>>() {}.type)
            }
            val viewedJson = preferences.getString("viewed", "")
            if (!viewedJson.isNullOrBlank()) {
                // Stored as a JSON array by MainFragment; converting to a mutable set drops any
                // repeated ids, e.g. [3, 3, 7] becomes {3, 7}.
                val viewed: ArrayList<Int> = gson.fromJson(viewedJson, object : TypeToken<ArrayList<Int>>() {}.type)
                AppState.viewed = viewed.toMutableSet()
            }

            progressBar.progress = 33

            // the decoded link is used without its first three characters
            val modsUrl = String(Base64.decode(getString(R.string.api_link), Base64.URL_SAFE)).drop(3) + getString(R.string.api_request) + getString(R.string.api_ending)
            val modsTag = getString(R.string.premium_tag)
            ModsList.fetch(requireContext(), modsUrl, tags, modsTag)

            progressBar.progress = 67

            // Built like modsUrl, but with a single request suffix.
            val adUrl = String(Base64.decode(getString(R.string.api_ads_app), Base64.URL_SAFE)).drop(3) + getString(R.string.api_ads_app_request)
            AdsAppList.fetch(requireContext(), adUrl)
        }

        if (animationDone) 
            navigateToMain()
        
        lifecycleScope.launch {
            // Waits the fixed 1500 ms in run plus 5300 ms, 6800 ms in all; lifecycleScope belongs
            // to the fragment, not its view.
            SplashTimerCoroutine(5300, this@SplashFragment).run()
        }
        return view
    }

    override fun onDestroyView() {
        // Stops the animation job started in onCreateView before the view is destroyed.
        LoadingDotsAnimator.stop(animJob)
        super.onDestroyView()
    }

    private fun navigateToMain() {
        // The inclusive pop removes the splash entry itself from the back stack before main is
        // pushed.
        findNavController().popBackStack(R.id.splashFragment, true)
        (requireActivity() as MainActivity).bottomNavigation.visibility = View.VISIBLE
        findNavController().navigate(R.id.mainFragment, null)
    }

    private class SplashTimerCoroutine(private val delayMs: Long, private val fragment: SplashFragment) {

        suspend fun run() {
            delay(1500)
            delay(delayMs)
            BannerAds.showWithDelay(fragment.requireActivity(), fragment.viewModel, AfterSplashAction)
        }

        /**
         * A singleton with no state of its own; it acts only on the fragment it is invoked with.
         */
        private object AfterSplashAction : (SplashFragment) -> Unit {

            override fun invoke(fragment: SplashFragment) {

                fragment.animationDone = true
                // navigateToMain runs in either case, and first, since it pops everything up to the
                // splash. The billing screen then opens on top only when status is Not and billing
                // has loaded.
                fragment.navigateToMain()
                if (BillingManager.purchaseStatus.value == PurchaseStatus.Not && BillingManager.productState.value is BillingState.Loaded) {
                    fragment.findNavController().navigate(R.id.billingFragment, null)
                }
            }
        }
    }
}
