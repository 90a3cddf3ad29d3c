package dev.orange.seventyfour.utils

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.syrop.textures.mc.R
import dev.orange.seventyfour.MainActivity

/**
 * Receives the daily alarm and posts the reminder on channel "42387"; a tap opens the app.
 */
class MyBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // From API 31 a PendingIntent must state its mutability; request code 0 with
        // FLAG_UPDATE_CURRENT reuses one intent.
        val open = PendingIntent.getActivity(
            context, 0, Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // From API 26 the channel "42387" must already exist, or the notification is not shown.
        val notification = NotificationCompat.Builder(context, "42387")
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(context.getString(R.string.reminder_title))
            .setContentText(context.getString(R.string.reminder_text))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id replaces the previous reminder instead of stacking another one.
        manager.notify(REMINDER_ID, notification)
    }

    companion object {
        private const val REMINDER_ID = 1
    }
}
