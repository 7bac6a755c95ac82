/*
 * Refreshes the small light widget with id appWidgetId each time it is invoked, following the
 * small dark variant with the light layout. Mobile usage for the days since the period start,
 * excluding the packages listed by the provider's repository, is compared with the stored plan
 * limit. The remaining amount, a usage-based color, the current time and a tap action that opens
 * MainActivityMVVM are set on a RemoteViews, which AppWidgetManager installs for that id.
 */
package app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.data.datasource.local.providers.SmallLightWidgetProvider
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import com.veldato.treconesdk.utils.TimeUtils
import app.helpers.DateUtils
import app.settings.PlanPreferences
import java.util.Calendar

class SmallLightWidgetUpdater(
    private val provider: SmallLightWidgetProvider,
    private val context: Context,
    private val manager: AppWidgetManager,
    private val appWidgetId: Int,
) {
    suspend operator fun invoke() {
        val excluded = provider.widgetRepository.getExcludedApps().map { it.packageName }.toList()
        val daysUsed = DateUtils.daysSinceStart(context)

        val used = CocoApp.getInstance().startupInitializer
            .getMobileUsage(daysUsed, excluded)
        val limit = PlanPreferences.dataPlanQuantityLimit.coerceAtLeast(1)

        // Truncated percent of the limit used: 900 of 1000 gives 90. Flooring the limit at 1
        // avoids division by zero.
        val percent = ((used * 100) / limit.coerceAtLeast(1)).toInt()
        val formatted = TimeUtils.getFormattedDateTime(Calendar.getInstance().timeInMillis)
        // HH:mm part of the formatted date-time
        val time = formatted.substring(11, 16)

        val views = RemoteViews(context.packageName, R.layout.small_light_widget).apply {
            // Exactly 90 already meets the first check and gets the error color; 80 to 89 get
            // bar_quality_bad.
            val colorRes = when {
                percent >= 90 -> R.color.design_default_color_error
                percent >= 80 -> R.color.bar_quality_bad
                else -> R.color.bar_quality_excellent
            }
            setTextColor(R.id.remaining_data_label, context.resources.getColor(colorRes))
            setTextColor(R.id.remaining_data_units_label, context.resources.getColor(colorRes))

            // Remaining bytes converted to GB
            val f = 1024f
            val remaining = (limit - used) / f / f / f
            setTextViewText(R.id.remaining_data_label, "%.2f".format(remaining))

            setTextViewText(R.id.date_label, time)

            // Request code 0 with FLAG_UPDATE_CURRENT means every widget shares one PendingIntent
            // for this intent. FLAG_IMMUTABLE is required when targeting Android 12 or later.
            val intent = PendingIntent.getActivity(
                context, 0,
                Intent(context, MainActivityMVVM::class.java),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            setOnClickPendingIntent(R.id.widget_container, intent)
        }

        manager.updateAppWidget(appWidgetId, views)
    }
}
