package databinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * Views of a bottom tab's layout: the root and the container its screen is added to. variant
 * tells the tabs apart (0 consumption, 1 history, 2 calculator).
 */
class TabContainerBinding(
    private val rootView: ConstraintLayout,
    val containerLayout: ConstraintLayout,
    val variant: Int
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
