// Stand-in for the step base class of the vertical stepper form library (veldato.com.verticalstepperform): one step of the form, its view, its validation and its completion state.
package veldato.com.verticalstepperform

import android.view.View

abstract class FormStep(val title: String, val subtitle: String) {

    class ValidationResult(val isValid: Boolean)

    /** Told whenever the step's state changes, so the form redraws the step's header. */
    fun interface InternalListener {
        fun onStepUpdated()
    }

    var isCompleted = false
        private set
    var errorMessage = ""
        private set
    val internalListeners = ArrayList<InternalListener>()

    /** The form holding this step; null until the form is set up with it. */
    internal var formView: VerticalStepperFormView? = null

    abstract fun createView(): View
    abstract fun onVisibilityChanged(visible: Boolean)
    abstract fun onEnter()
    abstract fun onExit()
    abstract fun onReset()
    abstract fun validate(value: Any?): ValidationResult
    abstract fun getValue(): Any?

    /** Keeps the step's data and returns it as text for the step's subtitle. */
    abstract fun saveAndSummarize(): String

    fun getPosition(): Int = formView?.stepHelpers?.indexOfFirst { it.step === this } ?: -1

    /** Validates the step's value and marks the step completed or not; a step outside a form is left as it is. */
    fun markAsCompletedOrUncompleted(useAnimations: Boolean): Boolean {
        if (formView == null) return false
        val valid = validate(getValue()).isValid
        if (valid) {
            isCompleted = true
            errorMessage = ""
            internalListeners.forEach { it.onStepUpdated() }
        } else {
            markAsUncompleted("", useAnimations)
        }
        return valid
    }

    fun markAsUncompleted(errorMessage: String, useAnimations: Boolean) {
        isCompleted = false
        this.errorMessage = errorMessage
        onReset()
        internalListeners.forEach { it.onStepUpdated() }
    }
}
