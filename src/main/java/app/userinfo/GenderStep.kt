/*
 * A vertical form step whose view is an inflated radio group, bound together with its female and
 * male buttons; it validates the stored preference rather than the on-screen choice, and
 * summarizes with the checked button's label.
 */
package app.userinfo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import app.databinding.GenderBinding
import app.planstep.CheckedChangeHandler
import app.settings.UserInfoPreferences
import com.veldato.datausage.R
import veldato.com.verticalstepperform.FormStep

/**
 * Survey step for the user's gender; CheckedChangeHandler stores the choice as it changes.
 */
class GenderStep(private val ctx: Context, title: String) : FormStep(title, "") {

    /**
     * Set only in createView, so saveAndSummarize throws if it runs before the view exists.
     */
    lateinit var binding: GenderBinding

    override fun createView(): View {
        val group = LayoutInflater.from(ctx).inflate(R.layout.mvvm_step_survey_gender, null, false) as RadioGroup
        binding = GenderBinding(group, group.findViewById(R.id.female_radio_button),
            group.findViewById(R.id.male_radio_button))
        group.setOnCheckedChangeListener(CheckedChangeHandler(this, 1))
        return group
    }

    override fun onVisibilityChanged(visible: Boolean) {}

    override fun onEnter() {}

    override fun onExit() {}

    override fun onReset() {}

    /**
     * Passes for any value except the exact string "UNKNOWN", null included.
     */
    override fun validate(value: Any?) = ValidationResult(value != "UNKNOWN")

    /**
     * Reads the stored preference, not the radio group, so validation never looks at what is
     * checked on screen.
     */
    override fun getValue(): Any? = UserInfoPreferences.userInfoGenre

    /**
     * With nothing checked the id is -1, findViewById returns null, and the summary is an empty
     * string.
     */
    override fun saveAndSummarize(): String =
        binding.root.findViewById<RadioButton>(binding.root.checkedRadioButtonId)?.text?.toString() ?: ""
}
