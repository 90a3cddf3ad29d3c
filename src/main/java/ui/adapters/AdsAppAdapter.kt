/*
 * Shows ad entries in a RecyclerView with one row per AdsAppData, inflated from item_ads_app
 * through AdsAppItemBinding. Each row loads its image with Picasso and, when tapped, passes its
 * url to the listener. The ModBottomSheetFragment given to the constructor acts as that listener.
 */
package ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.syrop.textures.mc.R
import bindings.AdsAppItemBinding
import dev.orange.seventyfour.json.AdsAppData
import dev.orange.seventyfour.json.AdsAppList
import com.squareup.picasso.Picasso
import listeners.AdsClickListener
import app.pelleno.ModBottomSheetFragment

class AdsAppAdapter(
    ads: AdsAppList,
    onClick: ModBottomSheetFragment
) : RecyclerView.Adapter<AdsAppAdapter.AdsAppViewHolder>() {

    private val ads: List<AdsAppData> = ads
    private val listener: AdsClickListener = onClick

    class AdsAppViewHolder(
        val binding: AdsAppItemBinding
    ) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int {
        return ads.size
    }

    override fun onBindViewHolder(holder: AdsAppViewHolder, pos: Int) {
        val data = ads[pos]
        if (data.img.isNotEmpty()) Picasso.get().load(data.img).into(holder.binding.adsAppImage, null)
        // The handler captures this row's url at bind time and replaces any earlier handler, so a
        // reused view reports the entry it was last bound to.
        holder.binding.root.setOnClickListener {
            listener.onClick(data.url)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdsAppViewHolder {
        val binding =
            AdsAppItemBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_ads_app, parent, false))
        return AdsAppViewHolder(binding)
    }
}
