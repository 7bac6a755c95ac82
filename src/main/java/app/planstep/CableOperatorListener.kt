/*
 * Stores the operator picked in a spinner in PlanPreferences.cableOperatorName, using the spinner
 * position as an index into operators and ignoring position 0.
 */
package app.planstep

import android.view.View
import android.widget.AdapterView
import app.settings.PlanPreferences

class CableOperatorListener(private val operators: List<String>) :
        AdapterView.OnItemSelectedListener {
    override fun onItemSelected(adapterView: AdapterView<*>, selectedItemView: View?, pos: Int, id: Long) {
        if (pos > 0) {
            PlanPreferences.cableOperatorName = operators[pos]
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {
    }
}
