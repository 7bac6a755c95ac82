package drawer

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.veldato.coco.mvvm.data.model.NavigationMenuItemMVVM
import com.veldato.coco.mvvm.ui.custom.CustomTextView
import com.veldato.datausage.R
import menu.NavigationMenuAdapter

/**
 * A screen with the drawer menu: sets the layout that getLayoutId names and holds the drawer, the
 * version label, the menu adapter and the menu items (those of MainActivityMVVM, in its order).
 */
abstract class BaseDrawerActivity : AppCompatActivity() {
    var drawerLayout: DrawerLayout? = null
    lateinit var mTxtAppVersion: CustomTextView
    lateinit var adapter: NavigationMenuAdapter

    val navigationItems = arrayListOf(
        NavigationMenuItemMVVM(R.drawable.ic_settings_outlined, R.string.title_your_location),
        NavigationMenuItemMVVM(R.drawable.ic_info, R.string.menu_option_about),
        NavigationMenuItemMVVM(R.drawable.ic_mail, R.string.menu_option_doubts),
        NavigationMenuItemMVVM(R.drawable.ic_start, R.string.menu_option_feedback),
        NavigationMenuItemMVVM(null, R.string.empty, true),
        NavigationMenuItemMVVM(null, R.string.menu_option_terms_conditions),
        NavigationMenuItemMVVM(null, R.string.menu_option_privacy)
    )

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
    }
}
