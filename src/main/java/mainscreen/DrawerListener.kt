package mainscreen

import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import recycler.DrawerStateListener

/**
 * Opens the screen that a drawer item's title names (MainActivityMVVM.navigationItems, in order),
 * then closes the drawer. The terms and privacy items open the web page with its title and address.
 */
class DrawerListener(private val activity: MainActivityMVVM) : DrawerStateListener.OnItemClickListener {

    override fun onItemClick(view: View, position: Int) {
        val navController = activity.navController
        when (position) {
            0 -> navController.navigate(R.id.action_profile)
            1 -> navController.navigate(R.id.action_about)
            2 -> navController.navigate(R.id.action_questions)
            3 -> navController.navigate(R.id.action_rating)
            5 -> navController.navigate(R.id.action_web, bundleOf(
                "title" to R.string.menu_option_terms_conditions,
                "url" to activity.getString(R.string.url_terms_conditions)))
            6 -> navController.navigate(R.id.action_web, bundleOf(
                "title" to R.string.menu_option_privacy,
                "url" to activity.getString(R.string.url_privacy)))
            else -> return
        }
        activity.binding.drawerLayout.closeDrawer(GravityCompat.START)
    }
}
