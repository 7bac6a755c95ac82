/*
 * Reports the medium dark widget being enabled or disabled to analytics and redraws each instance
 * the system passes to onUpdate. Enabling and disabling send the same WIDGET event named
 * MEDIUM_DARK, marked "true" or "false" under ENABLED. For every widget ID, onUpdate may run a
 * subscription check, then starts the redraw in a coroutine and runs the startup initializer,
 * without waiting for the redraw.
 */
package com.veldato.coco.mvvm.data.datasource.local.providers

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import app.helpers.DateUtils
import app.settings.AlertPreferences
import app.widget.MediumDarkWidgetUpdater
import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import app.excluded.ExcludedAppRepository
import com.veldato.coco.CocoApp
import analytics.AnalyticsEvent
import tracking.EventTracker
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MediumDarkWidgetProvider : AppWidgetProvider() {

    /**
     * Built on first use: the provider may be created before CocoApp.onCreate has run.
     */
    val widgetRepository by lazy { CocoApp.instance.localDB.getAppDao().let { widget ->
        ExcludedAppRepository(widget)
    } }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)

        // Unlike onDisabled, onEnabled also writes a WIDGETS log line and tracks its own event
        // before the analytics call.
        EventTracker.log(
            message = "MediumDarkWidgetProvider",
            category = "WIDGETS"
        )
        EventTracker.track(AnalyticsEvent.TRE_WIDGET_MEDIUM_DARK.type)
        AnalyticsLogger.logEvent(
            type = EventType.WIDGET,
            event = "MEDIUM_DARK",
            params = mutableMapOf(Pair(AnalyticsParam.ENABLED.getName(), "true"))
        )
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)

        AnalyticsLogger.logEvent(
            type = EventType.WIDGET,
            event = "MEDIUM_DARK",
            params = mutableMapOf(Pair(AnalyticsParam.ENABLED.getName(), "false"))
        )
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        for (appWidgetId in appWidgetIds) {
            // Renewal is checked only if no limit alert is on, customAlert equals 0f and there is
            // no persistent notification; customAlert 1f, say, skips the check.
            if (AlertPreferences.run {
                    !AlertPreferences.cycleLimitAlert &&
                            !AlertPreferences.dataPlanLimitAlert &&
                            AlertPreferences.customAlert == 0f &&
                            !AlertPreferences.persistentNotification
                }) {
                DateUtils.checkAndRenewSubscription(context)
            }

            // The updater object itself is invoked inside a GlobalScope coroutine, so the loop
            // continues at once; an empty ID array does no work at all.
            MediumDarkWidgetUpdater(
                provider = this,
                context = context,
                manager = appWidgetManager,
                appWidgetId = appWidgetId
            ).let { updater ->
                GlobalScope.launch { updater() }
            }

            // Reached once per widget ID, straight after its redraw is launched.
            CocoApp.instance.startupInitializer.initialize()
        }
    }
}
