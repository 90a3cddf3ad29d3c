/*
 * Shows the main screen's two mod lists once AppState reports that loading has finished, and
 * records which mods the user has opened. onCreateView registers a loaded-state observer. When it
 * fires with true, it fills a two-item popular row and a full list from AppState, or shows
 * empty-data views. Picking a mod goes through BannerAds.showAd with a ModViewedAction, which
 * marks the mod viewed, saves the viewed set and refreshes both adapters before opening the mod.
 */
package dev.orange.seventyfour.ui.main

import ui.adapters.ModAdapter
import ui.adapters.PopularAdapter
import ad.banner.BannerAds
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.syrop.textures.mc.databinding.FragmentMainBinding
import common.BaseFragment
import com.google.gson.Gson
import dev.orange.seventyfour.json.ModData
import listeners.ModClickListener
import mainmodel.MainViewModel
import state.AppState

class MainFragment : BaseFragment(), ModClickListener {

    private val viewModel by activityViewModels<MainViewModel>()
    /**
     * Lazy, so the binding is inflated once per fragment instance and every onCreateView call
     * returns the same root.
     */
    private val binding by lazy { FragmentMainBinding.inflate(layoutInflater) }

    private var popularAdapter: PopularAdapter? = null
    private var modsAdapter: ModAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        AppState.loaded.observe(viewLifecycleOwner, LoadedObserver(this))

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        BannerAds.loadInto(binding.banner)
        viewModel.attach(this)
    }

    override fun onModSelected(data: ModData) {
        BannerAds.showAd(requireActivity(), viewModel, ModViewedAction(data))
    }

    private class LoadedObserver(private val fragment: MainFragment) : (Boolean) -> Unit {

        override fun invoke(loaded: Boolean) {
            // A false value changes nothing, so the progress view stays visible until loading
            // reports true.
            if (loaded) {
                if (AppState.hasNoMods()) {
                    fragment.binding.emptyDataOne.visibility = View.VISIBLE
                } else {
                    val mods = AppState.modsById!!
                    // two randomly picked mods for the popular row
                    val list = listOf(AppState.modIds!!.random(), AppState.modIds!!.random())
                    // random may return the same id twice; then the map holds one entry while the
                    // list still has two, e.g. ids [4, 9] can yield list [9, 9] and map {9}.
                    val popular = mapOf(list[0] to mods[list[0]]!!, list[1] to mods[list[1]]!!)
                    fragment.popularAdapter = PopularAdapter(list, popular, fragment)
                    fragment.binding.mainRvPopular.adapter = fragment.popularAdapter
                }
                if (AppState.hasNoMods()) {
                    fragment.binding.emptyDataTwo.visibility = View.VISIBLE
                } else {
                    fragment.modsAdapter = ModAdapter(
                        AppState.modIds!!,
                        AppState.modsById!!,
                        fragment
                    )
                    fragment.binding.mainRvMods.adapter = fragment.modsAdapter
                }
                fragment.binding.progressMods.visibility = View.GONE
            }
        }
    }

    private class ModViewedAction(private val data: ModData) : (MainFragment) -> Unit {

        override fun invoke(fragment: MainFragment) {
            data.viewed = true
            AppState.viewed.add(data.id)
            // Writes the whole viewed set as a JSON array under the key viewed, the same key
            // SplashFragment reads back at startup.
            val viewedJson = Gson().toJson(AppState.viewed)
            val editor = fragment.requireActivity().getPreferences(Context.MODE_PRIVATE).edit()
            editor.putString("viewed", viewedJson)
            editor.apply()
            // The adapters stay null until the observer has filled them; the safe calls then skip
            // the refresh.
            fragment.popularAdapter?.notifyDataSetChanged()
            fragment.modsAdapter?.notifyDataSetChanged()
            fragment.openMod(data)
        }
    }
}
