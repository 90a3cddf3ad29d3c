package premium

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.Continuation
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

object StateCollector {
    /**
     * Hands every value of flow to handler while the owner's lifecycle lasts.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> collect(owner: LifecycleOwner, flow: Flow<T>, handler: Function2<T, Continuation<Unit>, Any?>) {
        // At run time a suspend function type is a Function2 with a trailing continuation, so this
        // cast holds.
        val block = handler as suspend (T) -> Unit
        owner.lifecycleScope.launch {
            // Collection ends when lifecycleScope is cancelled on destroy.
            flow.collect { block(it) }
        }
    }
}
