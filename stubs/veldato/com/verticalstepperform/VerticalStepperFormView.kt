// Stand-in for the vertical stepper form library's form view: runs its steps in order (open, validate, complete, next), ends with a confirmation step and reports completion or cancellation to its listener.
package veldato.com.verticalstepperform

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import form.PlanFormListener
import textinput.ClickDispatcher

class VerticalStepperFormView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

    class FormStyle {
        var stepNextButtonText = "Continue"
        var lastStepNextButtonText = "Confirm"
        var confirmationStepTitle = ""
        var confirmationStepSubtitle = ""
        var displayBottomNavigation = true
        var displayStepDataInSubtitleOfClosedSteps = true
        var allowNonLinearNavigation = false
    }

    /** The last step, added by the form itself: the form completes when its next button is pressed. */
    private class ConfirmationStep(title: String, subtitle: String, private val context: Context) :
        FormStep(title, subtitle) {
        override fun createView(): View = View(context)
        override fun onVisibilityChanged(visible: Boolean) {}
        override fun onEnter() {}
        override fun onExit() {}
        override fun onReset() {}
        override fun validate(value: Any?) = ValidationResult(true)
        override fun getValue(): Any? = null
        override fun saveAndSummarize() = ""
    }

    val style = FormStyle()
    val stepHelpers = ArrayList<StepHelper>()
    var openStepPosition = -1
        private set
    private lateinit var listener: PlanFormListener
    private var completionAttempted = false

    fun getTotalNumberOfSteps() = stepHelpers.size

    internal fun setup(listener: PlanFormListener, steps: Array<out FormStep>) {
        this.listener = listener
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val allSteps = steps.toList() +
            ConfirmationStep(style.confirmationStepTitle, style.confirmationStepSubtitle, context)
        for ((i, step) in allSteps.withIndex()) {
            stepHelpers += StepHelper(step, this, i == allSteps.size - 1)
            column.addView(stepHelpers.last().view)
        }
        stepHelpers.forEach { it.onStepUpdated() }
        if (style.displayBottomNavigation) {
            column.addView(Button(context).apply {
                text = style.stepNextButtonText
                setOnClickListener(ClickDispatcher(10, this@VerticalStepperFormView))
            })
        }
        addView(column)
        openStep(0, false)
    }

    /**
     * Leaves the open step, marking it completed or not by its data, and opens the step at
     * [position]. Without non-linear navigation a step opens only when all steps before it are
     * completed; one past the last step completes the form once every step is completed.
     */
    fun openStep(position: Int, useAnimations: Boolean) {
        if (completionAttempted || position < 0 || position > stepHelpers.size) return
        val open = stepHelpers.getOrNull(openStepPosition)
        open?.step?.markAsCompletedOrUncompleted(useAnimations)
        val previousCompleted = stepHelpers.take(position).all { it.step.isCompleted }
        if (position == stepHelpers.size) {
            if (previousCompleted) {
                completionAttempted = true
                listener.savePlan()
            }
            return
        }
        if (position == openStepPosition || !(style.allowNonLinearNavigation || previousCompleted)) return
        if (open != null) {
            open.setOpen(false)
            open.step.onVisibilityChanged(false)
            open.step.onExit()
        }
        openStepPosition = position
        val next = stepHelpers[position]
        next.setOpen(true)
        next.step.onVisibilityChanged(true)
        next.step.onEnter()
    }

    /** Lets the form be completed again after a completion its listener did not accept. */
    fun cancelCompletionAttempt() {
        completionAttempted = false
    }

    internal fun cancelForm() {
        if (!completionAttempted) listener.onCancelRequested()
    }
}
