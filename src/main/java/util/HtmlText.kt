package util

import android.widget.TextView
import androidx.core.text.HtmlCompat

object HtmlText {
    fun setHtml(view: TextView, html: String) {
        // Legacy mode separates block elements with blank lines.
        view.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
