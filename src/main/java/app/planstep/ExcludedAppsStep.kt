/*
 * A form step whose view holds one add button. Taps on the button go through ClickDispatcher with
 * code 6 and this step. The step keeps no value of its own: getValue returns false, validate
 * accepts any Boolean, and saveAndSummarize gives an empty summary.
 */
package app.planstep

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.viewbinding.ViewBindings
import callbacks.ExcludedAppsSource
import textinput.ClickDispatcher
import com.veldato.coco.mvvm.ui.custom.ButtonFont
import com.veldato.datausage.R
import layouts.ExcludedAppsBinding
import veldato.com.verticalstepperform.FormStep

class ExcludedAppsStep(
    private val ctx: Context,
    title: String,
    val appsSource: ExcludedAppsSource<Unit>
) : FormStep(title, "") {

    private lateinit var binding: ExcludedAppsBinding

    override fun createView(): View {
        val inflater = LayoutInflater.from(ctx)
        val view = inflater.inflate(R.layout.mvvm_step_plan_excluded_apps, null,
            false) as LinearLayout
        val addButton = ViewBindings.findChildViewById<ButtonFont>(view, R.id.add_button)
            ?: throw NullPointerException("Missing required view with ID: " +
                view.resources.getResourceName(R.id.add_button))
        // The inflated layout is passed as both the root and the last binding argument.
        binding =
            ExcludedAppsBinding(view,
                addButton, view)
        addButton.setOnClickListener(ClickDispatcher(6, this))
        return binding.root
    }

    override fun onVisibilityChanged(visible: Boolean) {
    }

    override fun onEnter() {

    }

    override fun onExit() {
    }

    override fun validate(value: Any?): FormStep.ValidationResult {
        // A non-Boolean value throws ClassCastException; every Boolean validates.
        value as Boolean
        return FormStep.ValidationResult(true)
    }

    override fun getValue(): Any? {
        return false
    }

    override fun onReset() {
    }

    override fun saveAndSummarize(): String {
        return ""
    }
}
