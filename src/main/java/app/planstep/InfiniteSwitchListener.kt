/*
 * Hides the data step's MB label while the unlimited switch is checked and shows it when
 * unchecked.
 */
package app.planstep

import android.view.View
import android.widget.CompoundButton

internal class InfiniteSwitchListener(private val stepper: DataStep) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        stepper.binding.mbLabel.visibility = if(isChecked) View.GONE else View.VISIBLE
    }
}
