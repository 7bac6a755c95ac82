/*
 * Refreshes one home-screen widget instance from the big_dark_widget layout with the current
 * billing period's mobile data usage. updateWidget reads the excluded apps, gets the days elapsed
 * and left in the period, asks the startup initializer for usage over those days, and compares it
 * with the plan limit. It then fills a RemoteViews, makes a tap open MainActivityMVVM, and hands
 * the views to the AppWidgetManager for widgetId.
 */
package app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TypefaceSpan
import android.widget.RemoteViews
import app.helpers.DateUtils
import app.helpers.NetworkUtils
import app.settings.PlanPreferences
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.data.datasource.local.providers.BigDarkWidgetProvider
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import com.veldato.treconesdk.utils.TimeUtils
import java.util.Calendar

class BigDarkWidgetUpdater(
	private val provider: BigDarkWidgetProvider,
	private val context: Context,
	private val manager: AppWidgetManager,
	private val widgetId: Int
) {

	suspend fun updateWidget() {
		val wastedData: Long

		// get excluded packages
		val widgetRepository = provider.widgetRepository
		val excludedPackagesEntities = widgetRepository.getExcludedApps()
		// distinct drops package names repeated across entities, so each excluded app is passed
		// once to the usage query.
		val excludedPackages = excludedPackagesEntities.map { it.packageName }.distinct()

		// get wastedData into widget
		var daysFromStartPeriod: Int
		val daysUntilEndPeriod: Int
		daysFromStartPeriod = DateUtils.daysSinceStart(context)
		daysUntilEndPeriod = DateUtils.daysUntilEnd(context)
		wastedData = CocoApp.getInstance().startupInitializer.getMobileUsage(daysFromStartPeriod, excludedPackages)

		// usage percentage of the plan limit
		val quantityLimit = PlanPreferences.dataPlanQuantityLimit.coerceAtLeast(1L)
		// The limit is at least 1, so a zero plan limit cannot divide by zero, and integer
		// division truncates: 899 used against 1000 gives 89.
		val percentU = ((100 * wastedData) / quantityLimit.coerceAtLeast(1L)).toInt()

		// get date
		val cal = Calendar.getInstance()
		// The slice below takes characters 11 to 15 of this string and throws if it is shorter
		// than 16 characters.
		val currentDate = TimeUtils.getFormattedDateTime(cal.timeInMillis)
		// get hour minute
		val hourMinute = currentDate.substring(11, 16)

		// Construct the RemoteViews object
		val views = RemoteViews(context.packageName, R.layout.big_dark_widget)

		// control of colors
		val res = context.resources
		// With 89 the second branch picks bar_quality_bad; 90 and above, including usage past the
		// limit, picks the error color.
		val color = when {
			percentU >= 90 -> R.color.design_default_color_error
			percentU >= 80 -> R.color.bar_quality_bad
			else -> R.color.bar_quality_excellent
		}
		views.setTextColor(R.id.wasted_data_label, res.getColor(color))
		views.setTextColor(R.id.wasted_data_units_label, context.resources.getColor(color))

		// change font style
		val tf = Typeface.createFromAsset(context.assets, "fonts/Nunito-Bold.ttf")
		val largeTitle = context.resources.getString(R.string.large_title_widget)
		val sbLargeTitle = SpannableStringBuilder(largeTitle)

		// The TypefaceSpan constructor taking a Typeface exists only from API 28, so older devices
		// get the title without the bundled font.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			sbLargeTitle.setSpan(
				TypefaceSpan(tf),
				0,
				largeTitle.length,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE
			)
			views.setTextViewText(R.id.big_title_label, sbLargeTitle)
		} else {
			views.setTextViewText(R.id.big_title_label, largeTitle)
		}

		views.setTextViewText(
			R.id.wasted_data_label,
			NetworkUtils.formatGb(true, wastedData)
		)
		// This is negative once usage exceeds the limit.
		views.setTextViewText(
			R.id.remaining_data_label,
			NetworkUtils.formatGb(true, quantityLimit - wastedData)
		)
		views.setTextViewText(R.id.remaining_days_label, daysUntilEndPeriod.toString())
		views.setTextViewText(R.id.date_label, hourMinute)

		// Create an Intent to launch MainActivityMVVM
		val intent = Intent(context, MainActivityMVVM::class.java)
		// Request code 0 with the same intent means every widget instance shares one
		// PendingIntent.
		val pendingIntent = PendingIntent.getActivity(
			context,
			0,
			intent,
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
		)
		views.setOnClickPendingIntent(R.id.widget_container, pendingIntent)

		// Instruct the widget manager to update the widget
		manager.updateAppWidget(widgetId, views)
	}
}
