package app.syrop.textures.mc.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import app.syrop.textures.mc.R

/**
 * Binds R.layout.fragment_main.
 */
class FragmentMainBinding(val root: View) {
    /**
     * Every field is non-null, so an id missing from fragment_main throws when the binding is
     * built.
     */
    val banner: FrameLayout = root.findViewById(R.id.banner)
    val progressMods: ProgressBar = root.findViewById(R.id.progress_mods)
    val mainRvPopular: RecyclerView = root.findViewById(R.id.main_rv_popular)
    val emptyDataOne: View = root.findViewById(R.id.empty_data_one)
    val mainRvMods: RecyclerView = root.findViewById(R.id.main_rv_mods)
    val emptyDataTwo: View = root.findViewById(R.id.empty_data_two)

    companion object {
        // With a null parent, the root's XML layout params are dropped until the view is attached
        // somewhere.
        fun inflate(inflater: LayoutInflater) = FragmentMainBinding(inflater.inflate(R.layout.fragment_main, null, false))
    }
}
