/*
 * Shows mobile and Wi-Fi data consumption as two bar charts for a period chosen in a spinner:
 * today, the current week, the current month or the billing cycle. Selecting a spinner item works
 * out that period's date range, shows it and starts a background fetch on the view model. The view
 * model's result map then comes back through an observer to populateCharts, which fills both
 * charts and the totals. The back and next arrows only move the spinner one period, so loading
 * always goes through onItemSelected. Period, range text, arrow visibility and the last result
 * live in the activity-owned view model, and onStart rebuilds the screen from them.
 */
package galvodor

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBindings
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.veldato.coco.mvvm.ui.custom.CustomTextView
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import com.veldato.treconesdk.api.model.ConsumptionBucket
import com.veldato.treconesdk.api.provider.ConsumptionProvider
import com.veldato.treconesdk.utils.TimeUtils
import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import analytics.UiComponent
import app.helpers.DateUtils
import app.helpers.NetworkUtils
import app.helpers.Period
import app.settings.PlanPreferences
import galvodor.GalvoDorBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import markers.ChartMarkerView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Listens to its own spinner and to the plan preferences; the preference listener is registered
 * only between onStart and onStop.
 */
class GalvoDorFragment : Fragment(), AdapterView.OnItemSelectedListener,
	SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Assigned only in onCreateView once every required view is found; any earlier access throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var binding: GalvoDorBinding
	/**
	 * Taken from the hosting activity rather than created here, so its state outlives this
	 * fragment's view.
	 */
	private lateinit var viewModel: GalvoDorViewModel
	/**
	 * When set, the next onItemSelected call is skipped once and the flag cleared. onStart sets it
	 * after restoring the spinner position, so the restored period does not fetch its data again;
	 * a laid-out spinner that already shows that period calls no listener, and the flag stays clear.
	 */
	private var suppressSelection = false
	/**
	 * Used for shown ranges, week and month bounds, and toCalendar.
	 */
	private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
	/**
	 * Used where a bound needs its time of day, for today and the billing cycle.
	 */
	private val dateTimeFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// Not attached to the container; the fragment machinery adds the returned root itself.
		val view = inflater.inflate(R.layout.mvvm_fragment_consumption_history, container, false)
		// Binds every required view; the id of the first missing one is reported
		var missingId = R.id.battery_optimisation_alert
		// Each lookup stores its id before searching, so a null result leaves run with that id and
		// reaches the throw. Views found only for this check are not kept.
		run {
			val batteryOptimisationAlert = ViewBindings.findChildViewById<CustomTextView>(view, missingId) ?: return@run
			missingId = R.id.chartMobile
			val chartMobile = ViewBindings.findChildViewById<BarChart>(view, missingId) ?: return@run
			missingId = R.id.chartWifi
			val chartWifi = ViewBindings.findChildViewById<BarChart>(view, missingId) ?: return@run
			missingId = R.id.constraintLayout15
			ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
			missingId = R.id.constraintLayout22
			ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
			missingId = R.id.elapsedDateSpinner
			val elapsedDateSpinner = ViewBindings.findChildViewById<Spinner>(view, missingId) ?: return@run
			missingId = R.id.guideline14
			ViewBindings.findChildViewById<Guideline>(view, missingId) ?: return@run
			missingId = R.id.guideline18
			ViewBindings.findChildViewById<Guideline>(view, missingId) ?: return@run
			missingId = R.id.guideline19
			ViewBindings.findChildViewById<Guideline>(view, missingId) ?: return@run
			missingId = R.id.imgBackDate
			val imgBackDate = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
			missingId = R.id.imgNextDate
			val imgNextDate = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
			missingId = R.id.layLoading
			val layLoading = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
			missingId = R.id.llLoading
			ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
			missingId = R.id.mobile_header_label_container
			ViewBindings.findChildViewById<LinearLayout>(view, missingId) ?: return@run
			missingId = R.id.progress_loading
			ViewBindings.findChildViewById<ProgressBar>(view, missingId) ?: return@run
			missingId = R.id.tv_info_data
			ViewBindings.findChildViewById<CustomTextView>(view, missingId) ?: return@run
			missingId = R.id.txtDateRange
			val txtDateRange = ViewBindings.findChildViewById<CustomTextView>(view, missingId) ?: return@run
			missingId = R.id.txtDateRange2
			ViewBindings.findChildViewById<CustomTextView>(view, missingId) ?: return@run
			missingId = R.id.txtHistoryMobileData
			val txtHistoryMobileData = ViewBindings.findChildViewById<CustomTextView>(view, missingId) ?: return@run
			missingId = R.id.txtHistoryWifiData
			val txtHistoryWifiData = ViewBindings.findChildViewById<CustomTextView>(view, missingId) ?: return@run
			missingId = R.id.txtHistoryWifiHeader
			ViewBindings.findChildViewById<CustomTextView>(view, missingId) ?: return@run

			// Assumes the layout's root is a ConstraintLayout; any other root throws
			// ClassCastException.
			val root = view as ConstraintLayout
			binding = GalvoDorBinding(
				root,
				batteryOptimisationAlert,
				chartMobile,
				chartWifi,
				elapsedDateSpinner,
				imgBackDate,
				imgNextDate,
				layLoading,
				txtDateRange,
				txtHistoryMobileData,
				txtHistoryWifiData
			)
			return root
		}
		throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Throws ClassCastException if the fragment is hosted by any other activity.
		viewModel = (requireActivity() as MainActivityMVVM).galvoDorViewModel

		// Tied to the view's lifecycle, so results stop arriving once the view is destroyed; each
		// posted map redraws both charts.
		viewModel.consumptionLiveData.observe(viewLifecycleOwner) { result ->
			populateCharts(result)
		}

		// When the billing end is already past, the prepaid label set is used. Spinner positions
		// are read as Period ordinals, so both arrays must list periods in that order.
		val labelsArray = if (PlanPreferences.endBillingMillis < Calendar.getInstance().timeInMillis) R.array.elapsed_history_data_prepaid else R.array.elapsed_history_data
		val elapsed_history_data_adapter = ArrayAdapter.createFromResource(
			requireContext(),
			labelsArray,
			R.layout.spinner_item
		)
		elapsed_history_data_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
		binding.elapsedDateSpinner.adapter = elapsed_history_data_adapter
		// A spinner delivers its initial selection once laid out, so the first display loads the
		// period at position 0 without a click.
		binding.elapsedDateSpinner.onItemSelectedListener = this

		binding.imgBackDate.setOnClickListener {
			if (binding.imgBackDate.isEnabled){
				// Steps to the next shorter period by changing the spinner; the resulting
				// onItemSelected call does the loading. On TODAY nothing happens.
				when (viewModel.period) {
					Period.TODAY -> {
					}
					Period.WEEKLY -> {
						binding.elapsedDateSpinner.setSelection(Period.TODAY.ordinal)
						setDateRangeText(viewModel.dateRangeText)
					}
					Period.MONTHLY -> {
						binding.elapsedDateSpinner.setSelection(Period.WEEKLY.ordinal)
						setDateRangeText(viewModel.dateRangeText)
					}
					Period.CURRENT_CYCLE -> {
						binding.elapsedDateSpinner.setSelection(Period.MONTHLY.ordinal)
						setDateRangeText(viewModel.dateRangeText)
					}
				}
				updateBatteryAlert()
			}
		}

		binding.imgNextDate.setOnClickListener {
			if (binding.imgNextDate.isEnabled){
				// Steps to the next longer period the same way; on CURRENT_CYCLE nothing happens.
				when (viewModel.period) {
					Period.TODAY -> {
						binding.elapsedDateSpinner.setSelection(Period.WEEKLY.ordinal)
						setDateRangeText(viewModel.dateRangeText)
					}
					Period.WEEKLY -> {
						binding.elapsedDateSpinner.setSelection(Period.MONTHLY.ordinal)
						setDateRangeText(viewModel.dateRangeText)
					}
					Period.MONTHLY -> {
						binding.elapsedDateSpinner.setSelection(Period.CURRENT_CYCLE.ordinal)
						setDateRangeText(viewModel.dateRangeText)
					}
					Period.CURRENT_CYCLE -> {
					}
				}
				updateBatteryAlert()
			}
		}

		binding.batteryOptimisationAlert.setOnClickListener {
			(requireActivity() as MainActivityMVVM).requestBatteryOptimizationExemption()
		}

		AnalyticsLogger.logEvent(
			type = EventType.SCREEN,
			event = "CONSUMPTION_HISTORY",
			params = mapOf(
				"screen_class" to this.javaClass.simpleName,
				AnalyticsParam.SOURCE.getName() to UiComponent.BOTTOM_TAB.getName(),
			)
		)
	}

	/**
	 * Throws NoSuchElementException if position matches no Period ordinal.
	 */
	override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
		if (!suppressSelection) {
			when (Period.entries.first { it.ordinal == position }) {
				Period.TODAY -> {
					viewModel.period = Period.TODAY

					// Start is midnight today, end is now; at 14:30 the range is 00:00:00 to
					// 14:30:00 of the same day.
					val calendar = Calendar.getInstance()
					calendar.set(Calendar.HOUR_OF_DAY, 0)
					calendar.set(Calendar.MINUTE, 0)
					calendar.set(Calendar.SECOND, 0)
					calendar.set(Calendar.MILLISECOND, 0)
					val startDate = dateTimeFormat.format(calendar.time)
					val endDate = dateTimeFormat.format(Calendar.getInstance().time)

					// Only the day is shown, without the hours.
					setDateRangeText(dateFormat.format(Calendar.getInstance().time).toString())
					loadConsumption(startDate, endDate, "dd/MM/yyyy HH:mm:ss")
					hideBackArrow()
					hideNextArrow()
				}

				Period.WEEKLY -> {
					viewModel.period = Period.WEEKLY

					// Monday is made the first day so that Monday and Sunday fall in the same
					// week; on a Wednesday the start is two days earlier and the end four days
					// later.
					val cal = Calendar.getInstance().apply { time = Date() }
					cal.firstDayOfWeek = Calendar.MONDAY
					cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
					val weekStart = dateFormat.format(cal.time)
					cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
					val weekEnd = dateFormat.format(cal.time)

					setDateRangeText("$weekStart - $weekEnd")
					loadConsumption(weekStart, weekEnd, "dd/MM/yyyy")
					showBackArrow()
					hideNextArrow()
				}

				Period.MONTHLY -> {
					binding.layLoading.visibility = View.VISIBLE
					viewModel.period = Period.MONTHLY

					val calMonth = Calendar.getInstance().apply { time = Date() }
					// Day 1, plus one month, minus one day gives the last day of this month; in a
					// 30-day month the end is day 30.
					calMonth.set(Calendar.DAY_OF_MONTH, 1)
					val monthStart = dateFormat.format(calMonth.time)
					calMonth.add(Calendar.MONTH, 1)
					calMonth.add(Calendar.DAY_OF_YEAR, -1)
					val monthEnd = dateFormat.format(calMonth.time)

					setDateRangeText("$monthStart - $monthEnd")
					loadConsumption(monthStart, monthEnd, "dd/MM/yyyy")
					showBackArrow()
					hideNextArrow()
				}

				Period.CURRENT_CYCLE -> {
					viewModel.period = Period.CURRENT_CYCLE
					// Billing bounds are epoch milliseconds; SimpleDateFormat.format accepts a
					// Long as milliseconds.
					val startDate = PlanPreferences.startBillingMillis
					val endDate = PlanPreferences.endBillingMillis

					setDateRangeText(
						"${dateFormat.format(startDate)} - ${
							dateFormat.format(
								endDate
							)
						}"
					)
					loadConsumption(
						dateTimeFormat.format(startDate),
						dateTimeFormat.format(endDate),
						"dd/MM/yyyy HH:mm:ss"
					)
					// Prepago plans hide the back arrow even in this longest period.
					if (PlanPreferences.dataPlanType == "Prepago") {
						hideBackArrow()
					}
					else{
						showBackArrow()
					}
					hideNextArrow()
				}
			}
			// Logged with the lowercased constant name, such as weekly.
			val period = Period.entries.first { it.ordinal == position }
			AnalyticsLogger.logEvent(
				type = EventType.CUSTOM_EVENT,
				event = "SELECT_HISTORY_PERIOD",
				params = mapOf(AnalyticsParam.PERIOD.getName() to period.name.lowercase())
			)
		} else {
			// The skipped call consumes the flag, so the next user selection loads normally.
			suppressSelection = false
		}
	}

	override fun onNothingSelected(parent: AdapterView<*>?) {
	}

	/**
	 * Shows the loading overlay, converts both bounds to milliseconds and starts the fetch;
	 * populateCharts hides the overlay when the result arrives.
	 */
	private fun loadConsumption(startDate: String, endDate: String, dateFormat: String) {
		binding.layLoading.visibility = View.VISIBLE
		// The start is always read as a plain date, the end with the given format
		val startDateMillis = DateUtils.parseDate(startDate, "dd/MM/yyyy")
		val endDateMillis = DateUtils.parseDate(endDate, dateFormat)

		// Today is fetched per hour so populateCharts can group hours; every other period is
		// fetched per day.
		val granularity = when (viewModel.period) {
			Period.TODAY -> ConsumptionProvider.Granularity.HOURLY
			else -> ConsumptionProvider.Granularity.DAILY
		}

		// Runs in the view model's scope on the IO dispatcher, so the fetch continues if this view
		// is destroyed; its result reaches populateCharts only through consumptionLiveData.
		viewModel.viewModelScope.launch(Dispatchers.IO) {
			viewModel.fetchConsumption(startDateMillis, endDateMillis, granularity)
		}
	}

	override fun onStart() {
		super.onStart()
		// An empty range text means no period has been loaded yet, so nothing is restored and the
		// spinner's initial selection loads instead.
		if (viewModel.dateRangeText.isNotEmpty()) {
			val unchanged = binding.elapsedDateSpinner.isLaidOut &&
				binding.elapsedDateSpinner.selectedItemPosition == viewModel.period.ordinal
			binding.elapsedDateSpinner.setSelection(viewModel.period.ordinal)
			suppressSelection = !unchanged
			setDateRangeText(viewModel.dateRangeText)
			// A null or empty cached result leaves the charts as they are.
			if (!viewModel.consumptionLiveData.value.isNullOrEmpty()) {
				populateCharts(viewModel.consumptionLiveData.value!!)
			}
			if (viewModel.nextArrowShown){
				showNextArrow()
			}
			else{
				hideNextArrow()
			}
			if (viewModel.backArrowShown){
				showBackArrow()
			}
			else{
				hideBackArrow()
			}
		}
		// Battery setting changes are watched only while the screen is started.
		PlanPreferences.sharedData.registerOnSharedPreferenceChangeListener(this)
	}

	override fun onStop() {
		super.onStop()
		PlanPreferences.sharedData.unregisterOnSharedPreferenceChangeListener(this)
		// Puts back the normal navigation colours that updateBatteryAlert replaced with error
		// colours in this same state.
		if (!PlanPreferences.unrestrictedBatteryUtilisation && PlanPreferences.showedBatteryPermissionMessage) {
			(requireActivity() as MainActivityMVVM).applyNavigationColors()
		}
	}

	/**
	 * Also stored in the view model so onStart can show it again.
	 */
	private fun setDateRangeText(value: String) {
		viewModel.dateRangeText = value
		binding.txtDateRange.text = value
	}

	/**
	 * Converts the result map into chart bars, labels and byte totals. Bars are in GiB (bytes /
	 * 1024 / 1024 / 1024), and the totals count every entry.
	 */
	private fun populateCharts(consumptionResult: Map<Long, ConsumptionBucket>) {

		var totalMobile: Long = 0
		var totalWifi: Long = 0
		val mobileDataValues = ArrayList<BarEntry>()
		val wifiDataValues = ArrayList<BarEntry>()
		val axisLabelValues = ArrayList<String>()
		var dataPointCount = 0

		// Sums of the current four-hour group of the daily chart
		var groupMobileSum: Long = 0
		// Also summed for non-hourly periods, where they are never read.
		var groupWifiSum: Long = 0

		consumptionResult.entries.forEachIndexed { index, entry ->
			totalMobile += entry.value.mobileConsumption.totalBytes()
			totalWifi += entry.value.wifiConsumption.totalBytes()
			groupMobileSum += entry.value.mobileConsumption.totalBytes()
			groupWifiSum += entry.value.wifiConsumption.totalBytes()

			when (viewModel.period) {
				Period.TODAY -> {
					val dateTimeStr = TimeUtils.getFormattedDateTime(entry.key)
					val hour = dateTimeStr.substring(11, 13)
					// Hours 3, 7, 11, 15, 19 and 23 close a group of four, so six bars cover a
					// full day. Hours after the last closed group count in the totals but get no
					// bar.
					if (hour.toInt() % 4 == 3) {
						// With one entry per hour from midnight, index 7 (hour 07) gives bar 1.
						val barPosition = (index / 4).toFloat()

						mobileDataValues.add(BarEntry(barPosition, groupMobileSum / 1024f / 1024f / 1024f))
						wifiDataValues.add(BarEntry(barPosition, groupWifiSum / 1024f / 1024f / 1024f))
						// Hour 07 gives the label 4h - 8h.
						axisLabelValues.add("${hour.toInt() - 3}h - ${hour.toInt() + 1}h")

						// Reset for next group
						groupMobileSum = 0
						groupWifiSum = 0
					}
				}
				else -> {
					// One bar per day at consecutive x positions, matching the label list index by
					// index.
					mobileDataValues.add(BarEntry(dataPointCount.toFloat(), entry.value.mobileConsumption.totalBytes() / 1024f / 1024f / 1024f))
					wifiDataValues.add(BarEntry(dataPointCount.toFloat(), (entry.value.wifiConsumption.totalBytes() / 1024f / 1024f / 1024f)))
					val yearMonthDay = TimeUtils.getFormattedYearMonthDay(entry.key)
					// Takes the text from character 8 on as the day; toInt drops a leading zero,
					// so 05 becomes 5.
					val day = yearMonthDay.substring(8)

					axisLabelValues.add(day.toInt().toString())
				}
			}
			dataPointCount++
		}

		val chartMobile = binding.chartMobile
		setupChart(chartMobile, mobileDataValues, axisLabelValues)

		val chartWifi = binding.chartWifi
		// Both charts share the same label list, because both come from the same entries.
		setupChart(chartWifi, wifiDataValues, axisLabelValues)

		binding.txtHistoryMobileData.text = HtmlCompat.fromHtml(NetworkUtils.formatGbSmall(totalMobile, true, 0, 12), HtmlCompat.FROM_HTML_MODE_LEGACY)
		binding.txtHistoryWifiData.text = HtmlCompat.fromHtml(NetworkUtils.formatGbSmall(totalWifi, true, 0, 12), HtmlCompat.FROM_HTML_MODE_LEGACY)

		// Hidden only here, after the charts and totals are filled.
		binding.layLoading.visibility = View.GONE
		updateBatteryAlert()
	}

	private fun setupChart(
		chart: BarChart,
		dataValues: ArrayList<BarEntry>,
		axisLabelValues: ArrayList<String>
	) {

		chart.description.isEnabled = false
		chart.setMaxVisibleValueCount(60)
		chart.setPinchZoom(false)
		chart.setDrawBarShadow(true)
		chart.setDrawGridBackground(false)
		val original_xAxis = chart.xAxis
		original_xAxis.position = XAxis.XAxisPosition.BOTTOM
		original_xAxis.setDrawGridLines(false)
		original_xAxis.yOffset = 7f
		// Label count is the number of bars, capped at the axis maximum and raised to the axis
		// minimum when there are fewer bars.
		var originalCount = dataValues.size.coerceAtMost(original_xAxis.axisMaxLabels)
		originalCount = if (originalCount < original_xAxis.axisMinLabels) original_xAxis.axisMinLabels else originalCount
		original_xAxis.labelCount = originalCount
		// Maps each bar's x position to the label at that index of the list.
		chart.xAxis.valueFormatter = IndexAxisValueFormatter(axisLabelValues)

		val rightAxis = chart.axisRight
		rightAxis.isEnabled = false

		val leftAxis = chart.axisLeft
		leftAxis.setDrawGridLines(true)
		leftAxis.gridColor = 0x506179AB
		leftAxis.setDrawAxisLine(true)
		leftAxis.axisMinimum = 0f // Establecer el valor mínimo del eje Y en cero

		// A new marker is attached on every call, replacing the previous one.
		val marker = ChartMarkerView(context)
		marker.chartView = chart
		chart.marker = marker

		// Data is assigned and the chart redrawn on the UI thread.
		ThreadUtils.runOnUiThread {
			chart.data = BarData(BarDataSet(dataValues, ""))
			chart.invalidate()
		}
	}

	fun toCalendar(date: String?): Calendar {
		val calendar = Calendar.getInstance()
		// SimpleDateFormat.parse throws ParseException when the text does not start with a
		// dd/MM/yyyy date.
		calendar.time = dateFormat.parse(date)
		return calendar
	}

	override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
		// Only a change to the battery restriction setting refreshes the alert; other plan keys
		// are ignored.
		if (key == "com.veldato.coco.UNRESTRICTED_BATTERY_UTILISATION") {
			updateBatteryAlert()
		}
	}

	/**
	 * Runs the exemption request for the given fragment; once that fragment is detached, activity
	 * is null and the call does nothing.
	 */
	private inner class BatteryExemptionRequest(private val fragment: GalvoDorFragment) : () -> Unit {
		override fun invoke() {
			(fragment.activity as MainActivityMVVM?)?.requestBatteryOptimizationExemption()
		}
	}

	/**
	 * Until the exemption has been explained once, the request is posted after 3000 ms, unless the
	 * screen has been left by then. After that the alert and the error colours are shown instead.
	 */
	private fun updateBatteryAlert() {
		if (!PlanPreferences.unrestrictedBatteryUtilisation) {
			if (!PlanPreferences.showedBatteryPermissionMessage){
				// Set before posting, so every later call while still restricted shows the alert
				// instead of asking again.
				PlanPreferences.showedBatteryPermissionMessage = true
				Handler(Looper.getMainLooper()).postDelayed(BatteryExemptionRequest(this), 3000)
			}
			else{
				(requireActivity() as MainActivityMVVM).applyErrorNavigationColors()
				binding.batteryOptimisationAlert.visibility = View.VISIBLE
				(requireActivity() as MainActivityMVVM).applyErrorNavigationColors()
			}
		} else {
			// With the restriction lifted, the alert is hidden and normal colours are restored.
			binding.batteryOptimisationAlert.visibility = View.GONE
			(requireActivity() as MainActivityMVVM).applyNavigationColors()
		}
	}

	/**
	 * Each arrow helper changes clickability and visibility together and records the state in the
	 * view model for onStart. INVISIBLE keeps the arrow's space in the layout.
	 */
	private fun hideNextArrow(){
		binding.imgNextDate.isClickable = false
		binding.imgNextDate.visibility = View.INVISIBLE
		viewModel.nextArrowShown = false
	}

	private fun hideBackArrow(){
		binding.imgBackDate.isClickable = false
		binding.imgBackDate.visibility = View.INVISIBLE
		viewModel.backArrowShown = false
	}

	/**
	 * Only onStart calls this, when the view model says the arrow was shown.
	 */
	private fun showNextArrow(){
		binding.imgNextDate.isClickable = true
		binding.imgNextDate.visibility = View.VISIBLE
		viewModel.nextArrowShown = true
	}

	private fun showBackArrow(){
		binding.imgBackDate.isClickable = true
		binding.imgBackDate.visibility = View.VISIBLE
		viewModel.backArrowShown = true
	}
}
