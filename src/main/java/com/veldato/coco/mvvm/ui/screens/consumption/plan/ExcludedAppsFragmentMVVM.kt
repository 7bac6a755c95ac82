/*
 * Lets the user choose which apps are excluded, and keeps the selection in a list that the adapter
 * reads on every bind. When the view is created, the ViewModel starts loading apps. Each emission
 * of the app list is copied into allApps, which is the same list the adapter holds, and the
 * fragment's excluded list is replaced with the ViewModel's. Checkbox changes come in through
 * onAppCheckedChanged and edit that excluded list in place.
 */
package com.veldato.coco.mvvm.ui.screens.consumption.plan

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.excluded.ExcludedAppsViewModel
import app.excluded.loadApps
import com.veldato.coco.mvvm.data.model.consumption.AppEntity
import com.veldato.coco.mvvm.data.model.consumption.CheckedAppDTO
import com.veldato.coco.mvvm.data.model.consumption.ExcludedAppEntity
import textinput.ClickDispatcher
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import com.veldato.datausage.databinding.MvvmFragmentExcludedAppsBinding
import kotlinx.coroutines.launch

class ExcludedAppsFragmentMVVM : Fragment(), ExcludedAppsAdapter.ExcludedAppListener {

    companion object {
        const val DEFAULT_ID = 0
    }

    private lateinit var binding: MvvmFragmentExcludedAppsBinding
    lateinit var viewModel: ExcludedAppsViewModel
    /**
     * The adapter holds this list by reference, so it is only cleared and refilled, never
     * replaced.
     */
    private val allApps: ArrayList<AppEntity> = ArrayList()
    /**
     * This list is replaced on each emission, and the adapter still sees the current one because
     * it reads it through the excludedApps getter.
     */
    private var excludedAppList: MutableList<ExcludedAppEntity> = ArrayList()
    private lateinit var excludedAppAdapter: ExcludedAppsAdapter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MvvmFragmentExcludedAppsBinding.inflate(
            inflater, container, false
        )
        return binding.root
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireContext().theme.applyStyle(R.style.AppThemePreferences, true)
        val activity = requireActivity() as MainActivityMVVM
        activity.setToolbarTitle(R.string.config_plan_config_excluded_apps_title)
        activity.hideNavigationMenu()
        viewModel = ViewModelProvider(this)[ExcludedAppsViewModel::class.java]
        viewModel.viewModelScope.launch {
            viewModel.loadApps()
        }
        // LiveData delivers only after the view lifecycle has started, which happens after this
        // method returns, so excludedAppAdapter is already assigned when this first runs. The
        // excluded list is read with !!, so it must hold a value before the app list arrives.
        viewModel.appsLiveData.observe(viewLifecycleOwner) { apps ->
            val excludedApps = viewModel.excludedAppsLiveData.value!!
            allApps.clear()
            allApps.addAll(apps)
            excludedAppList.clear()
            excludedAppList = excludedApps.toMutableList()
            if (allApps.isNotEmpty()) {
                binding.noDataLabel.visibility = View.GONE
                binding.appsListRecycler.visibility = View.VISIBLE
                binding.acceptButton.visibility = View.VISIBLE
                excludedAppAdapter.notifyDataSetChanged()
            } else {
                // With no apps, the accept button is made INVISIBLE rather than GONE, so it keeps
                // its space in the layout.
                binding.appsListRecycler.visibility = View.GONE
                binding.noDataLabel.visibility = View.VISIBLE
                binding.acceptButton.visibility = View.INVISIBLE
            }
            binding.loadingContainer.visibility = View.GONE
        }
        binding.acceptButton.setOnClickListener(ClickDispatcher(4, this))
        excludedAppAdapter = ExcludedAppsAdapter(allApps, this)
        binding.appsListRecycler.adapter = excludedAppAdapter
    }

    override fun onAppCheckedChanged(packageName: String, checked: Boolean) {
        val app = CheckedAppDTO(packageName, 0L, checked)
        // Unchecking removes every entry for the package. Checking appends an entry without
        // looking for an existing one, so checking a package twice gives two entries.
        if (!checked) {
            excludedAppList.removeIf { obj -> obj.packageName == packageName }
        } else {
            // The new id is the list size plus one, for example 3 when two apps are already
            // excluded, and the data quantity comes from the DTO as 0.
            excludedAppList.add(
                ExcludedAppEntity(
                    excludedAppList.size + 1,
                    app.packageName, app.dataQuantity, 1
                )
            )
        }
    }

    override val excludedApps: List<ExcludedAppEntity>
        get() = this.excludedAppList
}
