/*
 * Shows favourite mods as rows keyed by id. Each id from the favorites list is looked up in
 * modsById, and the found ModData fills the title, the two tag labels and the featured image, and
 * is passed to the listener on tap. The first tag is styled by the premium flag, with colours
 * resolved from resources on every bind. Ids missing from the map keep their position but are
 * hidden. The FavFragment passed in acts as the listener.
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
import databinding.FavItemBinding
import dev.orange.seventyfour.json.ModData
import dev.orange.seventyfour.ui.fav.FavFragment
import com.squareup.picasso.Picasso
import listeners.ModClickListener
import util.HtmlText

class FavAdapter(
    favorites: List<Int>,
    modsById: Map<Int, ModData>,
    onClick: FavFragment
) : RecyclerView.Adapter<FavAdapter.FavViewHolder>() {
    private val favorites: List<Int> = favorites
    private val modsById: Map<Int, ModData> = modsById
    private val listener: ModClickListener = onClick

    class FavViewHolder(
        val binding: FavItemBinding
    ) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int {
        return favorites.size
    }

    override fun onBindViewHolder(holder: FavViewHolder, pos: Int) {
        // An id with no entry in modsById hides the row, so it shows no earlier mod and takes no tap.
        val data = modsById[favorites[pos]] ?: return run { holder.binding.root.visibility = View.INVISIBLE }
        // This makes a holder that was hidden for an earlier missing id show again when it is
        // reused for a found mod.
        holder.binding.root.visibility = View.VISIBLE
        HtmlText.setHtml(holder.binding.modName, data.title.rendered)
        val resources = holder.binding.root.context.resources
        val primaryColor = ColorResolver.resolve(resources,R.color.primary)
        val tagColor = ColorResolver.resolve(resources, R.color.modTag)
        val tagBgColor = ColorResolver.resolve(resources, R.color.modTagBg)

        // Premium gets the primary tint with white text, and others get the modTagBg tint with
        // modTag text. Each branch sets both values, so a reused row never keeps the earlier mod's
        // style.
        if (data.premium) {
            holder.binding.modTagOne.backgroundTintList = ColorStateList.valueOf(primaryColor)
            holder.binding.modTagOne.setTextColor(Color.WHITE)
        } else {
            holder.binding.modTagOne.backgroundTintList = ColorStateList.valueOf(tagBgColor)
            holder.binding.modTagOne.setTextColor(tagColor)
        }

        // An empty URL skips the load and clears the old image.
        if (data.jetpack_featured_media_url.isNotEmpty()) {
            Picasso
                .get()
                .load(data.jetpack_featured_media_url)
                .into(holder.binding.modPictures, null)
        } else {
            // Cancelling keeps a pending load for the earlier mod from filling the view after it
            // is cleared.
            Picasso.get().cancelRequest(holder.binding.modPictures)
            holder.binding.modPictures.setImageDrawable(null)
        }

        holder.binding.modTagOne.text = data.tagOne
        holder.binding.modTagTwo.text = data.tagTwo
        holder.binding.root.setOnClickListener { _ ->
            listener.onModSelected(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavViewHolder {
        val binding =
            FavItemBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_fav, parent, false))
        return FavViewHolder(binding)
    }
}
