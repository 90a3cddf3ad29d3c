package bindings

import android.view.View
import android.widget.ImageView
import app.syrop.textures.mc.R

/**
 * Binds R.layout.item_ads_app.
 */
class AdsAppItemBinding(val root: View) {
    val adsAppImage: ImageView = root.findViewById(R.id.ads_app_image)

    companion object {
        // Wraps an already inflated view; it throws if ads_app_image is missing.
        fun bind(root: View) = AdsAppItemBinding(root)
    }
}
