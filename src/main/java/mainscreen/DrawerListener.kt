package mainscreen

import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import recycler.RecyclerItemClickListener

/**
 * Opens the screen that a drawer item's title names (MainActivityMVVM.navigationItems, in order),
 * then closes the drawer. The terms and privacy items open the web page with its title and address.
 * The legacy MainActivity passes its own nav controller and drawer.
 */
class DrawerListener(private val navControllerOf: () -> NavController,
                     private val drawerOf: () -> DrawerLayout?) : RecyclerItemClickListener.OnItemClickListener {

    constructor(activity: MainActivityMVVM) : this({ activity.navController }, { activity.binding.drawerLayout })

    override fun onItemClick(view: View, position: Int) {
        val navController = navControllerOf()
        val context = view.context
        when (position) {
            0 -> navController.navigate(R.id.action_profile)
            1 -> navController.navigate(R.id.action_about)
            2 -> navController.navigate(R.id.action_questions)
            3 -> navController.navigate(R.id.action_rating)
            5 -> navController.navigate(R.id.action_web, bundleOf(
                "title" to R.string.menu_option_terms_conditions,
                "url" to context.getString(R.string.url_terms_conditions)))
            6 -> navController.navigate(R.id.action_web, bundleOf(
                "title" to R.string.menu_option_privacy,
                "url" to context.getString(R.string.url_privacy)))
            else -> return
        }
        drawerOf()?.closeDrawer(GravityCompat.START)
    }
}
