package listeners

import android.view.View
import app.planstep.DataStep
import bindings.DataStepBinding

/**
 * Click on a unit label of the plan's data step (GB or MB): the clicked label's unit becomes the
 * unit of the typed amount and is the one shown highlighted.
 */
class GbLabelClickListener(
    private val step: DataStep,
    kind: Int,
    private val binding: DataStepBinding
) : View.OnClickListener {

    override fun onClick(v: View) {
        val gb = v === binding.gbLabel
        step.dataType = if (gb) "GB" else "MB"
        binding.gbLabel.alpha = if (gb) 1f else 0.4f
        binding.mbLabel.alpha = if (gb) 0.4f else 1f
    }
}
