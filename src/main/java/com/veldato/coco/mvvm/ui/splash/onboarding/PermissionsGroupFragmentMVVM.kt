/*
 * Shows the grouped permission explanation during onboarding and hands the actual permission
 * request to the host activity. onCreateView inflates the layout, checks that each required child
 * view is present, and keeps the accept button and the notifications row in binding. onViewCreated
 * shows the notifications row only on API 33 or higher. It then makes the accept button log an
 * event and call requestAllPermissions on the activity when the activity implements
 * RequestMultiplePermissionsManager. A screen event is logged on each view creation.
 */
package com.veldato.coco.mvvm.ui.splash.onboarding

import analytics.AnalyticsLogger
import analytics.EventType
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import binding.PermissionsGroupBinding
import com.veldato.coco.mvvm.ui.custom.ButtonFont
import com.veldato.coco.mvvm.ui.custom.CustomTextView
import com.veldato.datausage.R
import androidx.viewbinding.ViewBindings

class PermissionsGroupFragmentMVVM : Fragment() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    lateinit var binding: PermissionsGroupBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to container.
        val view = inflater.inflate(R.layout.mvvm_fragment_permissions_group, container, false)

        // Thrown when a view the layout must contain is not found
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Any null lookup calls missingView, which throws with the resource name, so onCreateView
        // never returns a layout with views missing.
        val acceptButton = ViewBindings.findChildViewById<ButtonFont>(view, R.id.accept_permissions_button)
            ?: missingView(R.id.accept_permissions_button)
        // The result is discarded, as for every lookup not assigned to a val; only presence in the
        // layout is checked.
        ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.constraintLayout11)
            ?: missingView(R.id.constraintLayout11)
        ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.constraintLayout12)
            ?: missingView(R.id.constraintLayout12)
        ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.constraintLayout9)
            ?: missingView(R.id.constraintLayout9)
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline10)
            ?: missingView(R.id.guideline10)
        ViewBindings.findChildViewById<Guideline>(view, R.id.guideline11)
            ?: missingView(R.id.guideline11)
        ViewBindings.findChildViewById<ImageView>(view, R.id.imgPermission2)
            ?: missingView(R.id.imgPermission2)
        ViewBindings.findChildViewById<ImageView>(view, R.id.imgPermission3)
            ?: missingView(R.id.imgPermission3)
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.location_description_label)
            ?: missingView(R.id.location_description_label)
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.location_title_label)
            ?: missingView(R.id.location_title_label)
        // Kept because its visibility depends on the running API level.
        val notificationsContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.notificationsContainer)
            ?: missingView(R.id.notificationsContainer)
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.notifications_description_label)
            ?: missingView(R.id.notifications_description_label)
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.notifications_title_label)
            ?: missingView(R.id.notifications_title_label)
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.phone_description_label)
            ?: missingView(R.id.phone_description_label)
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.phone_title_label)
            ?: missingView(R.id.phone_title_label)
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.subtitle_label)
            ?: missingView(R.id.subtitle_label)
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.title_label)
            ?: missingView(R.id.title_label)

        // Fails with ClassCastException if the layout root is not a ConstraintLayout.
        val root = view as ConstraintLayout
        this.binding = PermissionsGroupBinding(root, acceptButton, notificationsContainer)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // TIRAMISU is API 33, the level from which posting notifications needs a runtime
        // permission; older devices hide the row with GONE, so it takes no space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            binding.notificationsContainer.visibility = View.VISIBLE
        } else {
            binding.notificationsContainer.visibility = View.GONE
        }

        // If the activity does not implement RequestMultiplePermissionsManager, the as? cast
        // yields null and a tap only logs the event; this fragment itself never navigates away.
        binding.acceptButton.setOnClickListener {
            AnalyticsLogger.logEvent(
                EventType.ENGAGEMENT,
                "Permits Accepted",
                mapOf("screen_class" to "PermissionsGroupFragmentMVVM"),
            )
            (requireActivity() as? RequestMultiplePermissionsManager)?.requestAllPermissions()
        }

        // Logged after the listeners are set, once per view creation.
        AnalyticsLogger.logEvent(
            EventType.SCREEN,
            "PERMISSIONS",
            mapOf("screen_class" to "PermissionsGroupFragmentMVVM"),
        )
    }
}
