/*
 * Shows the consumption screen as a tab and follows the same steps as the calculator tab.
 * onCreateView builds a TabContainerBinding from the inflated layout and its consumption
 * container. onViewCreated reads that binding to add ConsumptionFragment as a child, so binding
 * must already be set by then. Every time the tab's view is created, the host activity shows its
 * navigation menu and logs the consumption tab event.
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
import app.consumption.ConsumptionFragment
import databinding.TabContainerBinding
import androidx.viewbinding.ViewBindings

class ConsumptionTabFragmentMVVM : Fragment(), LifecycleObserver {

    lateinit var binding: TabContainerBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val fragmentView = inflater.inflate(R.layout.mvvm_fragment_tab_consumption, container, false)
        val consumptionContainer =
            ViewBindings.findChildViewById<ConstraintLayout>(fragmentView, R.id.consumption_container)
        // A null result means the layout has no consumption_container, so the error names that
        // resource rather than failing later when the container is used.
        if (consumptionContainer == null) {
            val resourceName = fragmentView.resources.getResourceName(R.id.consumption_container)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        // Casting the root requires mvvm_fragment_tab_consumption to have a ConstraintLayout at
        // its top.
        binding = TabContainerBinding(fragmentView as ConstraintLayout, consumptionContainer, 0)

        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireActivity throws while the fragment is detached, and the cast throws for any host
        // that is not MainActivityMVVM.
        val activity = requireActivity() as MainActivityMVVM
        activity.showNavigationMenu()
        activity.trackEvent(
            AnalyticsEvent.TRE_TAB_CONSUMPTION,
            "CONSUMPTION_TAB",
            "MainActivityMVVM"
        )

        // Places the consumption screen inside this tab's container, once; the tab's own manager
        // keeps it, and puts it back when the tab's view is made again
        if (childFragmentManager.findFragmentById(binding.containerLayout.id) == null) childFragmentManager.commit {
            val fragment = ConsumptionFragment()
            add(binding.containerLayout.id, fragment)
        }
    }
}
