package layouts

import android.view.View
import android.widget.LinearLayout
import com.veldato.coco.mvvm.ui.custom.ButtonFont

/**
 * Views of layout mvvm_step_plan_excluded_apps (the plan configurator's excluded apps step).
 */
class ExcludedAppsBinding(val root: LinearLayout, addButton: ButtonFont, container: View)
