package app.ad.utils

// Utility class to invoke two functions one after another
class SequentialAction(
    private val first: () -> Unit,           // The first function to run
    private val second: () -> Unit          // The second function to run
) : Function0<Unit> {
    // Core logic: execute first(), then second()
    override fun invoke() {
        first.invoke()  // Run the first action
        second.invoke() // Then run the second action
    }
}
