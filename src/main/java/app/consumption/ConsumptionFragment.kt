/*
 * Shows data consumption for the current billing cycle: a gauge of usage against the plan limit, a
 * per-app list, and a label for the days left in the cycle, for either mobile or Wi-Fi data. The
 * view model belongs to the host activity and is fetched in onViewCreated, which runs before
 * onStart and onResume read it. LiveData observers registered there call updateAppsList and
 * updateUsageChart whenever the app list or usage values change. refreshConsumption is the shared
 * entry point: it sets the button states and the toolbar title, then either clears the screen and
 * asks the view model to load, or redraws from values already cached.
 */
package app.consumption

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import chartdata.ChartSeries
import app.chart.SeriesEvent
import app.consumption.databinding.ConsumptionBinding
import app.helpers.ConnectionType
import app.helpers.DateUtils
import app.helpers.NetworkUtils
import app.settings.PlanPreferences
import analytics.AnalyticsEvent
import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import analytics.UiComponent
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import com.veldato.treconesdk.api.model.AppConsumption
import com.veldato.treconesdk.utils.DateRange
import java.util.Calendar
import kotlin.math.abs

/**
 * The fragment reads plan limits and flags from PlanPreferences on every redraw, so changes made
 * on other screens appear the next time it starts or reloads.
 */
class ConsumptionFragment : Fragment() {

    companion object{
        /**
         * Starting value for seriesIndex before updateUsageChart stores the index that addSeries
         * returns.
         */
        private const val DEFAULT_ID = 0
    }

    /**
     * Assigned in onViewCreated from the activity, so every lifecycle method that runs later can
     * read it, and the same state survives when this fragment's view is recreated.
     */
    private lateinit var viewModel: ConsumptionViewModel
    private lateinit var binding: ConsumptionBinding
    /**
     * Index of the animated arc inside decoView; the SeriesEvent built at the end of
     * updateUsageChart targets it.
     */
    private var seriesIndex: Int = DEFAULT_ID
    /**
     * Created once per fragment instance and kept across view recreations; its data is replaced by
     * updateAppsList or cleared by refreshConsumption.
     */
    private val appsAdapter = ConsumptionAppAdapter()

