/*
 * Shows a full-screen, non-cancelable dialog after the user declines data use, giving them a
 * second chance to accept. onCreateView inflates the layout, fails fast on any missing child view
 * and stores nine views in binding, which onViewCreated uses to attach the button listeners.
 * onStart then styles the dialog window, since the window exists only once the dialog has been
 * created. Both buttons just log a distinct engagement event and dismiss, so in this class the
 * choice is recorded only in analytics and the screen beneath is shown again.
 */
package com.veldato.coco.mvvm.ui.splash.onboarding

import analytics.AnalyticsLogger
import analytics.EventType
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.DialogFragment
import binding.DeniedDataBinding
import com.veldato.coco.mvvm.ui.custom.ButtonFont
import com.veldato.coco.mvvm.ui.custom.CustomTextView
import com.veldato.datausage.R
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings

class DeniedDataDialogFragmentMVVM : DialogFragment() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    lateinit var binding: DeniedDataBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching; DialogFragment places the returned view into its dialog.
        val view = inflater.inflate(R.layout.mvvm_fragment_dialog_denied_data, container, false)

        // Thrown when a view the layout must contain is not found
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // A null lookup makes missingView throw with the resource name, so a layout missing any of
        // these views fails here.
        val allowButton = ViewBindings.findChildViewById<ButtonFont>(view, R.id.allow_button)
            ?: missingView(R.id.allow_button)
        val deniedButton = ViewBindings.findChildViewById<ButtonFont>(view, R.id.denied_button)
            ?: missingView(R.id.denied_button)
        val guideline = ViewBindings.findChildViewById<Guideline>(view, R.id.guideline6)
            ?: missingView(R.id.guideline6)
        val policyLabel = ViewBindings.findChildViewById<CustomTextView>(view, R.id.policy_label)
            ?: missingView(R.id.policy_label)
        val termsLabel = ViewBindings.findChildViewById<CustomTextView>(view, R.id.terms_label)
            ?: missingView(R.id.terms_label)
        val descriptionNecessary = ViewBindings.findChildViewById<CustomTextView>(view, R.id.txtDescriptionNeccesary)
            ?: missingView(R.id.txtDescriptionNeccesary)
        // Checked for presence only; this view is not kept in binding.
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.txtDescriptionSummary)
            ?: missingView(R.id.txtDescriptionSummary)
        val descriptionSummary = ViewBindings.findChildViewById<CustomTextView>(view, R.id.txtDescriptionSummary5)
            ?: missingView(R.id.txtDescriptionSummary5)
        // Looked up as a plain View, so any view class with this id passes.
        val separator = ViewBindings.findChildViewById<View>(view, R.id.viewSeparator)
            ?: missingView(R.id.viewSeparator)

        val root = view as ConstraintLayout
        this.binding = DeniedDataBinding(
            root,
            allowButton,
            deniedButton,
            guideline,
            policyLabel,
            termsLabel,
            descriptionNecessary,
            descriptionSummary,
            separator,
        )
        return root
    }

    override fun onStart() {
        super.onStart()
        // The ?. calls turn each styling step into a no-op when the fragment has no dialog or
        // window.
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(requireContext(), R.color.background_light_white_trans),
            ),
        )
        // MATCH_PARENT on both axes lets the translucent background cover the whole screen.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // Back presses and outside touches are both ignored, so the two buttons are the only way
        // to close the dialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.termsLabel.setOnClickListener {
        }

        binding.policyLabel.setOnClickListener {
        }

        binding.allowButton.setOnClickListener {
            AnalyticsLogger.logEvent(
                EventType.ENGAGEMENT,
                "Back To Accept Data Permits",
                mapOf("screen_class" to "DeniedDataDialogFragmentMVVM"),
            )
            // Dismissing reveals the data notice screen again, where the user can press allow.
            this.dismiss()
        }

        binding.deniedButton.setOnClickListener {
            AnalyticsLogger.logEvent(
                EventType.ENGAGEMENT,
                "Final Deny Data Permits",
                mapOf("screen_class" to "DeniedDataDialogFragmentMVVM"),
            )
            // Does the same as the allow button; the two paths differ only in the logged event
            // name.
            this.dismiss()
        }

        // Logged once per view creation, so a recreated view logs it again.
        AnalyticsLogger.logEvent(
            EventType.SCREEN,
            "DATA_NOTICE_DENIED",
            mapOf("screen_class" to "DeniedDataDialogFragmentMVVM"),
        )
    }
}
