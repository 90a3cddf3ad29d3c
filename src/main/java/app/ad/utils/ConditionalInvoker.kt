package app.ad.utils

// Runs one of two actions depending on a Boolean argument
class ConditionalInvoker(
    private val onTrue: () -> Unit,         // Function to execute if condition is true
    private val onFalse: () -> Unit         // Function to execute if condition is false
) : Function1<Any?, Unit> {
    // Core logic: check if the argument is true, then call one of the provided functions
    override fun invoke(p1: Any?) {
        if (p1 as Boolean) onTrue.invoke()  // If p1 is true, run onTrue
        else onFalse.invoke()               // Otherwise, run onFalse
    }
}
