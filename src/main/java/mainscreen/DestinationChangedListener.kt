package mainscreen

import android.os.Bundle
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM

/**
 * The bottom navigation's destinations keep the drawer; the screens opened above them lock it
 * closed (MainActivityMVVM.onBackPressed unlocks it again at the root).
 */
class DestinationChangedListener(private val activity: MainActivityMVVM) : NavController.OnDestinationChangedListener {

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        val topLevel = activity.binding.navView.menu.findItem(destination.id) != null
        activity.binding.drawerLayout.setDrawerLockMode(
            if (topLevel) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }
}
