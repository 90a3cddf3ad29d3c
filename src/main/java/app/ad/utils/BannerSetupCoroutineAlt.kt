// SuspendLambda is internal to the stdlib
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.ad.utils

import android.view.View
import android.view.ViewGroup
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

class BannerSetupCoroutineAlt(
    completion: Continuation<Any?>?,
    private val container: ViewGroup,
    private val visible: Boolean
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun invokeSuspend(result: Result<Any?>): Any? {
        container.visibility = if (visible) View.VISIBLE else View.GONE
        if (container.childCount >= 1 && visible) {
            val count = container.childCount - 1
            for (i in 0 until count) {
                container.removeViewAt(0) // remove extra children
            }
            if (container.layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                container.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                container.layoutParams = container.layoutParams
            }
        }
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return BannerSetupCoroutineAlt(completion as Continuation<Any?>?, container, visible)
    }

    // bridge invoke to create/invokeSuspend
    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as BannerSetupCoroutineAlt).invokeSuspend(Result.success(Unit))
    }
}
