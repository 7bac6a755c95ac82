package app.planstep

import android.view.View
import android.widget.AdapterView

internal class OwnerSpinnerListener(private val stepper: OperatorStep) :
    AdapterView.OnItemSelectedListener {

    override fun onItemSelected(adapterView: AdapterView<*>,
        selectedItemView: View?,
        position: Int,
        id: Long) {
        when {
            // savedIndex is set only in the else branch, so it is never 1 or 3. The revert
            // therefore lands on a selectable item.
            position == 1 || position == 3 ->
                // These positions cannot be chosen; go back to the previous selection
                stepper.binding.mobileOperatorSpinner.setSelection(stepper.savedIndex)
            else -> {
                // The step is marked completed or not for the new choice before the position is
                // recorded.
                stepper.markAsCompletedOrUncompleted(false)
                stepper.savedIndex = position
            }
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {
    }

}
