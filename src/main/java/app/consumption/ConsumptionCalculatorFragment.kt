/*
 * Shows a data-consumption calculator for a user-chosen date range, switching between mobile and
 * Wi-Fi totals and a per-app list. onCreateView checks every required child view and builds the
 * binding or throws. onViewCreated wires view-model observers and click handlers, and onStart
 * restores or seeds the two date fields. refreshConsumption then either clears the screen and asks
 * the view model to load data for buildDateRange, or re-renders cached results; the observers fill
 * the chart and list when data arrives. Date editing runs through showDatePicker, which records
 * the target field in pendingDateFieldId, and then onDateSet, which writes the chosen day back.
 */
package app.consumption

import android.app.DatePickerDialog
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import analytics.UiComponent
import databinding.CalculatorBinding
import bindings.ChartBinding
import com.veldato.coco.mvvm.ui.custom.CustomTextView
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import com.veldato.treconesdk.api.model.AppConsumption
import com.veldato.treconesdk.utils.DateRange
import analytics.AnalyticsEvent
import app.settings.PlanPreferences
import app.helpers.ConnectionType
import app.helpers.DateUtils
import app.helpers.NetworkUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The fragment is itself the DatePickerDialog callback; showDatePicker passes `this`, so every
 * picker result arrives in onDateSet.
 */
class ConsumptionCalculatorFragment : Fragment(), DatePickerDialog.OnDateSetListener {

