/*
 * Handles bottom navigation item selection by navigating the NavController to the item's id with
 * single-top, state-restoring options. The animations depend on whether the target is an activity
 * destination. Items outside the secondary category pop back to the graph's start destination and
 * save state.
 */
package navigation

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import androidx.navigation.ActivityNavigator
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.veldato.datausage.R
import utils.CommonUtils

class BottomNavListener(owner: BottomNavigationView) : MenuBuilder.Callback {
    val owner: NavigationBarView = owner

    override fun onMenuModeChange(menu: MenuBuilder) {
        return
    }

    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        // Without a selected listener, nothing is navigated and false is returned.
        owner.selectedListener?.let { listener ->
            val navController = (listener as androidx.core.app.b_2).l as NavController
            var matched = false
            // Requires a current destination that has a parent graph; otherwise the non-null
            // assertions throw.
            val parent = navController.currentDestination!!.parent!!
            val itemId = item.itemId

            // Activity destinations use view animations, everything else uses animators
            val defaultNav: Int
            val defaultExit: Int
            val defaultPopNav: Int
            val defaultPopExit: Int
            // Searches the parent graph, and its ancestors too, for the item's id.
            if (parent.findNode(itemId, true) is ActivityNavigator.Destination) {
                defaultNav = R.anim.nav_default_enter_anim
                defaultExit = R.anim.nav_default_exit_anim
                defaultPopNav = R.anim.nav_default_pop_enter_anim
                defaultPopExit = R.anim.nav_default_pop_exit_anim
            } else {
                defaultNav = R.animator.nav_default_enter_anim
                defaultExit = R.animator.nav_default_exit_anim
                defaultPopNav = R.animator.nav_default_pop_enter_anim
                defaultPopExit = R.animator.nav_default_pop_exit_anim
            }

            // Only items outside the secondary category pop back to the start destination
            val popUpTo: Int
            val saveState: Boolean
            // The infix and binds tighter than ==, so the order is masked first: order 0 gives a
            // pop to the start destination with saved state, while an order with the secondary bit
            // set gives -1, which sets no pop target.
            if (item.order and Menu.CATEGORY_SECONDARY == 0) {
                popUpTo = navController.graph.findStartDestination().id
                saveState = true
            } else {
                saveState = false
                popUpTo = -1
            }

            val builder = NavOptions.Builder()
                .setLaunchSingleTop(true)
                .setRestoreState(true)
                .setPopUpTo(popUpTo, false, saveState)
                .setEnterAnim(defaultNav)
                .setExitAnim(defaultExit)
                .setPopEnterAnim(defaultPopNav)
                .setPopExitAnim(defaultPopExit)

            // An id the graph cannot navigate to throws IllegalArgumentException, which is
            // swallowed and leaves matched false.
            try {
                navController.navigate(item.itemId, null, builder.build())
                // Matches only if the destination we've navigated to belongs to the MenuItem
                val currentDestination = navController.currentDestination
                if (currentDestination != null &&
                    CommonUtils.matchDestination(currentDestination, item.itemId)
                ) {
                    matched = true
                }
            } catch (e: IllegalArgumentException) {
            }
            return !matched
        }
        return false
    }
}
