package bindings

import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.veldato.coco.mvvm.ui.custom.CustomTextView

/**
 * Views of layout mvvm_step_plan_data (the plan configurator's data amount step); infiniteDataSwitch
 * is the unlimited-data switch.
 */
class DataStepBinding(
    val root: LinearLayout,
    val gbLabel: CustomTextView,
    val mbLabel: CustomTextView,
    quantityContainer: LinearLayout,
    val quantityInput: EditText,
    val infiniteDataSwitch: SwitchCompat
)
