// SuspendLambda is internal to the stdlib
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package premium

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

// Suspend lambda that leaves the billing screen once the purchase status is Yes
class PurchaseStatusHandler(
    private val fragment: Fragment,
    completion: Continuation<Any?>?,
    private val status: PurchaseStatus? = null
) : SuspendLambda(2, completion),
    Function2<PurchaseStatus, Continuation<Unit>, Any?> {

    /**
     * result is ignored, and the status comes from the value passed to create.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        if (status == PurchaseStatus.Yes) {
            // Any other status, including null, leaves the screen as it is.
            NavHostFragment.findNavController(fragment).navigateUp()
        }
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Each value gets a new handler carrying it; a null value throws on the cast.
        return PurchaseStatusHandler(fragment, completion as Continuation<Any?>?, value as PurchaseStatus)
    }

    // bridge invoke to create/invokeSuspend
    override fun invoke(p1: PurchaseStatus, p2: Continuation<Unit>): Any? {
        // invokeSuspend always returns Unit, so this runs synchronously and never suspends.
        return (create(p1, p2) as PurchaseStatusHandler).invokeSuspend(Result.success(Unit))
    }
}
