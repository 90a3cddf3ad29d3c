/*
 * Fills a list of popular mods. Each id in popular is looked up in modsById, and the found ModData
 * gives the row its rendered title, a single tag label styled by the premium flag, the featured
 * image and a downloaded marker. A tap passes the bound ModData to the listener, which is the
 * MainFragment given to the constructor. Holders are built from item_popular through
 * PopularItemBinding, and the row shows only tagOne.
 */
package ui.adapters

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.syrop.textures.mc.R
import colors.ColorResolver
import databinding.PopularItemBinding
import dev.orange.seventyfour.json.ModData
import dev.orange.seventyfour.ui.main.MainFragment
import com.squareup.picasso.Picasso
import listeners.ModClickListener
import util.HtmlText

class PopularAdapter(
    popular: List<Int>,
    modsById: Map<Int, ModData>,
    onClick: MainFragment
) : RecyclerView.Adapter<PopularAdapter.PopularViewHolder>() {

    class PopularViewHolder(
        val binding: PopularItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        companion object {
            const val POPULAR = 0
        }
    }

    private val popular: List<Int> = popular
    private val modsById: Map<Int, ModData> = modsById
    private val listener: ModClickListener = onClick

    override fun getItemCount(): Int {
        return popular.size
    }

    override fun onBindViewHolder(holder: PopularViewHolder, pos: Int) {
        val data = modsById[popular[pos]] ?: return
        HtmlText.setHtml(holder.binding.modName, data.title.rendered)
        val resources = holder.binding.root.context.resources
        val primaryColor = ColorResolver.resolve(resources,R.color.primary)
        val tagColor = ColorResolver.resolve(resources, R.color.modTag)
        val tagBgColor = ColorResolver.resolve(resources, R.color.modTagBg)

        // Premium uses the primary tint with white text, and others use the modTagBg tint with
        // modTag text. Both branches set both values, so a reused row drops the earlier mod's
        // style.
        if (data.premium) {
            holder.binding.modTag.backgroundTintList = ColorStateList.valueOf(primaryColor)
            holder.binding.modTag.setTextColor(Color.WHITE)
        } else {
            holder.binding.modTag.backgroundTintList = ColorStateList.valueOf(tagBgColor)
            holder.binding.modTag.setTextColor(tagColor)
        }

        holder.binding.modTag.text = data.tagOne

        // An empty image URL skips the load and clears the earlier image.
        if (data.jetpack_featured_media_url.isNotEmpty()) Picasso
            .get()
            .load(data.jetpack_featured_media_url)
            .into(holder.binding.modPictures, null)
        else {
            // Cancelling first keeps an unfinished load for the row's earlier mod from landing
            // after the clear.
            Picasso.get().cancelRequest(holder.binding.modPictures)
            holder.binding.modPictures.setImageDrawable(null)
        }
        // The downloaded flag switches between modDownloaded and modDownloadedChecked so that one
        // is visible at a time, and GONE frees the hidden icon's space.
        if (data.downloaded) {
            holder.binding.modDownloaded.visibility = View.GONE
            holder.binding.modDownloadedChecked.visibility = View.VISIBLE
        } else {
            holder.binding.modDownloaded.visibility = View.VISIBLE
            holder.binding.modDownloadedChecked.visibility = View.GONE
        }
        // The handler captures this bind's data, so a tap reports the mod the row shows now.
        holder.binding.root.setOnClickListener { _ ->
            listener.onModSelected(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopularViewHolder {
        val binding = PopularItemBinding.bind(
            LayoutInflater.from(parent.context).inflate(R.layout.item_popular, parent, false)
        )
        return PopularViewHolder(binding)
    }
}
