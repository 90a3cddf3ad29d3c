package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.syrop.textures.mc.R

/**
 * Binds R.layout.item_mod.
 */
class ModItemBinding(val root: View) {
    val modName: TextView = root.findViewById(R.id.mod_name)
    val modPictures: ImageView = root.findViewById(R.id.mod_pictures)
    val modTagOne: TextView = root.findViewById(R.id.mod_tag_one)
    val modTagTwo: TextView = root.findViewById(R.id.mod_tag_two)
    /**
     * Declared as a plain View, so the layout may use any view type for this id.
     */
    val modNotViewed: View = root.findViewById(R.id.mod_not_viewed)
    val modDownloaded: ImageView = root.findViewById(R.id.mod_downloaded)
    val modDownloadedChecked: ImageView = root.findViewById(R.id.mod_downloaded_checked)

    companion object {
        // Binds an existing item view; every id below must be in item_mod or construction throws.
        fun bind(root: View) = ModItemBinding(root)
    }
}
