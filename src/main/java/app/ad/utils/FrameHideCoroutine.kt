// SuspendLambda is internal to the stdlib
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.ad.utils

import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

// Coroutine that removes the overlay frame from its container
class FrameHideCoroutine(
    completion: Continuation<Any?>?,
    private val container: ViewGroup,
    private val frame: FrameLayout
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun invokeSuspend(result: Result<Any?>): Any? {
        container.removeView(frame) // remove the frame
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return FrameHideCoroutine(completion as Continuation<Any?>?, container, frame)
    }

    // bridge invoke to create/invokeSuspend
    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as FrameHideCoroutine).invokeSuspend(Result.success(Unit))
    }
}
