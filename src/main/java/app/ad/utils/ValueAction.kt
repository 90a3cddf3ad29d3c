package app.ad.utils

class ValueAction(
    private val value: Any?,             // The value we want to use
    private val action: (Any?) -> Unit // The function that accepts that value (Consumer<Any?>)
) : Function0<Unit> {
    override fun invoke() {
        action.invoke(value)             // Call the function with 'value' as the argument
    }
}
