package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.syrop.textures.mc.R

/**
 * Binds R.layout.downloaded.
 */
class DownloadedBinding(val root: View) {
    val downloadedMods: RecyclerView = root.findViewById(R.id.downloaded_mods)
    val emptyData: View = root.findViewById(R.id.empty_data)

    companion object {
        // No parent is given, so the root's XML layout params are dropped until it is attached.
        fun inflate(inflater: LayoutInflater) = DownloadedBinding(inflater.inflate(R.layout.downloaded, null, false))
    }
}
