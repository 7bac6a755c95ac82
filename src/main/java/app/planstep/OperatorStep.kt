/*
 * Builds a form step with two operator spinners. The mobile spinner must be chosen and the cable
 * spinner is optional. Both are filled from the operator the network reports and from the local
 * database's operators for the current MCC. createView fills the adapters and reselects the names
 * stored in PlanPreferences, and saveAndSummarize writes the chosen texts back. validate and
 * saveAndSummarize read the spinners through binding, so createView must run first.
 */
package app.planstep

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBindings
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import app.databinding.OperatorBinding
import app.helpers.NetworkUtils
import app.settings.PlanPreferences
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.data.model.operators.OperatorEntity
import com.veldato.coco.mvvm.ui.custom.CustomTextView
import com.veldato.datausage.R
import veldato.com.verticalstepperform.FormStep
import veldato.com.verticalstepperform.FormStep.ValidationResult

class OperatorStep(val context: Context, title: String) :
        FormStep(title, "") {

    var savedIndex = 0
    lateinit var binding: OperatorBinding

    /**
     * Returns the stored preference, so until saveAndSummarize runs it shows the previous save,
     * not the current spinner choice.
     */
    override fun getValue(): String {
        return PlanPreferences.mobileOperatorName
    }

    override fun createView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.mvvm_step_plan_operator_picker, null, false)
        // Builds the exception thrown when a required child view is absent, naming its resource.
        fun missingView(id: Int) = NullPointerException(
                "Missing required view with ID: ".plus(view.resources.getResourceName(id)))

        val cableOperatorLabel = ViewBindings.findChildViewById<CustomTextView>(view, R.id.cable_operator_label)
                ?: throw missingView(R.id.cable_operator_label)
        val cableOperatorSpinner = ViewBindings.findChildViewById<Spinner>(view, R.id.cable_operator_spinner)
                ?: throw missingView(R.id.cable_operator_spinner)
        val layout = view as LinearLayout
        val mobileOperatorLabel = ViewBindings.findChildViewById<CustomTextView>(view, R.id.mobile_operator_label)
                ?: throw missingView(R.id.mobile_operator_label)
        val mobileOperatorSpinner = ViewBindings.findChildViewById<Spinner>(view, R.id.mobile_operator_spinner)
                ?: throw missingView(R.id.mobile_operator_spinner)
        binding = OperatorBinding(layout, cableOperatorLabel, cableOperatorSpinner, layout,
                mobileOperatorLabel, mobileOperatorSpinner)

        // Positions 0 to 3 are fixed: the prompt, a separator, the network's operator, and another
        // separator. With network operator X and database operators X and Y, the list becomes
        // prompt, separator, X, separator, Y, then "other".
        val auxArray = arrayOf(CocoApp.instance().getString(R.string.select_an_option),
                "----------", NetworkUtils.getOperatorName(), "----------")
        val items = auxArray.toMutableList()

        if(!NetworkUtils.getMcc().isBlank()) {
            // Database operators named the same as the network operator are dropped so that name
            // is not listed twice. With a blank MCC, only the fixed entries and "other" remain.
            items += CocoApp.instance().localDB.getOperatorDao().getMobileOperators(NetworkUtils.getMcc())
                    .filterNot { it.name == NetworkUtils.getOperatorName() }
                    .map { it.name }
        }
        items += CocoApp.instance().getString(R.string.other)

        binding.mobileOperatorSpinner.adapter = ArrayAdapter(context,
                android.R.layout.simple_spinner_item, items).also {
            it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        binding.mobileOperatorSpinner.onItemSelectedListener = OwnerSpinnerListener(this)

        val cableOperators = if(NetworkUtils.getMcc().isBlank())
            emptyList<OperatorEntity>()
        else CocoApp.instance().localDB.getOperatorDao().getCableOperators(NetworkUtils.getMcc())

        // Hide the cable operator views if no operators
        if(cableOperators.isEmpty()) {
            binding.cableOperatorLabel.visibility = View.GONE
            binding.cableOperatorSpinner.visibility = View.GONE
        } else {
            val itemsCable = arrayOf(CocoApp.instance().getString(R.string.select_an_option))
                    .toMutableList()
            // Each entry shows the name with the fiber string or "ADSL" in parentheses; for
            // example, name N without fiber gives "N (ADSL)". This full text is what gets saved
            // and later matched.
            itemsCable += cableOperators
                    .map { "${it.name} (${if(it.isFiber) CocoApp.instance().getString(R.string.fiber)
                            else "ADSL"})"
                    }
            itemsCable += CocoApp.instance().getString(R.string.other)

            binding.cableOperatorSpinner.adapter = ArrayAdapter(context,
                    android.R.layout.simple_spinner_item, itemsCable).also {
                it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            binding.cableOperatorSpinner.onItemSelectedListener = CableOperatorListener(itemsCable)
        }

        // Select the item from settings
        selectSavedItem(binding.mobileOperatorSpinner, PlanPreferences.mobileOperatorName)
        // With no cable operators, the cable spinner has no adapter, so its count is 0 and the
        // search loop runs zero times.
        selectSavedItem(binding.cableOperatorSpinner, PlanPreferences.cableOperatorName)

        return binding.root
    }

    override fun onVisibilityChanged(visible: Boolean) {}

    override fun validate(value: Any?): ValidationResult {
        // Position 0 is the prompt, so any later mobile entry passes. The cable spinner is not
        // checked.
        return ValidationResult(binding.mobileOperatorSpinner.selectedItemPosition > 0)
    }

    override fun saveAndSummarize(): String {
        // Position 0 is stored as "UNKNOWN"; any other position stores the displayed text, which
        // is what selectSavedItem compares against.
        PlanPreferences.mobileOperatorName = if(binding.mobileOperatorSpinner.selectedItemPosition !=
                0) binding.mobileOperatorSpinner.selectedItem.toString() else
            "UNKNOWN"
        PlanPreferences.cableOperatorName = if(binding.cableOperatorSpinner.selectedItemPosition !=
                0) binding.cableOperatorSpinner.selectedItem.toString() else
            "UNKNOWN"

        // Example: "Y / N (ADSL)", or "Y / UNKNOWN" when no cable entry was chosen.
        return "${PlanPreferences.mobileOperatorName} / ${PlanPreferences.cableOperatorName}"
    }

    override fun onEnter() {}

    override fun onExit() {}

    override fun onReset() {}

    /**
     * Finds the position of a certain text on a spinner and selects it
     *
     * @param spinner Spinner containing the selection
     * @param selection Item text to search
     */
    private fun selectSavedItem(spinner: Spinner, selection: String) {
        // Stays at position 0, the prompt, when no item text equals the selection, as with a saved
        // "UNKNOWN" or a name no longer listed.
        var selectedIndex = 0
        for(i in 0 until spinner.count) {
            if(spinner.getItemAtPosition(i).toString() == selection) {
                selectedIndex = i
                break
            }
        }

        spinner.setSelection(selectedIndex)
    }
}
