package rating

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.widget.RatingBar
import app.syrop.textures.mc.R

/**
 * Builds the rate prompt: a rating of at least stars opens the store page and sets "rated"; the
 * negative button sets "disabled".
 */
class RateDialogBuilder(private val activity: Activity) {
    var title = ""
    var body = ""
    var cancelable = true
    var stars = 5
    var onPositiveClick: () -> Unit = {}
    var onNegativeClick: () -> Unit = {}
    val preferences: SharedPreferences = activity.getSharedPreferences("rate_us", Context.MODE_PRIVATE)
    /**
     * Only build sets this, so reading dialog before build throws.
     */
    lateinit var dialog: AlertDialog

    /**
     * title, body and cancelable are read here; stars and both callbacks are read when a button is
     * pressed.
     */
    fun build() {
        val ratingBar = RatingBar(activity).apply {
            // Ratings run from 0 to 5 in whole steps, so with stars at 5 only a full rating opens
            // the store.
            numStars = 5
            stepSize = 1f
        }
        dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(body)
            .setView(ratingBar)
            .setCancelable(cancelable)
            .setPositiveButton(R.string.rateus_rate) { _, _ ->
                if (ratingBar.rating >= stars) {
                    // apply writes in the background; the flag is set before the store page opens.
                    preferences.edit().putBoolean("rated", true).apply()
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
                    )
                }
                // Runs on every positive press, whatever the rating.
                onPositiveClick()
            }
            .setNegativeButton(R.string.rateus_never) { _, _ ->
                preferences.edit().putBoolean("disabled", true).apply()
                onNegativeClick()
            }
            .create()
    }
}
