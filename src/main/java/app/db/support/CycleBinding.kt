package app.db.support

import android.widget.EditText
import android.widget.LinearLayout

/**
 * Views of layout mvvm_step_plan_cycle (the plan configurator's cycle start step).
 */
class CycleBinding(val root: LinearLayout, layoutKind: Int, val startCycleDateEditText: EditText)
