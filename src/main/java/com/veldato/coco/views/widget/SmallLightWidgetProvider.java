/*
 * Draws the light small data widget: for each widget id it may renew the billing cycle, computes
 * the used share and remaining plan data, colours the remaining-data labels by that share, shows
 * the current time and opens MainActivity on tap. Only the layout differs from the dark provider;
 * the update steps match. onEnabled logs and tracks the light-widget event.
 */
package com.veldato.coco.views.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.veldato.coco.CocoApp;
import com.veldato.coco.views.main.MainActivity;
import com.veldato.datausage.R;
import com.veldato.treconesdk.utils.TimeUtils;

import analytics.AnalyticsEvent;
import app.helpers.DateUtils;
import app.settings.AlertPreferences;
import app.settings.PlanPreferences;

import java.util.Collections;

import tracking.EventTracker;

/** Widget provider class.*/
public final class SmallLightWidgetProvider extends AppWidgetProvider {


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Renewal is checked only when no cycle or plan limit alert, no custom alert amount
            // and no persistent notification is set, and the preferences are read again for every
            // widget id.
            if (!AlertPreferences.INSTANCE.getCycleLimitAlert() &&
                    !AlertPreferences.INSTANCE.getDataPlanLimitAlert() &&
                    AlertPreferences.INSTANCE.getCustomAlert() == 0f &&
                    !AlertPreferences.INSTANCE.getPersistentNotification()) {
                DateUtils.INSTANCE.checkAndRenewSubscription(context);
            }
            long dataQuantityUsed = CocoApp.getInstance().getStartupInitializer().getMobileUsage(
                    DateUtils.INSTANCE.daysSinceStart(context), Collections.emptyList());
            long dataQuantity = PlanPreferences.INSTANCE.getDataPlanQuantityLimit();
            // With a limit of 0 the divisor becomes 1, so the result is 100 times the usage and
            // takes the 90 branch whenever usage is at least 1.
            int usedDataInPercentage = (int) ((100 * dataQuantityUsed) / Long.max(1, dataQuantity));
            String currentHour = TimeUtils.getFormattedDateTime(java.util.Calendar.getInstance().getTimeInMillis());
            // The five characters from index 11 become the date label.
            String finalHour = currentHour.substring(11, 16);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.small_light_widget);
            int colorRes;

            if (usedDataInPercentage >= 90) {
                colorRes = R.color.design_default_color_error;
            } else if (usedDataInPercentage >= 80) {
                colorRes = R.color.bar_quality_bad;
            } else {
                colorRes = R.color.bar_quality_excellent;
            }
            views.setTextColor(R.id.remaining_data_label, context.getResources().getColor(colorRes));
            // Only the colour of the units label changes; its text is not set here.
            views.setTextColor(R.id.remaining_data_units_label, context.getResources().getColor(colorRes));

            float carrierUnits = 1024;
            // A difference of 2147483648 divided by 1024 cubed formats as 2.00.
            String remainingData = String.format("%.2f", (dataQuantity - dataQuantityUsed) / carrierUnits / carrierUnits / carrierUnits);
            views.setTextViewText(R.id.remaining_data_label, remainingData);
            views.setTextViewText(R.id.date_label, finalHour);
            Intent intent = new Intent(context, MainActivity.class);
            // All widget ids share request code 0, so FLAG_UPDATE_CURRENT refreshes one
            // PendingIntent rather than creating one per widget.
            views.setOnClickPendingIntent(R.id.widget_container, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            appWidgetManager.updateAppWidget(appWidgetId, views);
            // The initializer runs again for each widget id, after that widget is pushed.
            CocoApp.getInstance().getStartupInitializer().initialize();
        }
    }

    @Override
    public void onEnabled(Context context) {
        // onEnabled fires when the first light widget is placed, so the event is tracked once per
        // enable, not on every update.
        super.onEnabled(context);
        EventTracker.INSTANCE.log("SmallLightWidgetProvider", "WIDGETS");
        EventTracker.INSTANCE.track(AnalyticsEvent.TRE_WIDGET_SMALL_LIGHT.getType());
    }

}
