package app.db.support

import veldato.com.verticalstepperform.VerticalStepperFormView

/**
 * Views of layout mvvm_fragment_configurator_plan, whose root is the stepper form itself.
 */
class MvvmFragmentConfiguratorPlanBinding(
    val root: VerticalStepperFormView,
    layoutKind: Int,
    val stepperForm: VerticalStepperFormView
)