    /**
     * Assigned only in onCreateView after every required view is found; any use before that throws
     * Kotlin's uninitialized-lateinit exception.
     */
    lateinit var binding: CalculatorBinding
    /**
     * Taken from the hosting activity in onViewCreated, so the host must be MainActivityMVVM or
     * the cast fails. Because the activity owns it, date strings and loaded data outlive this
     * fragment's view.
     */
    lateinit var viewModel: ConsumptionViewModel
    /**
     * Holds the id of the field whose picker is open. It stays View.NO_ID until showDatePicker
     * runs, and onDateSet compares it with the "from" input's id to choose which field to write.
     */
    private var pendingDateFieldId = View.NO_ID
    /**
     * Parses field text into Calendar bounds in showDatePicker; the pattern matches the one
     * onDateSet uses to write the fields.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    /**
     * A single adapter is reused: clearResults empties it, and updateAppsList refills it and
     * attaches it to the recycler only when it has rows.
     */
    private val appsAdapter = ConsumptionAppAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.mvvm_fragment_consumption_calculator, container, false)
        // Records which id is being looked up, so when a lookup returns null and leaves the run
        // block early, the exception below names that id. The starting value matches the first
        // lookup.
        var missingId = R.id.apps_label
        // return@run works as an early exit on the first missing view. Success returns root from
        // onCreateView directly, so the throw after the block is reached only on a failed lookup.
        run {
            val appsLabel = ViewBindings.findChildViewById<CustomTextView>(view, R.id.apps_label) ?: return@run
            missingId = R.id.apps_list_container
            val appsListContainer =
                ViewBindings.findChildViewById<LinearLayout>(view, R.id.apps_list_container) ?: return@run
            missingId = R.id.apps_list_recycler
            val appsListRecycler =
                ViewBindings.findChildViewById<RecyclerView>(view, R.id.apps_list_recycler) ?: return@run
            missingId = R.id.apps_value_label
            val appsValueLabel =
                ViewBindings.findChildViewById<CustomTextView>(view, R.id.apps_value_label) ?: return@run
            missingId = R.id.circular_chart
            val circularChartView = ViewBindings.findChildViewById<View>(view, R.id.circular_chart) ?: return@run
            // The chart is an included layout, so its own binding class binds it; the calculate
            // button, refresh icon and circle labels used later are all reached through it.
            val circularChart = ChartBinding.bind(circularChartView)
            missingId = R.id.date_selectors_container
            // This lookup, and those for loading_label and loading_progress, only check that the
            // view exists; the result is not kept or passed to the binding.
            ViewBindings.findChildViewById<LinearLayout>(view, R.id.date_selectors_container) ?: return@run
            missingId = R.id.from_date_container
            val fromDateContainer =
                ViewBindings.findChildViewById<LinearLayout>(view, R.id.from_date_container) ?: return@run
            missingId = R.id.from_date_input
            val fromDateInput = ViewBindings.findChildViewById<EditText>(view, R.id.from_date_input) ?: return@run
            missingId = R.id.from_date_label
            val fromDateLabel =
                ViewBindings.findChildViewById<CustomTextView>(view, R.id.from_date_label) ?: return@run
            missingId = R.id.loading_container
            val loadingContainer =
                ViewBindings.findChildViewById<LinearLayout>(view, R.id.loading_container) ?: return@run
            missingId = R.id.loading_label
            ViewBindings.findChildViewById<CustomTextView>(view, R.id.loading_label) ?: return@run
            missingId = R.id.loading_progress
            ViewBindings.findChildViewById<ProgressBar>(view, R.id.loading_progress) ?: return@run
            missingId = R.id.mobile_button
            val mobileButton = ViewBindings.findChildViewById<ImageView>(view, R.id.mobile_button) ?: return@run
            missingId = R.id.no_data_label
            val noDataLabel = ViewBindings.findChildViewById<CustomTextView>(view, R.id.no_data_label) ?: return@run
            missingId = R.id.until_date_container
            val untilDateContainer =
                ViewBindings.findChildViewById<LinearLayout>(view, R.id.until_date_container) ?: return@run
            missingId = R.id.until_date_input
            val untilDateInput = ViewBindings.findChildViewById<EditText>(view, R.id.until_date_input) ?: return@run
            missingId = R.id.until_date_label
            val untilDateLabel =
                ViewBindings.findChildViewById<CustomTextView>(view, R.id.until_date_label) ?: return@run
            missingId = R.id.wifi_button
            val wifiButton = ViewBindings.findChildViewById<ImageView>(view, R.id.wifi_button) ?: return@run
            // The layout root must be a ConstraintLayout, or this cast throws.
            val root = view as ConstraintLayout
            binding = CalculatorBinding(
                root,
                appsLabel,
                appsListContainer,
                appsListRecycler,
                appsValueLabel,
                circularChart,
                fromDateContainer,
                fromDateInput,
                fromDateLabel,
                loadingContainer,
                mobileButton,
                noDataLabel,
                untilDateContainer,
                untilDateInput,
                untilDateLabel,
                wifiButton,
            )
            return root
        }
        // getResourceName turns the numeric id into its "package:type/name" form so the message
        // names the missing view.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // force = true lets the style's attributes overwrite values already set in this context's
        // theme.
        requireContext().theme.applyStyle(R.style.AppThemePreferences, true)
        viewModel = (requireActivity() as MainActivityMVVM).consumptionCalculatorViewModel

        // A new app list means a load finished. The calculate button and refresh icon are hidden
        // again, the circle labels are shown and both date containers are re-enabled before the
        // list is rebuilt.
        viewModel.appConsumptions.observe(viewLifecycleOwner) {
            binding.circularChart.calculateButton.visibility = View.GONE
            binding.circularChart.refreshIcon.visibility = View.GONE
            binding.circularChart.primaryCircleTitleLabel.visibility = View.VISIBLE
            binding.circularChart.primaryCircleSubtitleLabel.visibility = View.VISIBLE
            binding.fromDateContainer.isEnabled = true
            binding.untilDateContainer.isEnabled = true
            updateAppsList()
        }
        // Either usage value can change the total shown by updateSummary, so both feeds redraw the
        // summary.
        viewModel.mobileUsage.observe(viewLifecycleOwner) { updateSummary() }
        viewModel.wifiUsage.observe(viewLifecycleOwner) { updateSummary() }

        binding.mobileButton.setOnClickListener(ConsumptionMobileClickListener(this, binding))
        binding.wifiButton.setOnClickListener(ConsumptionWifiClickListener(this, binding))
        binding.circularChart.calculateButton.setOnClickListener(ConsumptionSearchClickListener(this, binding))

        // Only the layout manager is set here; the adapter is attached later in updateAppsList
        // once there is data.
        binding.appsListRecycler.layoutManager = LinearLayoutManager(context)
        binding.appsListRecycler.setHasFixedSize(true)

        // This screen uses only the primary circle of the shared chart layout.
        binding.circularChart.secondaryCircle.visibility = View.GONE
        binding.circularChart.dynamicArcView.visibility = View.GONE

        // The label and the input of each end of the range get the same kind of listener, so
        // tapping either one opens that end's picker.
        binding.fromDateLabel.setOnClickListener(ConsumptionFromDateClickListener(this, binding))
        binding.untilDateLabel.setOnClickListener(ConsumptionUntilDateClickListener(this, binding))
        binding.fromDateInput.setOnClickListener(ConsumptionFromDateClickListener(this, binding))
        binding.untilDateInput.setOnClickListener(ConsumptionUntilDateClickListener(this, binding))

        // Logs a screen event carrying the fragment's simple class name and the bottom tab as its
        // source.
        AnalyticsLogger.logEvent(
            EventType.SCREEN,
            "CONSUMPTION_CALCULATOR",
            mapOf(
                "screen_class" to ConsumptionCalculatorFragment::class.java.simpleName,
                AnalyticsParam.SOURCE.name to UiComponent.BOTTOM_TAB.name,
            ),
        )
    }

    override fun onStart() {
        super.onStart()
        // A previous selection is restored; otherwise the range defaults to billing start through
        // today, and the view model is seeded with the same strings.
        if (viewModel.fromDateText.isNotEmpty()) {
            binding.fromDateInput.setText(viewModel.fromDateText)
            binding.untilDateInput.setText(viewModel.untilDateText)
        } else {
            val calendar = Calendar.getInstance()
            // The "until" value is taken first because the same Calendar is then moved to the
            // billing start for the "from" value.
            binding.untilDateInput.setText(NetworkUtils.formatDate(calendar))
            viewModel.untilDateText = NetworkUtils.formatDate(calendar)
            calendar.timeInMillis = PlanPreferences.startBillingMillis
            binding.fromDateInput.setText(NetworkUtils.formatDate(calendar))
            viewModel.fromDateText = NetworkUtils.formatDate(calendar)
        }
        // Data is fetched only when no mobile usage has been loaded yet. Otherwise the view
        // model's cached results are drawn again without a new query.
        refreshConsumption(viewModel.mobileUsage.value == null)
    }

    /**
     * For the active connection type, its button is disabled and tinted as selected while the
     * other stays enabled and grey. The method also logs an analytics event and sets the toolbar
     * title. Any other ConnectionType value leaves the buttons and title as they are.
     */
    fun refreshConsumption(shouldReload: Boolean) {
        when (viewModel.dataType) {
            ConnectionType.MOBILE -> {
                binding.mobileButton.isEnabled = false
                binding.wifiButton.isEnabled = true
                binding.mobileButton.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(requireContext(), R.color.text_color_permission),
                )
                binding.wifiButton.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(requireContext(), R.color.circle_shadow_dark),
                )
                (requireActivity() as MainActivityMVVM).trackEvent(
                    AnalyticsEvent.TRE_MOBILE_CONSUMPTION,
                    "CONSUMPTION_TYPE",
                    CalculatorBinding::class.java.simpleName,
                )
                (requireActivity() as MainActivityMVVM).setToolbarTitle(R.string.title_consumo)
            }

            ConnectionType.WIFI -> {
                binding.mobileButton.isEnabled = true
                binding.wifiButton.isEnabled = false
                binding.mobileButton.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(requireContext(), R.color.circle_shadow_dark),
                )
                binding.wifiButton.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(requireContext(), R.color.text_color_permission),
                )
                (requireActivity() as MainActivityMVVM).trackEvent(
                    AnalyticsEvent.TRE_WIFI_CONSUMPTION,
                    "CONSUMPTION_TYPE",
                    CalculatorBinding::class.java.simpleName,
                )
                (requireActivity() as MainActivityMVVM).setToolbarTitle(R.string.title_consumo_wifi)
            }

            else -> Unit
        }
        // On reload the screen is cleared first, then the range is read from the current field
        // text. Without a reload, cached data is redrawn only if mobile usage exists; otherwise
        // nothing more happens.
        if (shouldReload) {
            clearResults()
            viewModel.loadConsumptionData(buildDateRange())
        } else if (viewModel.mobileUsage.value != null) {
            updateSummary()
            updateAppsList()
        }
    }

    /**
     * Puts the screen into its loading state. It shows the spinner, empties the labels and
     * adapter, and disables both date inputs so the range cannot change mid-load; updateSummary
     * turns the inputs back on.
     */
    fun clearResults() {
        binding.circularChart.primaryCircleTitleLabel.text = ""
        binding.circularChart.primaryCircleSubtitleLabel.text = ""
        binding.circularChart.primaryCircleValueLabel.text = ""
        binding.loadingContainer.visibility = View.VISIBLE
        binding.appsListContainer.visibility = View.GONE
        binding.noDataLabel.visibility = View.GONE
        binding.appsLabel.visibility = View.GONE
        binding.appsValueLabel.visibility = View.GONE
        appsAdapter.appNames = emptyList()
        appsAdapter.apps = ArrayList<AppConsumption>()
        // A full data-set notification is needed because the whole list was replaced.
        appsAdapter.notifyDataSetChanged()
        binding.fromDateInput.isEnabled = false
        binding.untilDateInput.isEnabled = false
    }

    /**
     * Turns the two field strings into a millisecond DateRange for the view model's query.
     */
    fun buildDateRange(): DateRange {
        val dateFrom: Long
        val dateTo: Long
        // If either field is empty, both ends are set to the current instant, giving a zero-length
        // range.
        if (binding.fromDateInput.text.toString().isEmpty() || binding.untilDateInput.text.toString().isEmpty()) {
            dateTo = Calendar.getInstance().timeInMillis
            dateFrom = dateTo
        } else {
            // The first value is midnight of the "from" day and the second is 23:59:59 of the
            // "until" day, so the range covers both end days in full.
            dateFrom = DateUtils.parseDate(binding.fromDateInput.text.toString(), "dd/MM/yyyy")
            // The Editable is interpolated straight into the string, which appends the end-of-day
            // time before parsing with the longer pattern.
            dateTo = DateUtils.parseDate("${binding.untilDateInput.text} 23:59:59", "dd/MM/yyyy HH:mm:ss")
        }
        return DateRange(dateFrom, dateTo)
    }

    /**
     * month comes zero-based from the picker, which matches Calendar.set, so no adjustment is
     * needed. The time of day left in the Calendar is dropped by the date-only format.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        calendar.set(year, month, dayOfMonth)
        val selectedDate = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(calendar.time)
        // Only the "from" field's id updates fromDateText; any other pending id writes to the
        // "until" field and untilDateText.
        if (pendingDateFieldId == binding.fromDateInput.id) {
            viewModel.fromDateText = selectedDate
            binding.fromDateInput.setText(selectedDate)
        } else {
            viewModel.untilDateText = selectedDate
            binding.untilDateInput.setText(selectedDate)
        }
        // With both ends filled, the circle labels give way to a tinted refresh icon and an
        // enabled calculate button. Nothing loads until that button is pressed; if either end is
        // empty, the button is hidden and disabled.
        if (binding.fromDateInput.text.toString().isNotEmpty() &&
            binding.untilDateInput.text.toString().isNotEmpty()
        ) {
            binding.circularChart.primaryCircleTitleLabel.visibility = View.GONE
            binding.circularChart.primaryCircleSubtitleLabel.visibility = View.GONE
            binding.circularChart.refreshIcon.visibility = View.VISIBLE
            binding.circularChart.calculateButton.visibility = View.VISIBLE
            binding.circularChart.calculateButton.isEnabled = true
            binding.circularChart.refreshIcon.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), R.color.text_color_permission),
            )
            binding.circularChart.refreshIcon.imageTintMode = PorterDuff.Mode.SRC_IN
        } else {
            binding.circularChart.primaryCircleTitleLabel.visibility = View.VISIBLE
            binding.circularChart.primaryCircleSubtitleLabel.visibility = View.VISIBLE
            binding.circularChart.refreshIcon.visibility = View.GONE
            binding.circularChart.calculateButton.visibility = View.GONE
            binding.circularChart.calculateButton.isEnabled = false
        }
    }

    /**
     * The title is built by formatGbSmall from the view model's total and parsed as HTML, so
     * markup in that string is rendered as styled text.
     */
    private fun updateSummary() {
        binding.circularChart.primaryCircleTitleLabel.text = HtmlCompat.fromHtml(
            NetworkUtils.formatGbSmall(viewModel.getTotalUsage(), true, 0, 12),
            HtmlCompat.FROM_HTML_MODE_LEGACY,
        )
        // Counts days inclusively from the active range. From midnight of day 1 to 23:59:59 of day
        // 5 the gap is 4 days 23:59:59; toDays truncates that to 4, and the +1 gives 5.
        binding.circularChart.primaryCircleSubtitleLabel.text = "${
            TimeUnit.MILLISECONDS.toDays(viewModel.activeDateRange.end - viewModel.activeDateRange.start).toInt() + 1
        } ${getString(R.string.days_widget)}"
        // Re-enables the inputs that clearResults disabled during loading.
        binding.fromDateInput.isEnabled = true
        binding.untilDateInput.isEnabled = true
    }

    private fun updateAppsList() {
        val appConsumptions: List<AppConsumption> = viewModel.getFilteredConsumption()
        // A null LiveData value becomes an empty list, so the adapter never receives null.
        val excludedPackages = viewModel.appNames.value ?: emptyList()
        appsAdapter.appNames = excludedPackages
        appsAdapter.apps = appConsumptions
        binding.loadingContainer.visibility = View.GONE
        // The recycler gets the adapter and the count label only when the filtered list has rows;
        // otherwise the "no data" label is shown.
        if (appsAdapter.apps.size > 0) {
            binding.appsListRecycler.adapter = appsAdapter
            binding.appsListContainer.visibility = View.VISIBLE
            binding.appsLabel.visibility = View.VISIBLE
            binding.appsValueLabel.visibility = View.VISIBLE
            // The num_apps string resource is formatted with the row count.
            binding.appsValueLabel.text = requireContext().getString(R.string.num_apps, appsAdapter.apps.size)
        } else {
            binding.noDataLabel.visibility = View.VISIBLE
            binding.appsValueLabel.visibility = View.GONE
        }
        appsAdapter.notifyDataSetChanged()
    }

    /**
     * The dialog opens on today and is then moved to the date already in the target field. That
     * field must hold text in dd/MM/yyyy form, because the split and toInt below expect exactly
     * three numeric parts.
     */
    fun showDatePicker(targetFieldId: Int) {
        pendingDateFieldId = targetFieldId
        val calendar = Calendar.getInstance()
        val dialog = DatePickerDialog(
            requireActivity(),
            this,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
        )
        // The "from" picker may go back at most 100 days and forward no further than the "until"
        // date, or today if "until" is empty.
        if (pendingDateFieldId == binding.fromDateInput.id) {
            val minDate = Calendar.getInstance()
            val endPeriod = Calendar.getInstance()
            // earliest selectable date: 100 days ago
            minDate.add(Calendar.SECOND, -(60 * 60 * 24 * 100))
            dialog.datePicker.minDate = minDate.timeInMillis
            val selectedDate = binding.fromDateInput.text.toString()
                .split("/")
                .map { it.toInt() }
            // Splitting gives [dd, MM, yyyy]. The month is reduced by 1 because DatePicker months
            // are zero-based.
            dialog.datePicker.updateDate(selectedDate[2], selectedDate[1] - 1, selectedDate[0])
            if (binding.untilDateInput.text.toString().isNotEmpty()) {
                // dateFormat.parse gives midnight of the "until" day, so that day itself can still
                // be picked as the maximum.
                endPeriod.time = dateFormat.parse(binding.untilDateInput.text.toString())
            }
            dialog.datePicker.maxDate = endPeriod.timeInMillis
        } else {
            val minDate = Calendar.getInstance()
            val selectedDate = binding.untilDateInput.text.toString()
                .split("/")
                .map { it.toInt() }
            dialog.datePicker.updateDate(selectedDate[2], selectedDate[1] - 1, selectedDate[0])
            if (binding.fromDateInput.text.toString().isNotEmpty()) {
                minDate.time = dateFormat.parse(binding.fromDateInput.text.toString())
            } else {
                minDate.add(Calendar.SECOND, -(60 * 60 * 24 * 100))
            }
            dialog.datePicker.minDate = minDate.timeInMillis
            dialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
        }
        // The dialog returns at once; the chosen date arrives later through onDateSet, which reads
        // pendingDateFieldId set above.
        dialog.show()
    }
}
