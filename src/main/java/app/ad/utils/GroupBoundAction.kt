package app.ad.utils

import android.view.ViewGroup

// Binds a ViewGroup as the first argument of a two-argument action
class GroupBoundAction(
    private val group: ViewGroup,                                     // The bound ViewGroup
    private val action: (Any?, Any?) -> Unit                          // A two-argument function (group, argument)
) : Function1<Any?, Unit> {
    // When invoked, run action with the bound ViewGroup and the given second argument
    override fun invoke(p1: Any?) {
        action.invoke(group, p1) // Execute with (group, argument)
    }
}
