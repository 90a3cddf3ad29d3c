package app.ad.utils

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import theme.getFrameBackgroundColor

// Adds a frame overlay to a target Activity when it is created
class FrameActivityHider : Application.ActivityLifecycleCallbacks {
    // ID of the frame layout added to the activity
    private val frameId: Int = FrameActivityHider::class.java.name.hashCode()

    // Tracks the currently active (hidden target) activity
    private var currentActivity: WeakReference<Activity> =
        WeakReference(null)

    // Weak references to the frame overlays added to activities
    private val frames: ArrayList<WeakReference<View>> = arrayListOf()

    // Fully qualified class name of the activity to hide (passed externally)
    var hiddenActivityName: String? = null

    /**
     * Adds a full-screen FrameLayout overlay to the specified activity.
     */
    private fun addFrameToActivity(activity: WeakReference<Activity>) {
        // Remember the target activity
        currentActivity = WeakReference(activity.get())

        activity.get()?.run {
            // Create a new FrameLayout to act as overlay
            val frameLayout = FrameLayout(this)

            // Add to tracked frame list
            frames.add(WeakReference(frameLayout))

            // Assign the ID to the frame view
            frameLayout.id = frameId

            // Add the frame as full-screen overlay on top of the activity's UI
            addContentView(
                frameLayout,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )

            // Apply the background color on API 23+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                frameLayout.setBackgroundColor(getFrameBackgroundColor(this))
            }
        }
    }

    /**
     * Main entry point to display the overlay frame.
     * Automatically handles main thread safety via lifecycleScope or coroutine dispatcher.
     */
    private fun loadFrame(activity: Activity) {
        // Try to extract LifecycleOwner from activity (e.g., for coroutine tie-in)
        val activityLifecycleOwner = activity as? LifecycleOwner

        when {
            // If already on the main thread, just inject frame
            Looper.myLooper() == Looper.getMainLooper() ->
                addFrameToActivity(WeakReference(activity))

            // Else, launch on main dispatcher using activity's lifecycle scope
            activityLifecycleOwner != null -> {
                activityLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    addFrameToActivity(WeakReference(activity))
                }
            }

            // fallback: launch coroutine on main thread using standalone CoroutineScope
            else -> {
                CoroutineScope(Dispatchers.Main).launch {
                    addFrameToActivity(WeakReference(activity))
                }
            }
        }
    }

    // ActivityLifecycleCallbacks implementation:
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Load overlay frame when the targeted activity is created
        if (activity.javaClass.name == hiddenActivityName) {
            loadFrame(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {}    // Not used
    override fun onActivityResumed(activity: Activity) {}    // Not used
    override fun onActivityPaused(activity: Activity) {}     // Not used
    override fun onActivityStopped(activity: Activity) {}    // Not used

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {} // Not used

    override fun onActivityDestroyed(activity: Activity) {}  // Not used
}
