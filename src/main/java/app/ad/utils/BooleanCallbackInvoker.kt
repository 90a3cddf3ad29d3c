package app.ad.utils

// Passes a true argument to a callback, otherwise runs a fallback action
class BooleanCallbackInvoker(
    private val onFalse: () -> Unit,        // Function to execute if condition is false
    private val onTrue: (Boolean) -> Unit   // Function to execute if condition is true (receives Boolean)
) : Function1<Any?, Unit> {
    // Core logic: check if the argument is true, then call one of the provided functions
    override fun invoke(p1: Any?) {
        val bool = p1 as Boolean            // Cast the input to Boolean
        if (bool) onTrue.invoke(bool)       // If true, run onTrue with the Boolean value
        else onFalse.invoke()               // Otherwise, run onFalse
    }
}
