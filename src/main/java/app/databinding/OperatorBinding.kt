package app.databinding

import android.widget.LinearLayout
import android.widget.Spinner
import com.veldato.coco.mvvm.ui.custom.CustomTextView

/**
 * Views of layout mvvm_step_plan_operator_picker (the plan configurator's operator step).
 */
class OperatorBinding(
    val root: LinearLayout,
    val cableOperatorLabel: CustomTextView,
    val cableOperatorSpinner: Spinner,
    operatorsContainer: LinearLayout,
    mobileOperatorLabel: CustomTextView,
    val mobileOperatorSpinner: Spinner
)
