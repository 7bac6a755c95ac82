/*
 * Handles check changes for two radio groups, chosen by kind. With 0, owner is cast to
 * PlanTypeStep and the period choice is applied; with any other value, owner is cast to
 * AgeGroupBinding and the age bucket goes to UserInfoPreferences. An owner of the wrong type
 * throws ClassCastException.
 */
package app.planstep

import android.widget.RadioGroup
import app.databinding.AgeGroupBinding
import app.settings.UserInfoPreferences
import com.veldato.datausage.R

class RadioSelectionListener(private val kind: Int, private val owner: Any) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (kind) {
            0 -> {
                val stub = owner as PlanTypeStep
                when (checkedId) {
                    R.id.monthly_radio_button -> {
                        stub.setPeriodOption(R.string.config_plan_period_monthly, true)
                        // Monthly resets the count to "30" in both the field and periodDays, while
                        // custom keeps whatever the field holds.
                        stub.binding.periodDaysInput.setText("30")
                        stub.periodDays = "30"
                    }
                    R.id.custom_radio_button -> stub.setPeriodOption(R.string.config_plan_period_custom, false)
                }
            }
            else -> {
                val stub = owner as AgeGroupBinding
                // Buttons are tested in order and the first checked one wins; "UNKNOWN" is stored
                // when none is checked.
                val age = when {
                    stub.radioFrom16To17.isChecked -> "FROM_16_TO_17"
                    stub.radioFrom18To24.isChecked -> "FROM_18_TO_24"
                    stub.radioFrom25To34.isChecked -> "FROM_25_TO_34"
                    stub.radioFrom35To44.isChecked -> "FROM_35_TO_44"
                    stub.radioFrom45To54.isChecked -> "FROM_45_TO_54"
                    stub.radioFrom55To64.isChecked -> "FROM_55_TO_64"
                    stub.radioFrom65.isChecked -> "FROM_65"
                    else -> "UNKNOWN"
                }
                UserInfoPreferences.userInfoAge = age
            }
        }
    }
}
