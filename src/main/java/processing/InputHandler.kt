package processing

import androidx.core.app.ActivityCompat
import dev.orange.seventyfour.MainActivity

object InputHandler {
    private const val PERMISSIONS_REQUEST = 42

    /**
     * In MAIN mode asks the activity for the permissions in config, then calls callback.
     */
    fun handle(
        activityGetter: () -> MainActivity,
        callback: () -> Unit,
        config: List<String>,
        mode: HandleMode,
    ) {
        // An empty config skips the request.
        if (mode == HandleMode.MAIN && config.isNotEmpty()) {
            // The request returns at once, so callback runs before the user answers.
            ActivityCompat.requestPermissions(activityGetter(), config.toTypedArray(), PERMISSIONS_REQUEST)
        }
        callback()
    }
}
