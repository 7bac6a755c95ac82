package app.databinding

import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Views of layout mvvm_step_plan_type (the plan configurator's plan type step).
 */
class PlanTypeBinding(
    val root: LinearLayout,
    val customRadioButton: RadioButton,
    val monthlyRadioButton: RadioButton,
    val periodContainer: LinearLayout,
    val periodDaysContainer: TextInputLayout,
    val periodDaysInput: TextInputEditText,
    val periodRadioGroup: RadioGroup,
    planTypeRadioGroup: RadioGroup,
    val prepaidRadioButton: RadioButton,
    val recurrentRadioButton: RadioButton
)
