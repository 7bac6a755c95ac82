package app.excluded

import androidx.lifecycle.ViewModel

/**
 * ViewModel of the plan configurator screen; it holds no state of its own.
 */
class ConsumptionPlanViewModel : ViewModel()
