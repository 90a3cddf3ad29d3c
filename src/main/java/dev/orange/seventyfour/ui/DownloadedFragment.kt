/*
 * Shows the downloaded mods as a list, or an empty-state view when there are none. Each time the
 * shared update signal reports data, the list adapter is rebuilt from AppState's downloads and its
 * mods-by-id map, and taps on a mod come back through onModSelected to openMod.
 */
package dev.orange.seventyfour.ui

import ui.adapters.DownloadsAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import common.BaseFragment
import databinding.DownloadedBinding
import dev.orange.seventyfour.MainActivity
import dev.orange.seventyfour.json.ModData
import listeners.ModClickListener
import state.AppState

class DownloadedFragment: BaseFragment(), ModClickListener {

    companion object {
        @JvmField
        val defaultIndex = 0
    }

    /**
     * Inflated on first access and kept for the life of the fragment, so a recreated view reuses
     * the same binding.
     */
    private val binding by lazy { DownloadedBinding.inflate(layoutInflater) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AppState.updates.observe(viewLifecycleOwner) { hasData ->
            if (hasData) {
                val downloads = AppState.downloads
                if (!downloads.isNullOrEmpty() && !AppState.isBusy()) {
                    // modsById must be non-null whenever downloads exist and AppState is not busy,
                    // or the !! throws.
                    binding.downloadedMods.adapter = DownloadsAdapter(downloads, AppState.modsById!!, this)
                    binding.emptyData.visibility = View.GONE
                } else {
                    binding.emptyData.visibility = View.VISIBLE
                }
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (requireActivity() as MainActivity).onFragmentShown()
    }

    override fun onModSelected(data: ModData) = openMod(data)

}
