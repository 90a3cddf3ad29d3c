package nav

import android.os.Bundle
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import dev.orange.seventyfour.MainActivity

/**
 * Shows the bottom navigation on the destinations its menu holds and hides it elsewhere.
 */
class DestinationChangeListener(private val activity: MainActivity) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        val bar = activity.bottomNavigation
        // A destination counts as a tab only when a menu item reuses its id, and any other
        // destination hides the bar.
        bar.visibility = if (bar.menu.findItem(destination.id) != null) View.VISIBLE else View.GONE
    }
}
