/*
 * Fills the main mod list. Each position's id from mods is looked up in modsById, and the found
 * ModData sets the row's rendered title, featured image, downloaded and not-viewed markers, the
 * premium-styled first tag and both tag labels. A tap hands the bound ModData to the listener,
 * which is the MainFragment passed in. Rows come from item_mod through ModItemBinding, and each
 * flag sets its views in both branches, so a reused holder reflects the current mod.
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
import databinding.ModItemBinding
import dev.orange.seventyfour.json.ModData
import dev.orange.seventyfour.ui.main.MainFragment
import com.squareup.picasso.Picasso
import listeners.ModClickListener
import util.HtmlText

class ModAdapter(mods: List<Int>, modsById: Map<Int, ModData>, onClick: MainFragment) :
    RecyclerView.Adapter<ModAdapter.ModViewHolder>() {

    class ModViewHolder(
        val binding: ModItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        companion object {
            const val MOD = 0
        }
    }

    private val mods: List<Int> = mods
    private val modsById: Map<Int, ModData> = modsById
    private val listener: ModClickListener = onClick

    override fun getItemCount(): Int {
        return mods.size
    }

    override fun onBindViewHolder(holder: ModViewHolder, pos: Int) {
        val data = modsById[mods[pos]] ?: return
        HtmlText.setHtml(holder.binding.modName, data.title.rendered)
        val resources = holder.binding.root.context.resources
        // Colours are looked up from the row context's resources on each bind rather than cached
        // in the adapter.
        val primaryColor = ColorResolver.resolve(resources,R.color.primary)
        val tagColor = ColorResolver.resolve(resources, R.color.modTag)
        val tagBgColor = ColorResolver.resolve(resources, R.color.modTagBg)

        // An empty URL skips the load, and cancelling before the clear stops a pending load for
        // the earlier mod from filling the view.
        if (data.jetpack_featured_media_url.isNotEmpty()) {
            Picasso
                .get()
                .load(data.jetpack_featured_media_url)
                .into(holder.binding.modPictures, null)
        } else {
            Picasso.get().cancelRequest(holder.binding.modPictures)
            holder.binding.modPictures.setImageDrawable(null)
        }

        // Exactly one of the two download icons is visible. GONE rather than INVISIBLE means the
        // hidden icon takes no layout space.
        if (data.downloaded) {
            holder.binding.modDownloaded.visibility = View.GONE
            holder.binding.modDownloadedChecked.visibility = View.VISIBLE
        } else {
            holder.binding.modDownloaded.visibility = View.VISIBLE
            holder.binding.modDownloadedChecked.visibility = View.GONE
        }

        // The not-viewed marker shows only while viewed is false.
        if (data.viewed) {
            holder.binding.modNotViewed.visibility = View.GONE
        } else {
            holder.binding.modNotViewed.visibility = View.VISIBLE
        }

        if (data.premium) {
            holder.binding.modTagOne.backgroundTintList = ColorStateList.valueOf(primaryColor)
            holder.binding.modTagOne.setTextColor(Color.WHITE)
        } else {
            holder.binding.modTagOne.backgroundTintList = ColorStateList.valueOf(tagBgColor)
            holder.binding.modTagOne.setTextColor(tagColor)
        }

        holder.binding.modTagOne.text = data.tagOne
        holder.binding.modTagTwo.text = data.tagTwo
        // The handler captures this bind's data, so a tap reports the mod the row shows now.
        holder.binding.root.setOnClickListener { _ ->
            listener.onModSelected(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModViewHolder {
        val binding = ModItemBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_mod, parent, false))

        return ModViewHolder(binding)
    }
}
