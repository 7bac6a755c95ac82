package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM

/**
 * Base of the legacy screens: the view comes from [createView]; on the main screen the toolbar
 * shows [getTitleRes] (when [showsTitle]) and the back arrow in place of the bottom navigation.
 */
abstract class BaseFragment : Fragment() {

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    @StringRes
    abstract fun getTitleRes(): Int

    open fun showsTitle(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createView(inflater, container, savedInstanceState)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivityMVVM)?.apply {
            if (showsTitle()) setToolbarTitle(getTitleRes())
            hideNavigationMenu()
        }
    }
}
