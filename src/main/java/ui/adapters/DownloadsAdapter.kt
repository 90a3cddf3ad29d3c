/*
 * Lists downloaded mods by id. Each position takes an id from the key list, looks it up in
 * modsById, shows the mod's rendered title and featured image, and hands the ModData to the
 * listener on tap. The row count follows the key list rather than the map, so an id with no entry
 * in the map still takes a position but shows as an invisible row. The DownloadedFragment passed
 * in is the listener.
 */
package ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.syrop.textures.mc.R
import dev.orange.seventyfour.json.ModData
import dev.orange.seventyfour.ui.DownloadedFragment
import com.squareup.picasso.Picasso
import layouts.DownloadsItemBinding
import listeners.ModClickListener
import util.HtmlText

class DownloadsAdapter(
    keyList: ArrayList<Int>,
    modsById: Map<Int, ModData>,
    onClick: DownloadedFragment
) : RecyclerView.Adapter<DownloadsAdapter.DownloadsViewHolder>() {
    private val keys: List<Int> = keyList
    private val modsById: Map<Int, ModData> = modsById
    private val listener: ModClickListener = onClick

    class DownloadsViewHolder(
        val binding: DownloadsItemBinding
    ): RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int {
        return keys.size
    }

    override fun onBindViewHolder(holder: DownloadsViewHolder, pos: Int) {
        // An id with no entry in modsById hides the row, so it shows no earlier mod and takes no tap.
        val data = modsById[keys[pos]] ?: return run { holder.binding.root.visibility = View.INVISIBLE }
        // This is needed because a reused holder may have been hidden for an earlier missing id;
        // without it, a found mod would stay invisible.
        holder.binding.root.visibility = View.VISIBLE
        HtmlText.setHtml(holder.binding.modName, data.title.rendered)
        // A mod with an empty image URL gets its row's earlier image cleared.
        if (data.jetpack_featured_media_url.isNotEmpty()) Picasso
            .get()
            .load(data.jetpack_featured_media_url)
            .into(holder.binding.modPictures, null)
        else {
            // Cancelling before the clear stops a still-running load for the row's earlier mod
            // from landing afterwards.
            Picasso.get().cancelRequest(holder.binding.modPictures)
            holder.binding.modPictures.setImageDrawable(null)
        }
        holder.binding.root.setOnClickListener { _ ->
            listener.onModSelected(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadsViewHolder {
        val binding = DownloadsItemBinding.bind(
            LayoutInflater.from(parent.context).inflate(R.layout.item_downloads, parent, false)
        )
        return DownloadsViewHolder(binding)
    }
}
