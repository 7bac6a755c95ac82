/*
 * Shows the consumption calculator screen as a tab. onCreateView inflates the tab layout, checks
 * that it holds the calculator container, and wraps both in a TabContainerBinding. onViewCreated
 * then uses that binding to add the calculator fragment into the container. The order is required
 * because binding is lateinit and is only set in onCreateView, which the framework runs first.
 * Each time the view is made, the host activity is asked to show its navigation menu and record a
 * tab event.
 */
package com.veldato.coco.mvvm.ui.screens.consumption

import analytics.AnalyticsEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.LifecycleObserver
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import app.consumption.ConsumptionCalculatorFragment
import databinding.TabContainerBinding
import androidx.viewbinding.ViewBindings

class ConsumptionCalculatorTabFragmentMVVM : Fragment(), LifecycleObserver {

    lateinit var binding: TabContainerBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val fragmentView =
            inflater.inflate(R.layout.mvvm_fragment_tab_consumption_calculator, container, false)
        val calculatorContainer =
            ViewBindings.findChildViewById<ConstraintLayout>(fragmentView, R.id.consumption_calculator_container)
        // If the inflated layout lacks the container, this fails at once and puts the container's
        // resource name in the message.
        if (calculatorContainer == null) {
            val resourceName =
                fragmentView.resources.getResourceName(R.id.consumption_calculator_container)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        // The cast needs the layout's root to be a ConstraintLayout, or a ClassCastException is
        // thrown.
        binding = TabContainerBinding(fragmentView as ConstraintLayout, calculatorContainer, 2)

        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast throws if this tab is hosted by any activity other than MainActivityMVVM.
        val activity = requireActivity() as MainActivityMVVM
        activity.showNavigationMenu()
        activity.trackEvent(
            AnalyticsEvent.TRE_TAB_CONSUMPTION_CALCULATOR,
            "CONSUMPTION_CALCULATOR_TAB",
            "MainActivityMVVM"
        )

        // Places the calculator screen inside this tab's container, once; the tab's own manager
        // keeps it, and puts it back when the tab's view is made again
        if (childFragmentManager.findFragmentById(binding.containerLayout.id) == null) childFragmentManager.commit {
            val fragment = ConsumptionCalculatorFragment()
            add(binding.containerLayout.id, fragment)
        }
    }
}
