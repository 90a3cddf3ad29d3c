package session

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope

/**
 * Works out the runtime permissions the app still lacks (the daily reminder's notifications from
 * API 33) and publishes them as Ready.
 */
class AppStartupTask(private val app: Application) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; earlier the list stays
        // empty.
        val needed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            listOf(Manifest.permission.POST_NOTIFICATIONS)
        } else emptyList()
        // Ready is published even when nothing is missing, with an empty list.
        SessionStore.state.value = SessionState.Ready(
            needed.filter { ContextCompat.checkSelfPermission(app, it) != PackageManager.PERMISSION_GRANTED }
        )
    }
}
