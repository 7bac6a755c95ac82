/*
 * A form step for the plan's data allowance, kept in PlanPreferences.dataPlanQuantityLimit as
 * bytes. createView binds the GB and MB labels, the quantity field and the unlimited switch,
 * attaches their listeners, and fills the field from the stored limit: in GB at 1 GiB or more,
 * otherwise in MB. saveAndSummarize turns the entered number and dataType back into bytes, or -1
 * when unlimited, stores the tariff's data value and returns a summary. getValue builds its tariff
 * from the preferences only, not from the field. binding is public and lateinit so listeners can
 * reach the views, so createView must come first.
 */
package app.planstep

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.viewbinding.ViewBindings
import app.helpers.NetworkUtils
import app.settings.PlanPreferences
import bindings.DataStepBinding
import com.veldato.coco.mvvm.data.model.consumption.plan.TariffModelMVVM
import com.veldato.coco.mvvm.ui.custom.CustomTextView
import com.veldato.datausage.R
import listeners.GbLabelClickListener
import veldato.com.verticalstepperform.FormStep

class DataStep(private val ctx: Context, title: String) : FormStep(title, "") {

    companion object {
        /**
         * Plan type "Recurrente" maps to POSTPAID and any other value to PREPAID; the cycle day
         * and limit come straight from the preferences.
         */
        @JvmStatic
        fun createTariff() = TariffModelMVVM(
            if (PlanPreferences.dataPlanType == "Recurrente")
                TariffModelMVVM.TariffType.POSTPAID
            else
                TariffModelMVVM.TariffType.PREPAID,
            PlanPreferences.cycleDay,
            PlanPreferences.dataPlanQuantityLimit)
    }

    lateinit var binding: DataStepBinding
    /**
     * Unit of the typed number; only "GB" adds the extra factor of 1024 in saveAndSummarize, and
     * any other value is treated as MB.
     */
    var dataType: String = "GB"

    override fun createView(): View {
        val inflater = LayoutInflater.from(ctx)
        val view = inflater.inflate(R.layout.mvvm_step_plan_data, null, false) as LinearLayout
        val gbLabel =
            ViewBindings.findChildViewById<CustomTextView>(view, R.id.data_gb_label)
                ?: throw NullPointerException("Missing required view with ID: " +
                    view.resources.getResourceName(R.id.data_gb_label))
        val mbLabel =
            ViewBindings.findChildViewById<CustomTextView>(view, R.id.data_mb_label)
                ?: throw NullPointerException("Missing required view with ID: " +
                    view.resources.getResourceName(R.id.data_mb_label))
        val quantityContainer = ViewBindings.findChildViewById<LinearLayout>(view, R.id.data_quantity_container)
            ?: throw NullPointerException("Missing required view with ID: " +
                view.resources.getResourceName(R.id.data_quantity_container))
        val quantityInput = ViewBindings.findChildViewById<EditText>(view, R.id.data_quantity_input)
            ?: throw NullPointerException("Missing required view with ID: " +
                view.resources.getResourceName(R.id.data_quantity_input))
        val infiniteSwitch = ViewBindings.findChildViewById<SwitchCompat>(view, R.id.infinite_data_switch)
            ?: throw NullPointerException("Missing required view with ID: " +
                view.resources.getResourceName(R.id.infinite_data_switch))
        binding = DataStepBinding(
            view,
            gbLabel,
            mbLabel,
            quantityContainer,
            quantityInput,
            infiniteSwitch
        )
        // Both unit labels get the same listener type, each with this step and the binding.
        gbLabel.setOnClickListener(GbLabelClickListener(this, 5, binding))
        mbLabel.setOnClickListener(GbLabelClickListener(this, 5, binding))
        // InfiniteSwitchListener hides the MB label while the switch is on.
        infiniteSwitch.setOnCheckedChangeListener(InfiniteSwitchListener(this))
        // 1024 * 1024 * 1024 is 1 GiB in bytes.
        if (PlanPreferences.dataPlanQuantityLimit >= 1024 * 1024 * 1024) {
            val quantity = PlanPreferences.dataPlanQuantityLimit
            // The flag is true when the limit is not a whole number of GiB: 1610612736 bytes (1.5
            // GiB) gives true, and 2147483648 (2 GiB) gives false.
            quantityInput.setText(NetworkUtils.formatGb(
                PlanPreferences.dataPlanQuantityLimit % (1024 * 1024 * 1024) != 0L,
                quantity))
        } else {
            // Below 1 GiB the limit is shown as whole MB, e.g. 524288000 bytes gives "500", and the
            // unit is switched to MB.
            quantityInput.setText(String.format("%.0f",
                PlanPreferences.dataPlanQuantityLimit.toFloat() / 1024f / 1024f))
            // Fires the MB label's click listener, the same one a user tap would run, so the unit
            // matches the MB figure just written.
            mbLabel.callOnClick()
        }
        return binding.root
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // The keyboard for the quantity field is hidden on every visibility change, whether the
        // step is being shown or hidden.
        val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.quantityInput.windowToken, 0)
    }

    override fun onEnter() {
    }

    override fun onExit() {
    }

    override fun validate(value: Any?): FormStep.ValidationResult {
        // A value that is not a TariffModelMVVM throws ClassCastException; any tariff passes.
        value as TariffModelMVVM
        return FormStep.ValidationResult(true)
    }

    override fun getValue(): Any {
        return createTariff()
    }

    override fun onReset() {
    }

    override fun saveAndSummarize(): String {
        // Empty input defaults to 5 GiB and writes "5" back into the field, unless the unlimited
        // switch is on.
        if (binding.quantityInput.text.toString() == "" &&
            !binding.infiniteDataSwitch.isChecked) {
            PlanPreferences.dataPlanQuantityLimit = 1024L * 1024 * 1024 * 5
            binding.quantityInput.setText("5")
        } else {
            PlanPreferences.dataPlanQuantityLimit = TariffModelMVVM(
                if (PlanPreferences.dataPlanType == "Recurrente")
                    TariffModelMVVM.TariffType.POSTPAID
                else
                    TariffModelMVVM.TariffType.PREPAID,
                PlanPreferences.cycleDay,
                // -1 stands for unlimited data
                if (binding.infiniteDataSwitch.isChecked)
                    -1L
                else
                    (binding.quantityInput.text.toString().replace(",",
                        ".").toDouble() * 1024L * 1024L).toLong().let {
                        if (dataType == "GB") {
                            return@let 1024L * it
                        }
                        return@let it
                    }).data
        }
        // The summary echoes the field text and unit, so an empty field shows the "5" written back
        // above.
        return if (binding.infiniteDataSwitch.isChecked)
            ctx.getString(R.string.infinite_data)
        else
            ctx.getString(R.string.data_quantity_choosen, binding.quantityInput.text, dataType)
    }
}
