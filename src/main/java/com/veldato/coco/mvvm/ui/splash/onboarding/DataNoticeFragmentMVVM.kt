/*
 * Shows the data-use notice during onboarding and sends the user on according to their choice.
 * onCreateView inflates the layout, checks that every required child view is present, and keeps
 * the five views it needs in binding. onViewCreated then reads binding to set up the buttons, so
 * binding is ready only because the framework calls onCreateView before onViewCreated. Allowing
 * logs an engagement event and navigates to the tutorial destination. Denying logs an event and
 * opens DeniedDataDialogFragmentMVVM on top of this screen, and a screen event is logged each time
 * the view is created.
 */
package com.veldato.coco.mvvm.ui.splash.onboarding

import analytics.AnalyticsLogger
import analytics.EventType
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import binding.DataNoticeBinding
import com.veldato.coco.mvvm.ui.custom.ButtonFont
import com.veldato.coco.mvvm.ui.custom.CustomTextView
import com.veldato.datausage.R
import androidx.viewbinding.ViewBindings

class DataNoticeFragmentMVVM : Fragment() {
    /**
     * Assigned only in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: DataNoticeBinding

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        val view = inflater.inflate(R.layout.mvvm_fragment_data_notice, container, false)

        // Thrown when a view the layout must contain is not found
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Each lookup searches the inflated tree by id; on null, missingView throws at once and
        // names the resource, instead of failing later at first use.
        val allowButton = ViewBindings.findChildViewById<ButtonFont>(view, R.id.allow_button)
            ?: missingView(R.id.allow_button)
        // The result is dropped, so this lookup only asserts that the view exists in the layout.
        ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.constraintLayout13)
            ?: missingView(R.id.constraintLayout13)
        val deniedButton = ViewBindings.findChildViewById<ButtonFont>(view, R.id.denied_button)
            ?: missingView(R.id.denied_button)
        ViewBindings.findChildViewById<ImageView>(view, R.id.imageView5)
            ?: missingView(R.id.imageView5)
        ViewBindings.findChildViewById<NestedScrollView>(view, R.id.nestedScrollView2)
            ?: missingView(R.id.nestedScrollView2)
        val policyLabel = ViewBindings.findChildViewById<CustomTextView>(view, R.id.policy_label)
            ?: missingView(R.id.policy_label)
        val termsLabel = ViewBindings.findChildViewById<CustomTextView>(view, R.id.terms_label)
            ?: missingView(R.id.terms_label)
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.txtDescriptionSummary)
            ?: missingView(R.id.txtDescriptionSummary)
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.txtDescriptionSummary2)
            ?: missingView(R.id.txtDescriptionSummary2)
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.txtDescriptionSummary3)
            ?: missingView(R.id.txtDescriptionSummary3)
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.txtDescriptionSummary6)
            ?: missingView(R.id.txtDescriptionSummary6)
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.txtTitle)
            ?: missingView(R.id.txtTitle)

        // Assumes the layout's root is a ConstraintLayout; any other root type throws
        // ClassCastException here.
        val root = view as ConstraintLayout
        this.binding = DataNoticeBinding(root, allowButton, deniedButton, policyLabel, termsLabel)
        return root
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
                "Data Permits Accepted",
                mapOf("screen_class" to "DataNoticeFragmentMVVM"),
            )
            // The action id must be reachable from the current navigation destination, otherwise
            // navigate throws IllegalArgumentException.
            findNavController().navigate(R.id.action_data_notice_to_data_tutorial)
        }

        binding.deniedButton.setOnClickListener {
            AnalyticsLogger.logEvent(
                EventType.ENGAGEMENT,
                "Data Permits Denied",
                mapOf("screen_class" to "DataNoticeFragmentMVVM"),
            )
            // The dialog is added to the same manager as this fragment, which stays underneath, so
            // dismissing the dialog brings the user back here.
            DeniedDataDialogFragmentMVVM().show(parentFragmentManager, "dataDenied")
        }

        AnalyticsLogger.logEvent(EventType.SCREEN, "DATA_NOTICE", mapOf("screen_class" to "DataNoticeFragmentMVVM"))
    }
}
