/*
 * Shows a fixed help screen about widgets. onCreateView inflates the layout and only checks that
 * nine required views exist, keeping no reference to any of them. onViewCreated then sets the
 * host's toolbar title, hides its navigation menu and logs a screen event.
 */
package com.veldato.coco.mvvm.ui.widget

import analytics.AnalyticsLogger
import analytics.EventType
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.veldato.coco.mvvm.ui.custom.CustomTextView
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import androidx.viewbinding.ViewBindings

class WidgetFragmentMVVM : Fragment() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.mvvm_fragment_widget, container, false)
    // Tracks the view that is being looked up, to report it if it is missing
    var missingId = R.id.instructions
    // Each nested check moves missingId forward before its lookup, so a fall-through names the
    // first absent view in this order. For example, with only light_mode missing, the message
    // names R.id.light_mode.
    if (ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.instructions) != null) {
      missingId = R.id.instructions_description
      if (ViewBindings.findChildViewById<CustomTextView>(view, R.id.instructions_description) != null) {
        missingId = R.id.instructions_title
        if (ViewBindings.findChildViewById<CustomTextView>(view, R.id.instructions_title) != null) {
          missingId = R.id.introduction
          if (ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.introduction) != null) {
            missingId = R.id.introduction_description
            if (ViewBindings.findChildViewById<CustomTextView>(view, R.id.introduction_description) != null) {
              missingId = R.id.introduction_title
              if (ViewBindings.findChildViewById<CustomTextView>(view, R.id.introduction_title) != null) {
                missingId = R.id.light_mode
                if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.light_mode) != null) {
                  missingId = R.id.several_models
                  if (ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.several_models) != null) {
                    missingId = R.id.several_models_title
                    if (ViewBindings.findChildViewById<CustomTextView>(view, R.id.several_models_title) != null) {
                      // All nine lookups found their view; the root must be a ConstraintLayout, or
                      // this cast throws ClassCastException.
                      return view as ConstraintLayout
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // getResourceName turns the numeric ID into its full resource name for the message.
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Unlike the web screen, the host is cast without a check, so any activity other than
    // MainActivityMVVM throws ClassCastException here.
    val activity = requireActivity() as MainActivityMVVM
    activity.setToolbarTitle(R.string.profile_widget_title)
    activity.hideNavigationMenu()
    // This runs each time the view is created, so a recreated view logs the screen again.
    AnalyticsLogger.logEvent(
      type = EventType.SCREEN,
      event = "WIDGETS_HELP",
      params = mapOf(
        "screen_class" to "WidgetFragmentMVVM"
      )
    )
  }
}
