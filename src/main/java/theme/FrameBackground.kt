package theme

import android.content.Context
import android.util.TypedValue

/**
 * The colour of the theme's window background.
 */
fun getFrameBackgroundColor(context: Context): Int {
    val value = TypedValue()
    context.theme.resolveAttribute(android.R.attr.windowBackground, value, true)
    // data holds a colour only when the attribute resolves to a colour, not to a drawable.
    return value.data
}
