package dev.orange.seventyfour

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.RatingBar
import ad.banner.BannerAds
import app.syrop.textures.mc.R
import dev.orange.seventyfour.billing.BillingManager
import dev.orange.seventyfour.utils.MyBroadcastReceiver
import io.appmetrica.analytics.AppMetrica
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import session.SessionState
import session.SessionStore

class StartupTest : AppTest() {

    @Test
    fun startActivatesServicesSchedulesTheReminderAndAsksForNotificationsOnce() {
        // setup only, with no catalogue wait: everything checked below is in place as soon as
        // setup returns.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(context.getString(R.string.metrica_key), AppMetrica.activeConfig!!.apiKey)
        assertNotNull(BillingManager.billingClient)
        assertSame(context, BannerAds.application)
        val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(notifications.getNotificationChannel("42387"))
        // Exactly one alarm, repeating daily.
        val alarm = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        assertEquals(MyBroadcastReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)

        // The permission request is not made during setup, so it is polled for.
        waitFor("the permission request") { shadowOf(activity).lastRequestedPermission != null }
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertSame(SessionState.Idle, SessionStore.state.value)
        // The recreated activity makes no new request, so the app asks only once.
        controller.recreate()
        idle()
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun reminderAlarmPostsANotificationThatOpensTheApp() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Fires the pending broadcast directly, as the alarm would.
        shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single().operation!!.send()
        idle()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("42387", notification.channelId)
        assertEquals(context.getString(R.string.reminder_title), shadowOf(notification).contentTitle)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    /** Calls onFragmentShown until the random gate lets the dialog show, or gives up. */
    private fun showRateDialog(): android.app.AlertDialog? {
        ShadowAlertDialog.reset()
        // The dialog shows at random, so 60 tries make a miss unlikely. Null is then read as the
        // prompt being off.
        repeat(60) {
            activity.onFragmentShown()
            ShadowAlertDialog.getLatestAlertDialog()?.let { return it }
        }
        return null
    }

    @Test
    fun ratePromptRatesOnceOrIsDisabled() {
        startApp()
        val rateUs = activity.getSharedPreferences("rate_us", Context.MODE_PRIVATE)
        // Earlier starts are cleared so the check after a low rating sees none.
        shadowOf(activity).clearNextStartedActivities()
        var dialog = showRateDialog()!!
        assertEquals(context.getString(R.string.rateus_title), shadowOf(dialog).title)
        assertEquals(context.getString(R.string.rateus_body), shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(rateUs.getBoolean("disabled", false))
        assertNull(showRateDialog())

        // Removing only the disabled flag turns the prompt back on.
        rateUs.edit().remove("disabled").commit()
        dialog = showRateDialog()!!
        (shadowOf(dialog).view as RatingBar).rating = 3f
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // A rating of 3 opens no store page and leaves the prompt on. A 4 opens the store and
        // turns the prompt off through rated.
        assertNull(shadowOf(activity).nextStartedActivity)
        dialog = showRateDialog()!!
        (shadowOf(dialog).view as RatingBar).rating = 4f
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=app.syrop.textures.mc", store.dataString)
        assertTrue(rateUs.getBoolean("rated", false))
        assertNull(showRateDialog())
    }

    @Test
    fun bottomNavigationShowsOnlyOnItsMenuDestinations() {
        startApp()
        // The bottom bar shows on its four menu screens and hides on premium and billing.
        for (destination in listOf(R.id.favFragment, R.id.downloadedFragment, R.id.settingsFragment, R.id.mainFragment)) {
            nav.navigate(destination)
            assertEquals(View.VISIBLE, activity.bottomNavigation.visibility)
        }
        for (destination in listOf(R.id.premFragment, R.id.billingFragment)) {
            nav.navigate(destination)
            assertEquals(View.GONE, activity.bottomNavigation.visibility)
        }
    }
}
