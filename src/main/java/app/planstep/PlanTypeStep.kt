/*
 * Builds a form step where the user picks prepaid or postpaid and, for postpaid, a monthly or
 * custom period with a day count. createView attaches CheckedChangeHandler and
 * RadioSelectionListener to the two radio groups. It then restores the choices from
 * PlanPreferences through setPlanType and setPeriodOption, which both listeners also call. The
 * chosen string resources are held in planTypeRes and periodLabelRes, and saveAndSummarize turns
 * them into stored preferences and the step summary.
 */
package app.planstep

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBindings
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import app.databinding.PlanTypeBinding
import app.settings.PlanPreferences
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.veldato.coco.mvvm.ui.custom.CustomTextView
import com.veldato.datausage.R
import veldato.com.verticalstepperform.FormStep
import veldato.com.verticalstepperform.FormStep.ValidationResult

class PlanTypeStep(val context: Context, stepTitle: String) :
    FormStep(stepTitle, "") {

    lateinit var binding: PlanTypeBinding
    /**
     * R.string.empty means "not chosen yet". In that case saveAndSummarize() builds a summary containing only the
     * day count, unless the plan is prepaid.
     */
    var planTypeRes = R.string.empty
    /**
     * Same convention as planTypeRes: it holds R.string.empty until setPeriodOption runs.
     */
    var periodLabelRes = R.string.empty
    /**
     * The day count is kept as text, and "30" is used when the field is left empty.
     */
    var periodDays = "30"

    override fun createView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.mvvm_step_plan_type, null, false)
        val layout = view as LinearLayout
        fun missingView(id: Int) = NullPointerException(
            "Missing required view with ID: ".plus(view.resources.getResourceName(id)))

        val customRadioButton = ViewBindings.findChildViewById<RadioButton>(view, R.id.custom_radio_button)
            ?: throw missingView(R.id.custom_radio_button)
        val monthlyRadioButton = ViewBindings.findChildViewById<RadioButton>(view, R.id.monthly_radio_button)
            ?: throw missingView(R.id.monthly_radio_button)
        val periodContainer = ViewBindings.findChildViewById<LinearLayout>(view, R.id.period_container)
            ?: throw missingView(R.id.period_container)
        val periodDaysContainer = ViewBindings.findChildViewById<TextInputLayout>(view, R.id.period_days_container)
            ?: throw missingView(R.id.period_days_container)
        val periodDaysInput = ViewBindings.findChildViewById<TextInputEditText>(view, R.id.period_days_input)
            ?: throw missingView(R.id.period_days_input)
        // This view is only checked for presence and is not kept in the binding.
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.period_label)
            ?: throw missingView(R.id.period_label)
        val periodRadioGroup = ViewBindings.findChildViewById<RadioGroup>(view, R.id.period_radio_group)
            ?: throw missingView(R.id.period_radio_group)
        val planTypeRadioGroup = ViewBindings.findChildViewById<RadioGroup>(view, R.id.plan_type_radio_group)
            ?: throw missingView(R.id.plan_type_radio_group)
        val prepaidRadioButton = ViewBindings.findChildViewById<RadioButton>(view, R.id.prepaid_radio_button)
            ?: throw missingView(R.id.prepaid_radio_button)
        val recurrentRadioButton = ViewBindings.findChildViewById<RadioButton>(view, R.id.recurrent_radio_button)
            ?: throw missingView(R.id.recurrent_radio_button)
        binding = PlanTypeBinding(layout, customRadioButton, monthlyRadioButton, periodContainer,
            periodDaysContainer, periodDaysInput, periodRadioGroup, planTypeRadioGroup,
            prepaidRadioButton, recurrentRadioButton)

        // Link radio group listeners
        planTypeRadioGroup.setOnCheckedChangeListener(
            CheckedChangeHandler(this, 0)
        )
        // Both listeners are attached before the restore below, so checking buttons during the
        // restore runs them too.
        binding.periodRadioGroup.setOnCheckedChangeListener(
            RadioSelectionListener(0, this)
        )

        // Any saved value other than "Recurrente" restores a prepaid plan.
        if(PlanPreferences.dataPlanType == "Recurrente") {
            setPlanType(R.string.config_plan_postpaid, true)
        } else {
            setPlanType(R.string.config_plan_prepaid, false)
        }

        // setPeriodOption runs after setPlanType, so its day-field visibility is what shows after
        // a restore; a prepaid plan keeps the day field.
        if(PlanPreferences.planTypeDay == "Mensual") {
            setPeriodOption(R.string.config_plan_period_monthly, true)
        } else {
            setPeriodOption(R.string.config_plan_period_custom, false)
        }

        // Restoring a monthly period can run RadioSelectionListener, which writes "30" into the
        // field. Loading the saved count afterwards keeps the saved value.
        periodDays = PlanPreferences.periodDays
        binding.periodDaysInput.setText(periodDays)

        return binding.root
    }

    /**
     * Postpaid shows the period choice, with the day field following the custom button; prepaid
     * hides the period choice but shows the day field. Checking a button fires the group listener,
     * which calls back here with the same arguments. The nested call ends because that button is
     * then already checked.
     */
    fun setPlanType(resId: Int, isPostpaid: Boolean) {
        planTypeRes = resId
        if(isPostpaid) {
            binding.recurrentRadioButton.isChecked = true
            binding.periodContainer.visibility = View.VISIBLE
            binding.periodDaysContainer.visibility = if(binding.customRadioButton.isChecked) {
                View.VISIBLE } else View.GONE
        } else {
            binding.prepaidRadioButton.isChecked = true
            binding.periodContainer.visibility = View.GONE
            binding.periodDaysContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Custom always shows the day field, while monthly hides it unless the plan is prepaid.
     */
    fun setPeriodOption(resId: Int, isMonthly: Boolean) {
        periodLabelRes = resId
        if (isMonthly) {
            binding.monthlyRadioButton.isChecked = true
            // A prepaid plan counts its days whatever period was saved.
            binding.periodDaysContainer.visibility =
                if (binding.prepaidRadioButton.isChecked) View.VISIBLE else View.GONE
        } else {
            binding.customRadioButton.isChecked = true
            binding.periodDaysContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the soft keyboard, using the day field's window token, on every visibility change.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
            this.hideSoftInputFromWindow(binding.periodDaysInput.windowToken, 0)
        }
    }

    /**
     * PlanTypeState has no members, so the returned value carries no data; the choices live in
     * this step's fields and in PlanPreferences.
     */
    override fun getValue(): PlanTypeState {
        periodDays.toInt()
        return PlanTypeState()
    }

    override fun onEnter() {}

    override fun onExit() {}

    override fun onReset() {}

    class PlanTypeState

    override fun validate(value: Any?): ValidationResult {
        // Always passes and ignores value; an empty day field is handled in saveAndSummarize.
        return ValidationResult(true)
    }

    override fun saveAndSummarize(): String {
        // Any planTypeRes other than postpaid, including R.string.empty, is saved as "Prepago".
        // Likewise, any period other than monthly is saved as "Personalizado".
        PlanPreferences.dataPlanType = if (planTypeRes ==
            R.string.config_plan_postpaid) "Recurrente" else "Prepago"

        PlanPreferences.planTypeDay = if (periodLabelRes ==
            R.string.config_plan_period_monthly) "Mensual" else "Personalizado"

        periodDays = binding.periodDaysInput.text.toString()

        // An empty field becomes "30" in periodDays, the preference and the field, so all three
        // agree.
        if(periodDays == "") {
            periodDays = "30"
            PlanPreferences.periodDays = "30"
            binding.periodDaysInput.setText("30")
        } else {
            PlanPreferences.periodDays = periodDays
        }

        // Prepaid with 45 gives "prepaid, 45 days"; postpaid monthly returns "postpaid, monthly"
        // early; postpaid custom with 10 gives "postpaid, custom, 10 days". Any other state gives
        // just the count and the days_widget text.
        val builder = when {
            planTypeRes == R.string.config_plan_prepaid -> StringBuilder().append(
                context.getString(planTypeRes)
            ).append(", ")
            planTypeRes != R.string.empty && periodLabelRes != R.string.empty -> {
                val summary = "${context.getString(planTypeRes)}, ${context.getString(
                    periodLabelRes)}"
                // A monthly period needs no day count in the summary
                if (periodLabelRes != R.string.config_plan_period_custom) {
                    return summary
                }
                StringBuilder(summary).append(", ")
            }
            else -> StringBuilder()
        }
        return builder.append(periodDays).append(' ')
            .append(context.getString(R.string.days_widget)).toString()
    }
}
