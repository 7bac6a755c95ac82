/*
 * Shows the consumption history screen, GalvoDorFragment, as a tab inside a container view.
 * onCreateView inflates the history layout, checks that it has its container, and stores both in
 * the lateinit binding. onViewCreated reads that binding to attach the child screen. Unlike the
 * other two tabs, this one calls the base onViewCreated and sets the toolbar title before showing
 * the navigation menu and logging its event.
 */
package com.veldato.coco.mvvm.ui.screens.consumption.history

import analytics.AnalyticsEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import galvodor.GalvoDorFragment
import databinding.TabContainerBinding
import androidx.viewbinding.ViewBindings

class GalvoDorTabFragmentMVVM : Fragment() {

    lateinit var binding: TabContainerBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val fragmentView =
            inflater.inflate(R.layout.mvvm_fragment_tab_consumption_history, container, false)
        val historyContainer =
            ViewBindings.findChildViewById<ConstraintLayout>(fragmentView, R.id.consumption_history_container)
        // This stops with the missing view's resource name, so a layout without
        // consumption_history_container is reported here.
        if (historyContainer == null) {
            val resourceName =
                fragmentView.resources.getResourceName(R.id.consumption_history_container)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        // The root view must be a ConstraintLayout for this cast to succeed.
        binding = TabContainerBinding(fragmentView as ConstraintLayout, historyContainer, 1)

        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity() as MainActivityMVVM
        // The title is set again each time the view is made, so returning to this tab restores the
        // history title.
        activity.setToolbarTitle(R.string.title_history_data)
        activity.showNavigationMenu()
        activity.trackEvent(
            AnalyticsEvent.TRE_TAB_CONSUMPTION_HISTORY,
            "CONSUMPTION_HISTORY_TAB",
            "MainActivityMVVM"
        )

        // Places the history screen inside this tab's container, once; the tab's own manager
        // keeps it, and puts it back when the tab's view is made again
        if (childFragmentManager.findFragmentById(binding.containerLayout.id) == null) childFragmentManager.commit {
            val fragment = GalvoDorFragment()
            add(binding.containerLayout.id, fragment)
        }
    }
}
