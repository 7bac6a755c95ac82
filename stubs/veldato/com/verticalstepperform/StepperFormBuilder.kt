// Stand-in for the vertical stepper form library's form builder: sets the form up with its listener and steps.
package veldato.com.verticalstepperform

import form.PlanFormListener

class StepperFormBuilder(
    private val form: VerticalStepperFormView,
    private val listener: PlanFormListener,
    private val steps: Array<out FormStep>
) {
    /** Draws the steps with the style set on the form, adds the confirmation step and opens the first step. */
    fun init() = form.setup(listener, steps)
}
