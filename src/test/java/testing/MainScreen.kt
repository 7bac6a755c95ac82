package testing

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The main screen as a user reaches it, and the taps a user makes on it. */
object MainScreen {

    fun launch(): MainActivityMVVM =
        Robolectric.buildActivity(MainActivityMVVM::class.java).setup().get().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A finger's tap (down, then up) on the middle of [view], sent through [target]. */
    fun tap(target: View, view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val origin = IntArray(2).also { target.getLocationInWindow(it) }
        val x = (at[0] - origin[0] + view.width / 2).toFloat()
        val y = (at[1] - origin[1] + view.height / 2).toFloat()
        val down = SystemClock.uptimeMillis()
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        target.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** Opens the drawer and taps its item at [position]. */
    fun tapDrawerItem(activity: MainActivityMVVM, position: Int) {
        activity.binding.drawerLayout.openDrawer(GravityCompat.START, false)
        idle()
        val recycler = activity.binding.navigationRecycler
        tap(recycler, recycler.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    /** The screen the nav host shows. */
    fun screen(activity: MainActivityMVVM): Fragment =
        (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    /** Taps the settings row of the preference [key]. */
    fun tapPreference(fragment: PreferenceFragmentCompat, key: String): View {
        val list = fragment.listView
        val position = (list.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(key)
        list.scrollToPosition(position)
        idle()
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        row.performClick()
        idle()
        return row
    }
}
