/*
 * Handles check changes for two radio-group steps, picked by kind. With 0, target is cast to
 * PlanTypeStep and the checked button sets the plan type; with any other value, target is cast to
 * GenderStep and a gender word is written to UserInfoPreferences.
 */
package app.planstep

import android.widget.RadioGroup
import app.settings.UserInfoPreferences
import app.userinfo.GenderStep
import com.veldato.datausage.R
import veldato.com.verticalstepperform.FormStep

class CheckedChangeHandler(private val target: FormStep, private val kind: Int) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (kind) {
            0 -> {
                val planStep = target as PlanTypeStep
                // An id that matches neither button, such as -1 after the group is cleared,
                // changes nothing.
                when (checkedId) {
                    R.id.prepaid_radio_button -> planStep.setPlanType(R.string.config_plan_prepaid, false)
                    R.id.recurrent_radio_button -> planStep.setPlanType(R.string.config_plan_postpaid, true)
                }
            }
            else -> {
                val genderStep = target as GenderStep
                // The gender comes from the binding's button states rather than checkedId, so
                // "UNKNOWN" is stored when neither button is checked.
                val gender = when {
                    genderStep.binding.femaleRadioButton.isChecked -> "FEMALE"
                    genderStep.binding.maleRadioButton.isChecked -> "MALE"
                    else -> "UNKNOWN"
                }
                UserInfoPreferences.userInfoGenre = gender
            }
        }
    }
}
