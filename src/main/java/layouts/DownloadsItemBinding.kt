package layouts

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.syrop.textures.mc.R

/**
 * Binds R.layout.item_downloads.
 */
class DownloadsItemBinding(val root: View) {
    val modName: TextView = root.findViewById(R.id.mod_name)
    val modPictures: ImageView = root.findViewById(R.id.mod_pictures)

    companion object {
        // Wraps an inflated item_downloads view; a missing id throws here.
        fun bind(root: View) = DownloadsItemBinding(root)
    }
}
