package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.syrop.textures.mc.R

/**
 * Binds R.layout.fav.
 */
class FavBinding(val root: View) {
    val banner: FrameLayout = root.findViewById(R.id.banner)
    /**
     * A missing id throws while the binding is built, not at first use.
     */
    val favRvMods: RecyclerView = root.findViewById(R.id.fav_rv_mods)
    val emptyData: View = root.findViewById(R.id.empty_data)

    companion object {
        fun inflate(inflater: LayoutInflater) = FavBinding(inflater.inflate(R.layout.fav, null, false))
    }
}
