/*
 * A vertical-stepper form step for the day of the month on which the billing cycle starts.
 * createView inflates the layout and builds the binding. It routes taps on the date field through
 * ClickDispatcher with code 5 and this step, and shows the stored cycle day as the field's hint.
 * As the DatePickerDialog listener, onDateSet keeps the picked day in startCycleDay and refreshes
 * the hint. saveAndSummarize then writes that day to PlanPreferences.cycleDay. createView must run
 * before onDateSet or saveAndSummarize, because binding is lateinit and startCycleDay is only
 * seeded there.
 */
package app.planstep

import android.app.DatePickerDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import androidx.viewbinding.ViewBindings
import app.db.support.CycleBinding
import app.settings.PlanPreferences
import textinput.ClickDispatcher
import com.veldato.datausage.R
import veldato.com.verticalstepperform.FormStep

class CycleStartStep(val ctx: Context, title: String) : FormStep(title, ""),
    DatePickerDialog.OnDateSetListener {

    private lateinit var binding: CycleBinding

    /**
     * Pending day as text; it is empty until createView copies PlanPreferences.cycleDay into it.
     */
    private var startCycleDay: String = ""

    override fun createView(): View {
        val inflater = LayoutInflater.from(ctx)
        val view = inflater.inflate(R.layout.mvvm_step_plan_cycle, null, false) as LinearLayout
        val editText = ViewBindings.findChildViewById<EditText>(view, R.id.start_cycle_date_edit_text)
            ?: throw NullPointerException("Missing required view with ID: " +
                view.resources.getResourceName(R.id.start_cycle_date_edit_text))
        binding = CycleBinding(
            view,
            11,
            editText
        )
        binding.startCycleDateEditText.setOnClickListener(ClickDispatcher(5, this))
        startCycleDay = PlanPreferences.cycleDay.toString()
        binding.startCycleDateEditText.hint =
            ctx.getString(R.string.cicle_choosen_day_start, startCycleDay)
        return binding.root
    }

    override fun onVisibilityChanged(visible: Boolean) {
    }

    override fun onEnter() {
    }

    override fun onExit() {
    }


    override fun validate(value: Any?): FormStep.ValidationResult {
        value as String
        return FormStep.ValidationResult(
            true)
    }

    /**
     * This reads the saved preference, not the pending startCycleDay, so a newly picked day shows
     * up here only after saveAndSummarize.
     */
    override fun getValue(): Any {
        return PlanPreferences.cycleDay.toString()
    }

    override fun onReset() {
    }

    override fun saveAndSummarize(): String {
        // toInt throws NumberFormatException if startCycleDay is still empty, which is the case
        // when createView has not run.
        PlanPreferences.cycleDay = startCycleDay.toInt()
        return ctx.getString(R.string.cicle_choosen_day, startCycleDay)
    }

    /**
     * Year and month are dropped; picking day 17 of any month stores "17".
     */
    override fun onDateSet(picker: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        startCycleDay = dayOfMonth.toString()
        binding.startCycleDateEditText.hint =
            ctx.getString(R.string.cicle_choosen_day_start, dayOfMonth.toString())
    }
}
