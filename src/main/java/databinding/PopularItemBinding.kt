package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.syrop.textures.mc.R

/**
 * Binds R.layout.item_popular.
 */
class PopularItemBinding(val root: View) {
    val modName: TextView = root.findViewById(R.id.mod_name)
    val modPictures: ImageView = root.findViewById(R.id.mod_pictures)
    /**
     * A single tag, where item_mod and item_fav each have two.
     */
    val modTag: TextView = root.findViewById(R.id.mod_tag)
    val modDownloaded: ImageView = root.findViewById(R.id.mod_downloaded)
    val modDownloadedChecked: ImageView = root.findViewById(R.id.mod_downloaded_checked)

    companion object {
        // Wraps an inflated item_popular view; a missing id throws here.
        fun bind(root: View) = PopularItemBinding(root)
    }
}