    // region Lifecycle

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.mvvm_fragment_consumption, container, false)
        // The binding is reassigned each time a view is created, so it always points at the
        // current view.
        binding = ConsumptionBinding.bind(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        // The activity sets this flag when the billing start date changes; it is cleared below, so
        // the reload runs once for each change.
        if ((requireActivity() as MainActivityMVVM).billingDateChanged) {
            // The new range runs from the stored billing start to the current moment.
            viewModel.dateRange = DateRange(
                startDate = PlanPreferences.startBillingMillis,
                endDate = Calendar.getInstance().timeInMillis
            )

            // onStart has already run before onResume, so a flagged return triggers a second
            // refresh, this time with the new date range.
            refreshConsumption(true)

            (requireActivity() as MainActivityMVVM).billingDateChanged =
                false
        }
    }

    override fun onStart() {
        super.onStart()

        // The first visit, when no mobile usage has been published yet, shows the loading state
        // and fetches; later visits redraw from cached values.
        if (viewModel.mobileUsage.value == null) refreshConsumption(true) else refreshConsumption(
            false
        )

        with(binding) {
            // The subscription check runs before the day count is read below.
            DateUtils.checkAndRenewSubscription(CocoApp.getInstance())
            val daysUntilEnd = DateUtils.daysUntilEnd(CocoApp.getInstance())

            // Example: daysUntilEnd of -3 selects the days-ago string formatted with 3, 0 selects
            // the ends-today string, and 5 passes "5" as text.
            dataPlanLabel.text = when {
                daysUntilEnd == 0 -> requireContext().getString(R.string.fragment_consumo_end_cycle_today)
                daysUntilEnd < 0 -> requireContext().getString(
                    R.string.fragment_consumo_end_cycle_days_ago,
                    abs(daysUntilEnd)
                )

                else -> requireContext().getString(
                    R.string.fragment_consumo_end_cycle,
                    daysUntilEnd.toString()
                )
            }

            // Default state is recharge hidden and profile shown; the branches below may change
            // it.
            rechargeButton.visibility = View.GONE
            rechargeButtonBackground.visibility = View.GONE
            profileButton.visibility = View.VISIBLE
            // A default plan only decorates the label and then returns early, so it keeps the
            // profile button; a past-due cycle without a default plan swaps to the recharge
            // button.
            if (PlanPreferences.defaultPlan || daysUntilEnd < 0) {
                if (PlanPreferences.defaultPlan) {
                    // The label gets " - " and the uppercased go_to_plan string appended.
                    val replaceText = dataPlanLabel.text.toString()
                    dataPlanLabel.text =
                        "$replaceText - ${getString(R.string.go_to_plan).uppercase()}"
                    val text: Spannable = SpannableString.valueOf(dataPlanLabel.text)
                    // Length of the text before the first hyphen. Example: a 14-character label
                    // becomes label plus " - ...", the part before the hyphen is 15 characters, so
                    // the spans below start at 16, just past the hyphen, and run to the end.
                    val positionStart =
                        dataPlanLabel.text.toString().split("-")[0].length

                    // The colour span is skipped when the fragment has no context, but the bold
                    // span is still applied.
                    context?.resources?.let { contextResources ->
                        text.setSpan(
                            ForegroundColorSpan(
                                contextResources.getColor(
                                    R.color.bar_quality_bad
                                )
                            ), positionStart + 1,
                            dataPlanLabel.text.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    text.setSpan(
                        StyleSpan(Typeface.BOLD),
                        positionStart + 1,
                        dataPlanLabel.text.toString().length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // The spanned copy replaces the plain text so both spans take effect.
                    dataPlanLabel.text = text
                    // Leaves onStart early, so the recharge swap below never happens for a default
                    // plan.
                    return
                }
                rechargeButton.visibility = View.VISIBLE
                rechargeButtonBackground.visibility = View.VISIBLE
                profileButton.visibility = View.GONE
            }
        }
    }


    // endregion

    // region Lifecycle MVVM

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Casting requireActivity means this fragment only works inside MainActivityMVVM.
        viewModel = (requireActivity() as MainActivityMVVM).consumptionViewModel

        // Each new app list updates the list, then checks the plan: an unconfigured plan logs a
        // screen event and opens the plan screen.
        viewModel.appConsumptions.observe(viewLifecycleOwner) {
            updateAppsList()

            if (PlanPreferences.dataPlanConfigured) {
                // Fires only for a configured default plan whose message has not been shown; each
                // emission that meets this posts another delayed click.
                if (PlanPreferences.defaultPlan && !PlanPreferences.showedConfigurePlanMessage) {
                    // After 5000 ms the label is clicked from code, which runs
                    // GoToPlanClickListener as if the user had tapped it.
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            binding.dataPlanLabel.callOnClick()
                        },
                        5000
                    )
                }
            } else {
                AnalyticsLogger.logEvent(
                    EventType.SCREEN,
                    "CONFIGURATOR_PLAN",
                    params = mapOf(
                        "screen_class" to "ConfiguratorPlanFragmentMVVM",
                        AnalyticsParam.SOURCE.getName() to UiComponent.UNCOMPLETE_PLAN.getName()
                    )
                )
                navigateToPlanIfNeeded()
            }
        }

        // Both mobile and Wi-Fi changes redraw the same gauge; updateUsageChart chooses what to
        // show from viewModel.dataType.
        viewModel.mobileUsage.observe(viewLifecycleOwner) {
            updateUsageChart()
        }

        viewModel.wifiUsage.observe(viewLifecycleOwner) {
            updateUsageChart()
        }

        with(binding) {
            // Add listeners for the buttons
            mobileButton.setOnClickListener {
                // The type is stored first, because refreshConsumption reads it to set the buttons
                // and the toolbar title.
                viewModel.dataType = ConnectionType.MOBILE
                refreshConsumption(true)
            }

            wifiButton.setOnClickListener {
                viewModel.dataType = ConnectionType.WIFI
                refreshConsumption(true)
            }

            // updateUsageChart turns this container on or off, so the configurator listener only
            // responds when a finite mobile limit is shown.
            chart.container.setOnClickListener(ConfiguratorClickListener(this@ConsumptionFragment))

            dataPlanLabel.setOnClickListener(GoToPlanClickListener(this@ConsumptionFragment))

            rechargeButton.setOnClickListener(RechargePlanClickListener(this@ConsumptionFragment))

            profileButton.setOnClickListener(GoToSettingsClickListener(this@ConsumptionFragment))

            // Create a layout manager for the RecyclerView
            LinearLayoutManager(context).also {
                appsRecycler.layoutManager = it
            }

            // Item changes don't alter the size of the RecyclerView
            appsRecycler.setHasFixedSize(true)
        }

        // Logged on each view creation, with the bottom tab as the source.
        AnalyticsLogger.logEvent(
            EventType.SCREEN,
            "CONSUMPTION",
            params = mapOf(
                "screen_class" to ConsumptionFragment::class.java.simpleName,
                AnalyticsParam.SOURCE.getName() to UiComponent.BOTTOM_TAB.getName()
            )
        )

        // The review request runs on launch 3 and on every multiple of 20 (20, 40, and so on); a
        // count of 0 also passes the modulo test.
        if (PlanPreferences.launches == 3
            ||
            PlanPreferences.launches % 20 == 0
        ) {
            // A plain cast, so activity must be a non-null MainActivityMVVM here.
            val activity = activity as MainActivityMVVM

            val reviewManager = activity.reviewManager

            val request = reviewManager.requestReviewFlow()
            // As the legacy main screen does: the review shows only when the request succeeds.
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) reviewManager.launchReviewFlow(activity, task.result)
            }
        }
    }

    // endregion

    // region Events funcs

    private fun updateAppsList() {
        // Nothing happens until app names are available, because the adapter needs them together
        // with the filtered list.
        if (viewModel.appNames.value != null) {

            val filteredList = viewModel.getFilteredConsumption()

            appsAdapter.appNames = viewModel.appNames.value!!
            appsAdapter.apps = filteredList

            with(binding) {
                loadingContainer.visibility = View.GONE
                // The non-empty branch does not hide noDataLabel; refreshConsumption hides it on
                // each loading pass.
                if (appsAdapter.apps.size > 0) {
                    appsRecycler.adapter = appsAdapter
                    appsListContainer.visibility = View.VISIBLE
                    appsLabel.visibility = View.VISIBLE
                    appsValueLabel.visibility = View.VISIBLE
                    appsValueLabel.text =
                        requireContext().getString(R.string.num_apps, appsAdapter.apps.size)
                } else {
                    // With no apps, the recycler's container stays hidden, as refreshConsumption
                    // left it.
                    noDataLabel.visibility = View.VISIBLE
                    appsValueLabel.visibility = View.GONE
                }
            }
            // The adapter's fields are set directly above, so a full refresh is needed to redraw
            // the rows.
            appsAdapter.notifyDataSetChanged()
        }
    }

    fun navigateToPlanIfNeeded() {
        // Skips navigation when the fragment is detached or hidden, since findNavController would
        // fail or move a screen the user cannot see.
        if (isAdded && isVisible) {
            val navController = findNavController()

            // Avoids pushing the plan destination a second time when it is already current.
            if (navController.currentDestination?.id != R.id.plan) {
                (requireActivity() as MainActivityMVVM).trackEvent(
                    AnalyticsEvent.TRE_PROFILE_OPTION_PLAN,
                    "CONSUMPTION_SCREEN",
                    ConsumptionFragment::class.java.simpleName
                )

                navController.navigate(R.id.action_plan, null, null)
            }
        }
    }

    private fun updateUsageChart() {
        // Finite gauge only for mobile data with a limit other than -1; Wi-Fi or a -1 limit shows
        // the infinite label instead.
        if (PlanPreferences.dataPlanQuantityLimit != -1L && viewModel.dataType != ConnectionType.WIFI) {
            val currentUsage = viewModel.getTotalUsage()

            // 1024 * 1024 * 1024 is 1073741824 bytes. Example: a 5368709120-byte limit divides
            // exactly, so it is formatted with 0 and 12; a 1610612736-byte limit is not exact and
            // uses 1 and 4.
            val usageNumber = if (PlanPreferences.dataPlanQuantityLimit >= 1024 * 1024 * 1024) {
                val isExactGb = PlanPreferences.dataPlanQuantityLimit % (1024 * 1024 * 1024) == 0L
                NetworkUtils.formatGbSmall(
                    PlanPreferences.dataPlanQuantityLimit,
                    !isExactGb,
                    if (isExactGb) 0 else 1,
                    if (isExactGb) 12 else 4
                )
            } else {
                (String.format(
                    "%.0f",
                    PlanPreferences.dataPlanQuantityLimit.toFloat() / 1024 / 1024
                )) + "<small>" + " " + "MB" + "</small>"
            }

            // Example: a 524288000-byte limit gives "500<small> MB</small>", which becomes
            // "500<br><small>MB</small>", putting the unit on its own line.
            val usageNumberWithSpace = usageNumber.replace("<small> ", "<br><small>")

            val chartBinding = binding.chart

            // Enabled here so the configurator click listener responds only when a finite limit is
            // shown.
            chartBinding.container.isEnabled = true
            chartBinding.valueText.also {
                it.text = HtmlCompat.fromHtml(usageNumberWithSpace, HtmlCompat.FROM_HTML_MODE_LEGACY)
                // A comma in the formatted limit means a longer value, so the text shrinks to 10sp
                // instead of 12sp.
                it.textSize = if (usageNumberWithSpace.contains(",")) 10f else 12f
            }

            // Example: a 5 GiB limit with 6 GiB used gives a negative remainder, which shows the
            // limit-reached string; 2 GiB remaining is passed as 2.0 GiB.
            val remainingData = PlanPreferences.dataPlanQuantityLimit - currentUsage
            val remainingDataLabel =
                if (remainingData < 0) {
                    CocoApp.getInstance().getString(R.string.data_limit_reached)
                } else {
                    CocoApp.getInstance()
                        .getString(R.string.remaining_data, remainingData / 1024f / 1024f / 1024f)
                }

            chartBinding.unitText.also {
                it.text = remainingDataLabel
                it.visibility = View.VISIBLE
            }
            chartBinding.labelText.gravity = Gravity.BOTTOM or Gravity.CENTER
        } else {
            with(binding.chart) {
                // Disabled, so the container ignores taps while the infinite label is shown.
                container.isEnabled = false
                val infinity = getString(R.string.fragment_consumo_infinite)
                valueText.also {
                    it.text = infinity
                    it.textSize = 18f
                }
                unitText.visibility = View.GONE
                labelText.gravity = Gravity.CENTER
            }
        }

        // The centre label always shows total usage, whether the limit is finite or infinite.
        binding.chart.labelText.text =
            HtmlCompat.fromHtml(
                NetworkUtils.formatGbSmall(
                    viewModel.getTotalUsage(),
                    true,
                    0,
                    12
                ),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )

        val effectInterpolator = LinearInterpolator()
        val startColor = ContextCompat.getColor(requireContext(), R.color.bar_quality_excellent)
        val midColor = ContextCompat.getColor(requireContext(), R.color.bar_quality_low)

        // Configure arcs
        with(binding.chart.decoView) {
            // Old series are removed, so repeated redraws do not stack arcs; seriesIndex is then
            // refreshed from the new addSeries call.
            deleteAll()
            configureAngles(270, 0)

            // Create background arcs
            val seriesItem1 =
                ChartSeries.ChartSeriesBuilder(Color.parseColor("#00000000"))
                    .setRange(0f, 100f, 100f)
                    .setLineWidth(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            7f,
                            CocoApp.getInstance().resources.displayMetrics
                        )
                    )
                    .build()
            // Full-range background series, set at value 100 of 100, built with a colour parsed
            // from a literal string.
            addSeries(seriesItem1)

            // Create arc with movement hand
            val seriesItem2 = ChartSeries.ChartSeriesBuilder(startColor, midColor)
                .setRange(0f, 100f, 0f)
                .setInterpolator(effectInterpolator)
                .setLineWidth(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        7f,
                        CocoApp.getInstance().resources.displayMetrics
                    )
                )
                .setTransitionDuration(3000L)
                .setCapRound(true)
                .build()
            // Animated series starting at 0, with a gradient between the two colours, a 3000 ms
            // transition and round caps; its index is kept for the event below.
            seriesIndex = addSeries(seriesItem2)
        }

        val dataPlan = PlanPreferences.dataPlanQuantityLimit
        // Integer percentage, capped at 100 and forced to 100 for a -1 limit; maxOf(1, dataPlan)
        // avoids dividing by zero when the limit is 0. Example: 3 GiB used of 4 GiB gives 75; 1.5
        // GiB of 4 GiB truncates to 37.
        val arcValue =
            if (dataPlan == -1L || viewModel.getTotalUsage() * 100 / maxOf(1, dataPlan) >= 100) {
                100f
            } else {
                (viewModel.getTotalUsage() * 100 / maxOf(1, dataPlan)).toFloat()
            } // Value percentage (100%)

        with (binding.chart){
            // Throws IllegalStateException if decoView has no series; the two series added just
            // above normally make it pass.
            check(!decoView.series.isNullOrEmpty()) { "Unable to add events to empty View" }
            // Resets the series before the event, so the arc animates from its start to arcValue
            // after a 500 ms delay.
            decoView.resetSeries()
            decoView.addEvent(
                SeriesEvent.Builder(arcValue).setIndex(seriesIndex).setDelay(500).build())
        }
    }

    /**
     * isNeededLoading true clears the screen and asks the view model for fresh data; false only
     * redraws from cached LiveData values.
     */
    private fun refreshConsumption(isNeededLoading: Boolean) {
        with(binding) {
            // Only MOBILE and WIFI change the buttons and title; any other value leaves them as
            // they are.
            val consumptionType = viewModel.dataType

            val redButton = mobileButton
            val greenButton = wifiButton
            when (consumptionType) {
                // The selected type's button is disabled and given the text_color_permission tint;
                // the other stays clickable with the circle_shadow_dark tint. Each selection also
                // logs an event and sets the toolbar title.
                ConnectionType.MOBILE -> {
                    redButton.isEnabled = false
                    greenButton.isEnabled = true

                    redButton.backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(requireContext(), R.color.text_color_permission)
                    )
                    greenButton.backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(requireContext(), R.color.circle_shadow_dark)
                    )

                    (requireActivity() as MainActivityMVVM).trackEvent(
                        AnalyticsEvent.TRE_MOBILE_CONSUMPTION,
                        "CONSUMPTION_TYPE",
                        ConsumptionBinding::class.java.simpleName
                    )

                    (requireActivity() as MainActivityMVVM).setToolbarTitle(R.string.title_consumo)
                }

                ConnectionType.WIFI -> {
                    redButton.isEnabled = true
                    greenButton.isEnabled = false

                    redButton.backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(requireContext(), R.color.circle_shadow_dark)
                    )

                    greenButton.backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(requireContext(), R.color.text_color_permission)
                    )

                    (requireActivity() as MainActivityMVVM).trackEvent(
                        AnalyticsEvent.TRE_WIFI_CONSUMPTION,
                        "CONSUMPTION_TYPE",
                        ConsumptionBinding::class.java.simpleName
                    )

                    (requireActivity() as MainActivityMVVM).setToolbarTitle(R.string.title_consumo_wifi)
                }

                else -> {}
            }

            // Clears the gauge texts and arc, hides the list, empty label and counters, and shows
            // the loading container until the observers redraw.
            if (isNeededLoading) {
                with(chart) {
                    labelText.text = ""
                    unitText.text = ""
                    valueText.text = ""
                    decoView.resetSeries()
                }
                loadingContainer.visibility = View.VISIBLE
                appsListContainer.visibility = View.GONE
                noDataLabel.visibility = View.GONE
                appsLabel.visibility = View.GONE
                appsValueLabel.visibility = View.GONE

                // Emptying the adapter's data and notifying it removes stale rows while the load
                // runs.
                val emptyApps = ArrayList<AppConsumption>()

                with(appsAdapter) {
                    appNames = emptyList()
                    apps = emptyApps
                    notifyDataSetChanged()
                }
                // Results are expected back through the LiveData observers registered in
                // onViewCreated.
                viewModel.loadConsumptionData(null)

            } else {
                // Redraws only once mobile usage has a value; before that, nothing on screen
                // changes here.
                if (viewModel.mobileUsage.value != null) {
                    updateUsageChart()
                    updateAppsList()
                }
            }
        }

    }
    // endregion
}
