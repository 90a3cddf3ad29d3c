/*
 * Main screen that links bottom navigation to the nav controller and hands itself to the input
 * handler whenever the session becomes Ready. It also creates a notification channel, schedules a
 * daily broadcast alarm and sometimes offers a rate-us dialog when a fragment is shown. The
 * session collection is tied to the activity lifecycle. Notification and alarm setup run once per
 * onCreate.
 */
package dev.orange.seventyfour

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import app.syrop.textures.mc.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import dev.orange.seventyfour.utils.MyBroadcastReceiver
import kotlinx.coroutines.launch
import nav.DestinationChangeListener
import processing.HandleMode
import processing.InputHandler
import rating.RateDialogBuilder
import session.SessionCallback
import session.SessionState
import session.SessionStore

class MainActivity: AppCompatActivity() {
    /**
     * Resolved lazily on first access, so it must not be read before setContentView has run in
     * onCreate.
     */
    val bottomNavigation by lazy { findViewById<BottomNavigationView>(R.id.bottomNavigation) }

    // Method to make RateUs Dialog
    fun onFragmentShown() {
        // Returns early on about 70% of calls, so the dialog is attempted on roughly three calls
        // in ten.
        if (Math.random() < 0.7) return
        val rateDialogBuilder = RateDialogBuilder(this)
        // Once the rate_us preferences record the app as rated, nothing further happens.
        if (getSharedPreferences("rate_us", Context.MODE_PRIVATE).getBoolean("rated", false)) return
        rateDialogBuilder.body = getString(R.string.rateus_body)
        rateDialogBuilder.title = getString(R.string.rateus_title)
        rateDialogBuilder.cancelable = false
        rateDialogBuilder.stars = 4
        rateDialogBuilder.onPositiveClick = { }
        rateDialogBuilder.onNegativeClick = { }
        rateDialogBuilder.build()
        // The access counter lives in the builder's own preferences and grows by one on every call
        // that gets past both early returns.
        val editor = rateDialogBuilder.preferences.edit()
        val accessCount = rateDialogBuilder.preferences.getInt("numOfAccess", 0) + 1
        editor.putInt("numOfAccess", accessCount)
        editor.apply()
        if (accessCount >= 0 && !rateDialogBuilder.preferences.getBoolean("disabled", false)) {
            rateDialogBuilder.build()
            rateDialogBuilder.dialog.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        lifecycleScope.launch {
            // The block runs while the activity is at least CREATED and is cancelled on destroy.
            // Each Ready state collected in that time triggers the input handler with the config
            // it carries.
            lifecycle.repeatOnLifecycle(Lifecycle.State.CREATED) {
                SessionStore.state.collect { state ->
                    when (state) {
                        is SessionState.Ready -> {
                            InputHandler.handle(
                                ActivityGetter(this@MainActivity),
                                SessionCallback(),
                                state.config,
                                HandleMode.MAIN,
                            )
                        }
                        else -> Unit
                    }
                }
            }
        }
        // Notification channels exist only from API 26. Creating a channel again with the same id
        // does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                "42387", getString(R.string.channel),
                NotificationManager.IMPORTANCE_DEFAULT
            )

            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // FLAG_IMMUTABLE exists only from API 23, and Android 12 and later require an explicit
        // mutability flag on a PendingIntent.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else
            PendingIntent.FLAG_UPDATE_CURRENT

        // The request code 0 and the same target intent yield the same PendingIntent on every
        // launch. FLAG_UPDATE_CURRENT keeps it current, so scheduling the alarm replaces the
        // earlier one instead of adding another.
        val pendingIntent = PendingIntent.getBroadcast(
            this, 0,
            Intent(baseContext, MyBroadcastReceiver::class.java), flags
        )

        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        // The first trigger is one day from now. Because the alarm is inexact, the system may shift
        // it.
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,  AlarmManager.INTERVAL_DAY,
            pendingIntent
        )
        // Bottom navigation selects destinations in the nav host with id fragment. Each
        // destination change is also reported to a listener that holds this activity.
        val navController = findNavController(R.id.fragment)
        bottomNavigation.setupWithNavController(navController)
        navController.addOnDestinationChangedListener(DestinationChangeListener(this))
    }


    companion object {
        const val DEFAULT_INDEX = 0
    }
}
