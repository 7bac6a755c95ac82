package mainscreen

import android.app.Activity
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.veldato.datausage.R

/**
 * The main screen's drawer toggle on its toolbar.
 */
class DrawerToggle(activity: Activity, drawerLayout: DrawerLayout, toolbar: Toolbar) :
    ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
