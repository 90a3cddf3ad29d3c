/*
 * Lists the user's favourite mods, or an empty-state view when there are none, and holds a banner
 * ad. The list is rebuilt from AppState each time the shared update signal reports data. Once the
 * view exists, the banner loads, the activity is told, and the fragment attaches to a view model
 * shared with its activity. A tap goes through BannerAds.showAd, whose callback opens the mod.
 */
package dev.orange.seventyfour.ui.fav

import ui.adapters.FavAdapter
import ad.banner.BannerAds
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import common.BaseFragment
import databinding.FavBinding
import dev.orange.seventyfour.MainActivity
import dev.orange.seventyfour.json.ModData
import listeners.ModClickListener
import state.AppState
import viewmodel.FavViewModel

class FavFragment : BaseFragment(), ModClickListener {

    companion object {
        @JvmField
        val defaultIndex = 0
    }

    private val binding by lazy {
        FavBinding.inflate(layoutInflater)
    }

    private val viewModel: FavViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AppState.updates.observe(viewLifecycleOwner) { hasData ->
            if (hasData) {
                val favorites = AppState.favorites
                if (!favorites.isNullOrEmpty() && !AppState.isBusy()) {
                    binding.favRvMods.adapter =
                        FavAdapter(favorites, AppState.modsById!!, this)
                    binding.emptyData.visibility = View.GONE
                } else {
                    binding.emptyData.visibility = View.VISIBLE
                }
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        BannerAds.loadInto(binding.banner)
        (requireActivity() as MainActivity).onFragmentShown()
        viewModel.attach(this)
    }

    override fun onModSelected(data: ModData) {
        // The callback casts its argument to FavFragment, so the argument must be one or a
        // ClassCastException follows. The mod it opens is the one captured from this call.
        BannerAds.showAd(
            requireActivity(), viewModel
        ) {
            (it as FavFragment).openMod(data)
        }
    }

}
