package dev.orange.seventyfour

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.pelleno.ModBottomSheetFragment
import app.syrop.textures.mc.databinding.FragmentMainBinding
import com.android.billingclient.api.BillingClient
import dev.orange.seventyfour.billing.BillingManager
import dev.orange.seventyfour.billing.BillingState
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import premium.PurchaseStatus
import state.AppState

/**
 * Starts the app the way a user does, against the content stand-in on 127.0.0.1, from a clean state.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Tests that fail before starting never set this, so closeActivity checks isInitialized before
     * touching it.
     */
    lateinit var controller: ActivityController<MainActivity>
    val activity get() = controller.get()
    val context: Context get() = RuntimeEnvironment.getApplication()
    val nav: NavController get() = (activity.supportFragmentManager.findFragmentById(app.syrop.textures.mc.R.id.fragment) as NavHostFragment).navController
    /**
     * The nav host's primary navigation fragment, which is the destination on show. It throws if
     * no destination has been shown yet.
     */
    val screen: Fragment get() = activity.supportFragmentManager.findFragmentById(app.syrop.textures.mc.R.id.fragment)!!.childFragmentManager.primaryNavigationFragment!!
    val saved get() = context.getSharedPreferences(MainActivity::class.java.name, Context.MODE_PRIVATE)

    @Before
    fun resetState() {
        // The app-wide singletons outlive each activity. Every field is put back so one test's
        // catalogue, purchases and flags never reach the next.
        AppState.loaded.value = false
        AppState.updates.value = false
        AppState.adsReady.value = false
        AppState.modsById = null
        AppState.modIds = null
        AppState.fetching = false
        AppState.favorites = null
        AppState.downloads = null
        AppState.settings = null
        AppState.viewed = mutableSetOf()
        AppState.mod = null
        AppState.ads = null
        BillingClient.purchases.clear()
        BillingClient.products.clear()
        BillingClient.launchedFlows.clear()
        BillingManager.purchaseStatus.value = PurchaseStatus.NotChecked
        BillingManager.productState.value = BillingState.Loading
        BillingManager.billingClient = null
        // These private static fields have no setter, so reflection resets them. Renaming any of
        // them makes every test fail here with NoSuchFieldException.
        mapOf("connected" to false, "productsRequested" to false, "pendingPurchase" to null).forEach { (name, value) ->
            BillingManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        // Robolectric creates manifest providers lazily; Picasso.get() needs its provider
        context.contentResolver.acquireContentProviderClient("app.syrop.textures.mc.com.squareup.picasso")?.close()
    }

    @After
    fun closeActivity() {
        // Pause, stop and destroy run the same callbacks as leaving the app. idle then drains work
        // posted while closing.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        idle()
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due. With 0 it runs only what
     * is due now.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Network loads finish on other threads that the looper clock does not drive. So this polls
     * for up to 15 seconds of real time, sleeping between drains so those threads can progress.
     */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle()
            Thread.sleep(20)
        }
    }

    /** Starts the activity, lets the catalogue load and the splash timer run out. */
    fun startApp(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("the catalogue") { AppState.loaded.value == true }
        // 7000 ms of looper time outlasts the splash timer, so main (or billing over it) is on
        // show when this returns.
        idle(7000)
        return activity
    }

    /** Closes the activity and starts anew from the saved preferences, as after a restart. */
    fun restartApp(): MainActivity {
        // Saved preferences are left untouched, so the next start reads what this run wrote.
        closeActivity()
        resetState()
        return startApp()
    }

    /** Taps the main list's row at pos and returns the mod sheet it opens. */
    fun openSheet(pos: Int): ModBottomSheetFragment {
        FragmentMainBinding(screen.requireView()).mainRvMods.row(pos).performClick()
        idle()
        return screen.childFragmentManager.findFragmentByTag("mod") as ModBottomSheetFragment
    }

    /** The row at pos of a list, bound by its adapter. */
    @Suppress("UNCHECKED_CAST")
    fun RecyclerView.row(pos: Int): View {
        // Creates and binds a holder directly, so the row exists whether or not the list laid it
        // out. The view is not attached to the list.
        val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(this, adapter.getItemViewType(pos))
        adapter.bindViewHolder(holder, pos)
        return holder.itemView
    }

    fun View.text(id: Int) = findViewById<android.widget.TextView>(id).text.toString()
}
