/*
 * An About screen that inflates its layout, checks that the two required text views exist, and
 * then sets the toolbar title, hides the navigation menu and logs a screen analytics event. When a
 * view is missing, the exception names the first one missing.
 */
package com.veldato.coco.mvvm.ui.screens.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import analytics.AnalyticsLogger
import analytics.EventType
import com.veldato.coco.mvvm.ui.custom.CustomTextView
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import androidx.viewbinding.ViewBindings

class AboutFragmentMVVM : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
       val view = inflater.inflate(R.layout.mvvm_fragment_about, container, false)

       // Both text views are required in the layout
       var missingId = R.id.txtDescriptionAcercaDe
       // missingId follows the check that failed. For example, if the description is present but
       // the title is absent, the exception names txtTitle.
       if (ViewBindings.findChildViewById<CustomTextView>(view, R.id.txtDescriptionAcercaDe) != null) {
           missingId = R.id.txtTitle
           if (ViewBindings.findChildViewById<CustomTextView>(view, R.id.txtTitle) != null) {
               // The cast throws if the layout root is not a ConstraintLayout.
               return view as ConstraintLayout
           }
       }
       val resourceName = view.resources.getResourceName(missingId)
       throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as MainActivityMVVM).apply {
            // The host activity must be MainActivityMVVM; the cast otherwise throws a
            // ClassCastException.
            setToolbarTitle(R.string.fragment_acerca_de)
            hideNavigationMenu()
        }

        AnalyticsLogger.logEvent(
                EventType.SCREEN,
                "ABOUT_US",
                mapOf("screen_class" to AboutFragmentMVVM::class.java.simpleName)
        )
    }
}
