/*
 * Application entry point that activates analytics with a key from resources and resets the
 * session state to Idle. It then launches the startup task, registers billing lifecycle callbacks
 * and, only in the main process, initialises banner ads.
 */
package dev.orange.seventyfour

import android.app.ActivityManager
import android.app.Application
import ad.banner.BannerAds
import app.syrop.textures.mc.R
import dev.orange.seventyfour.billing.BillingManager
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import session.AppStartupTask
import session.SessionState
import session.SessionStore

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        val config = AppMetricaConfig.newConfigBuilder(getString(R.string.metrica_key)).build()
        AppMetrica.activate(this, config)

        SessionStore.state.value = SessionState.Idle

        // Startup work runs on the IO dispatcher, and onCreate does not wait for it to finish.
        CoroutineScope(Dispatchers.IO).launch(block = AppStartupTask(this))

        BillingManager.purchaseStatus
        registerActivityLifecycleCallbacks(BillingManager.BillingCallbacks)
        // Ads are initialised only in the main process
        if (packageName == run {
                val pid = android.os.Process.myPid()
                val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                // The process name is found by matching this pid among the running processes. If
                // none matches, the name is empty, cannot equal the package name, and ads stay
                // off.
                manager.runningAppProcesses.firstOrNull { it.pid == pid }?.processName ?: ""
            }) {
            BannerAds.init(this)
        }
    }
}
