// Stand-in for the vertical stepper form library's step holder: draws one step (number, title, subtitle or summary, error, content, buttons) inside the form.
package veldato.com.verticalstepperform

import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import textinput.ClickDispatcher

class StepHelper(val step: FormStep, private val form: VerticalStepperFormView, isLast: Boolean) :
    FormStep.InternalListener {

    val view = LinearLayout(form.context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(0, 24, 0, 24)
    }
    private val titleLabel = TextView(form.context).apply { setTypeface(typeface, Typeface.BOLD) }
    private val subtitleLabel = TextView(form.context)
    private val errorLabel = TextView(form.context).apply { setTextColor(0xFFB00020.toInt()) }
    private val content = LinearLayout(form.context).apply { orientation = LinearLayout.VERTICAL }

    init {
        step.formView = form
        step.internalListeners += this
        view.addView(titleLabel)
        view.addView(subtitleLabel)
        view.addView(errorLabel)
        view.addView(content)
        content.addView(step.createView())
        // The next button goes through the shared click listener's stepper branch: it opens the
        // step after the open one.
        content.addView(Button(form.context).apply {
            text = if (isLast) form.style.lastStepNextButtonText else form.style.stepNextButtonText
            setOnClickListener(ClickDispatcher(10, form))
        })
        if (isLast) {
            content.addView(Button(form.context).apply {
                setText(android.R.string.cancel)
                setOnClickListener { form.cancelForm() }
            })
        }
        titleLabel.setOnClickListener { form.openStep(step.getPosition(), true) }
        content.visibility = View.GONE
    }

    fun setOpen(open: Boolean) {
        content.visibility = if (open) View.VISIBLE else View.GONE
        onStepUpdated()
    }

    override fun onStepUpdated() {
        val open = content.visibility == View.VISIBLE
        titleLabel.text = "${step.getPosition() + 1}. ${step.title}"
        subtitleLabel.text =
            if (!open && step.isCompleted && form.style.displayStepDataInSubtitleOfClosedSteps) step.saveAndSummarize()
            else step.subtitle
        subtitleLabel.visibility = if (subtitleLabel.text.isEmpty()) View.GONE else View.VISIBLE
        errorLabel.text = step.errorMessage
        errorLabel.visibility = if (step.errorMessage.isEmpty()) View.GONE else View.VISIBLE
    }
}
