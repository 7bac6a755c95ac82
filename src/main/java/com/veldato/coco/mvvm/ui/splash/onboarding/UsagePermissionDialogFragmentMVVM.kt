/*
 * Shows a bottom-aligned, non-cancelable dialog that explains usage access and then opens the
 * system usage-access settings. onCreateView fails fast on missing views and keeps six of them in
 * binding. onViewCreated sets up the accept button and posts a timed demo to a main-thread
 * handler: the allowed label appears at 1 s, the static image gives way to the animation layout at
 * 2 s, and the Lottie switch plays at 2.5 s. onDestroyView clears the handler, which ties the
 * demo's lifetime to the view's. The accept button either pops the back stack or opens settings,
 * and it always dismisses the dialog.
 */
package com.veldato.coco.mvvm.ui.splash.onboarding

import analytics.AnalyticsLogger
import analytics.EventType
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.DialogFragment
import binding.UsagePermissionBinding
import com.airbnb.lottie.LottieAnimationView
import com.veldato.coco.mvvm.ui.custom.ButtonFont
import com.veldato.coco.mvvm.ui.custom.CustomTextView
import com.veldato.datausage.R
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings

class UsagePermissionDialogFragmentMVVM : DialogFragment() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Set in onCreateView and read by both the click listener and the delayed runnables.
     */
    lateinit var binding: UsagePermissionBinding

    /**
     * Runs the timed sequence of each view; what is still pending when the view goes is dropped.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Not attached to container; DialogFragment puts the returned view into its dialog.
        val view = inflater.inflate(R.layout.mvvm_fragment_dialog_usage_permission, container, false)

        // Thrown when a view the layout must contain is not found
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Each null lookup calls missingView, which throws with the resource name before binding
        // is built.
        val acceptButton = ViewBindings.findChildViewById<ButtonFont>(view, R.id.accept_permission_button)
            ?: missingView(R.id.accept_permission_button)
        val allowedLabel = ViewBindings.findChildViewById<CustomTextView>(view, R.id.allowed_label)
            ?: missingView(R.id.allowed_label)
        ViewBindings.findChildViewById<ImageView>(view, R.id.icon_image)
            ?: missingView(R.id.icon_image)
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.message_label)
            ?: missingView(R.id.message_label)
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.path_label)
            ?: missingView(R.id.path_label)
        val switchAnimation = ViewBindings.findChildViewById<LottieAnimationView>(view, R.id.switch_animation)
            ?: missingView(R.id.switch_animation)
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.title_label)
            ?: missingView(R.id.title_label)
        ViewBindings.findChildViewById<Guideline>(view, R.id.top_guideline)
            ?: missingView(R.id.top_guideline)
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.txtPermissionDesc)
            ?: missingView(R.id.txtPermissionDesc)
        ViewBindings.findChildViewById<CustomTextView>(view, R.id.txtPermissionDescNoData)
            ?: missingView(R.id.txtPermissionDescNoData)
        val usageAnimationLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.usage_animation_layout)
            ?: missingView(R.id.usage_animation_layout)
        val usageImage = ViewBindings.findChildViewById<ImageView>(view, R.id.usage_image)
            ?: missingView(R.id.usage_image)

        val root = view as ConstraintLayout
        this.binding = UsagePermissionBinding(
            root,
            acceptButton,
            allowedLabel,
            switchAnimation,
            usageAnimationLayout,
            usageImage,
        )
        return root
    }

    override fun onStart() {
        super.onStart()
        // Window styling happens in onStart because the dialog and its window exist by then; ?.
        // makes each call a no-op without them.
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(requireContext(), R.color.background_light_white_trans),
            ),
        )
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // Anchors the window to the bottom edge of the screen.
        dialog?.window?.setGravity(Gravity.BOTTOM)
        // Back presses and outside touches are ignored, so only the accept button closes this
        // dialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.acceptButton.setOnClickListener {
            // A fragment carrying the skip tag in the same manager selects the return branch; the
            // lookup matches only a fragment added with that exact tag string.
            if (parentFragmentManager.findFragmentByTag(getString(R.string.dialog_external_permission_skip_tag)) != null) {
                AnalyticsLogger.logEvent(
                    EventType.ENGAGEMENT,
                    "Settings Access And Come Back",
                    mapOf("screen_class" to "UsagePermissionDialogFragmentMVVM"),
                )
                // popBackStack is asynchronous and removes the top back-stack entry of the parent
                // manager.
                parentFragmentManager.popBackStack()
            } else {
                AnalyticsLogger.logEvent(
                    EventType.ENGAGEMENT,
                    "Settings Access Accepted",
                    mapOf("screen_class" to "UsagePermissionDialogFragmentMVVM"),
                )
                // Opens the system screen for granting usage access; nothing in this class waits
                // for a result.
                startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
            }
            // Runs after either branch, so the dialog closes whichever path was taken.
            this.dismiss()
        }

        // Delays count from this point, and the three posts run in order on the main thread while
        // the view exists.
        handler.postDelayed({
            binding.allowedLabel.visibility = View.VISIBLE
        }, 1000)
        handler.postDelayed({
            // GONE rather than INVISIBLE, so the image frees its space for the animation layout.
            binding.usageImage.visibility = View.GONE
            binding.usageAnimationLayout.visibility = View.VISIBLE
        }, 2000)
        handler.postDelayed({
            // Starts 500 ms after the animation layout becomes visible (2500 − 2000).
            binding.switchAnimation.playAnimation()
        }, 2500)

        AnalyticsLogger.logEvent(
            EventType.SCREEN,
            "USAGE_PERMISSION",
            mapOf("screen_class" to "UsagePermissionDialogFragmentMVVM"),
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A null token removes every pending callback, so no delayed step touches the views of a
        // destroyed hierarchy; a new view posts a fresh sequence.
        handler.removeCallbacksAndMessages(null)
    }
}
