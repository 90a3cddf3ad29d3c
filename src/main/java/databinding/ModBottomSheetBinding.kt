package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.syrop.textures.mc.R

/**
 * Binds R.layout.mod_bottom_sheet.
 */
class ModBottomSheetBinding(val root: View) {
    /**
     * All ten lookups run at construction, and any id missing from mod_bottom_sheet throws from
     * inflate.
     */
    val modTitle: TextView = root.findViewById(R.id.mod_title)
    val modFav: ImageView = root.findViewById(R.id.mod_fav)
    val modPictures: ImageView = root.findViewById(R.id.mod_pictures)
    val modTagOne: TextView = root.findViewById(R.id.mod_tag_one)
    val modTagTwo: TextView = root.findViewById(R.id.mod_tag_two)
    val modInstallStatus: TextView = root.findViewById(R.id.mod_install_status)
    val modInstallThreeDots: TextView = root.findViewById(R.id.mod_install_three_dots)
    val modInstallBtn: Button = root.findViewById(R.id.mod_install_btn)
    val adsAppTitleBar: View = root.findViewById(R.id.ads_app_title_bar)
    val adsAppRv: RecyclerView = root.findViewById(R.id.ads_app_rv)

    companion object {
        // The parent is null and attachToRoot is false, so the caller places the returned root.
        fun inflate(inflater: LayoutInflater) =
            ModBottomSheetBinding(inflater.inflate(R.layout.mod_bottom_sheet, null, false))
    }
}
