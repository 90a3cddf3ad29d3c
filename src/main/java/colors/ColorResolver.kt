package colors

import android.content.res.Resources
import androidx.core.content.res.ResourcesCompat

object ColorResolver {
    /**
     * Passes no theme, so the colour is read without theme attributes.
     */
    fun resolve(resources: Resources, colorId: Int): Int = ResourcesCompat.getColor(resources, colorId, null)
}
