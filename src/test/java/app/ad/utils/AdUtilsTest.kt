package app.ad.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import dev.orange.seventyfour.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import theme.getFrameBackgroundColor

@RunWith(RobolectricTestRunner::class)
class AdUtilsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Casts each coroutine object to a scope-receiver suspend lambda and runs it to completion on
     * this thread.
     */
    private fun launch(coroutine: Any) = runBlocking {
        @Suppress("UNCHECKED_CAST")
        (coroutine as suspend CoroutineScope.() -> Unit).invoke(this)
    }

    @Test
    fun bannerCoroutinesShowKeepingTheLastChildOrHide() {
        // Starts hidden with a fixed height, to check that setup shows it and switches the height
        // to wrap content.
        val container = FrameLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(100, 50)
            visibility = View.GONE
        }
        val last = View(activity)
        // There are three children, and setup must keep only the last one, as child 0.
        listOf(View(activity), View(activity), last).forEach(container::addView)
        launch(BannerSetupCoroutine(null, container, true))
        assertEquals(View.VISIBLE, container.visibility)
        assertSame(last, container.getChildAt(0))
        assertEquals(1, container.childCount)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, container.layoutParams.height)
        launch(BannerPreloadHideCoroutine(null, container))
        assertEquals(View.GONE, container.visibility)
        // With false, the banner stays hidden and the single remaining child is untouched.
        launch(BannerSetupCoroutine(null, container, false))
        assertEquals(View.GONE to 1, container.visibility to container.childCount)
    }

    @Test
    fun frameHiderCoversOnlyTheNamedActivityAndTheHideCoroutineRemovesTheFrame() {
        val hider = FrameActivityHider().apply { hiddenActivityName = MainActivity::class.java.name }
        // The frame's id is the hash of the hider's class name.
        val frameId = FrameActivityHider::class.java.name.hashCode()
        // A plain Activity is not the named one, so no frame is added.
        hider.onActivityCreated(activity, null)
        assertNull(activity.findViewById<View>(frameId))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        hider.onActivityCreated(main, null)
        val frame = main.findViewById<FrameLayout>(frameId)
        assertEquals(getFrameBackgroundColor(main), (frame.background as android.graphics.drawable.ColorDrawable).color)
        val content = frame.parent as ViewGroup
        // Removes the frame from its parent content view.
        launch(FrameHideCoroutine(null, content, frame))
        assertNull(main.findViewById<View>(frameId))
    }

    @Test
    fun invokersCallTheRightFunctionWithTheRightArguments() {
        val calls = mutableListOf<Any?>()
        // Expected calls: true goes to the second function, false calls the first, and
        // ConditionalInvoker(false) calls its second.
        BooleanCallbackInvoker({ calls += "false" }, { calls += it })(true)
        BooleanCallbackInvoker({ calls += "false" }, { calls += it })(false)
        ConditionalInvoker({ calls += "yes" }, { calls += "no" })(false)
        val group = FrameLayout(activity)
        // The bound group comes first, then the argument given at the call.
        GroupBoundAction(group) { g, x -> calls.add(listOf(g, x)) }("x")
        SequentialAction({ calls += 1 }, { calls += 2 })()
        TripleArgAction({ a, b, c -> calls.add(listOf(a, b, c)) }, "a", "b", "c")()
        ValueAction(7) { calls += it }()
        // Order matters: each invoker appends in the order it is called above.
        assertEquals(listOf(true, "false", "no", listOf(group, "x"), 1, 2, listOf("a", "b", "c"), 7), calls)
    }
}
