// SuspendLambda is internal to the stdlib
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.ad.utils

import android.view.View
import android.view.ViewGroup
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

class BannerPreloadHideCoroutine(
    completion: Continuation<Any?>?,
    private val container: ViewGroup
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun invokeSuspend(result: Result<Any?>): Any? {
        container.visibility = View.GONE
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return BannerPreloadHideCoroutine(completion as Continuation<Any?>?, container)
    }

    // bridge invoke to create/invokeSuspend
    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as BannerPreloadHideCoroutine).invokeSuspend(Result.success(Unit))
    }
}
