package app.ad.utils

// Calls a three-argument action with bound arguments
class TripleArgAction(
    private val action: (Any?, Any?, Any?) -> Unit,          // The main function to execute
    private val first: Any?,             // First argument
    private val second: Any?,            // Second argument
    private val third: Any?              // Third argument
) : Function0<Unit> {
    override fun invoke() {
        action.invoke(first, second, third) // Run the action with the bound arguments
    }
}
