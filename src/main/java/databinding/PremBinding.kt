package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.syrop.textures.mc.R

/**
 * Binds R.layout.prem: the billing screen's views and the premium screen's button.
 */
class PremBinding(val root: View) {
    val title: TextView = root.findViewById(R.id.title)
    val header: TextView = root.findViewById(R.id.header)
    val freeImgLeft: ImageView = root.findViewById(R.id.free_img_left)
    val freeImgCenter: ImageView = root.findViewById(R.id.free_img_center)
    val freeImgRight: ImageView = root.findViewById(R.id.free_img_right)
    val disclaimer: TextView = root.findViewById(R.id.disclaimer)
    val buyButton: Button = root.findViewById(R.id.buy_button)
    val restoreButton: Button = root.findViewById(R.id.restore_button)
    /**
     * Every field is non-null, so the layout must hold both screens' views or construction throws.
     */
    val button: Button = root.findViewById(R.id.button)

    companion object {
        // container only supplies layout params; attachToRoot false leaves adding the view to the
        // caller.
        fun inflate(inflater: LayoutInflater, container: ViewGroup? = null) =
            PremBinding(inflater.inflate(R.layout.prem, container, false))
    }
}
