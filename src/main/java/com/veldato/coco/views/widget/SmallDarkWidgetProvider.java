/*
 * Redraws each instance of the small dark widget with the mobile data left in the plan, coloured
 * by how much has been used, plus the current time, and makes a tap open MainActivity. For each
 * widget id it may first renew the billing cycle, then reads usage from the startup initializer
 * and the limit from PlanPreferences, builds RemoteViews, pushes them and reruns the initializer.
 * onEnabled records an analytics event.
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

import java.util.Calendar;
import java.util.Collections;

import tracking.EventTracker;

/** Widget provider class.*/
public final class SmallDarkWidgetProvider extends AppWidgetProvider {


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // The billing cycle is renewed only when all four alert settings are at their "off"
            // values. The check runs again for each widget id.
            if (!AlertPreferences.INSTANCE.getCycleLimitAlert() &&
                    !AlertPreferences.INSTANCE.getDataPlanLimitAlert() &&
                    AlertPreferences.INSTANCE.getCustomAlert() == 0f &&
                    !AlertPreferences.INSTANCE.getPersistentNotification()) {
                DateUtils.INSTANCE.checkAndRenewSubscription(context);
            }
            long dataQuantityUsed = CocoApp.getInstance().getStartupInitializer().getMobileUsage(
                    DateUtils.INSTANCE.daysSinceStart(context), Collections.emptyList());
            long dataQuantity = PlanPreferences.INSTANCE.getDataPlanQuantityLimit();
            // Long.max(1, ...) keeps a zero limit from dividing by zero; integer division
            // truncates, so 850 used of a 1000 limit gives 85.
            int usedDataInPercentage = (int) ((100 * dataQuantityUsed) / Long.max(1, dataQuantity));
            String currentHour = TimeUtils.getFormattedDateTime(Calendar.getInstance().getTimeInMillis());
            // Takes characters 11 to 15 of the formatted date-time for the time label; a string
            // shorter than 16 characters throws StringIndexOutOfBoundsException.
            String finalHour = currentHour.substring(11, 16);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.small_dark_widget);
            int colorRes;
            // From 90 the labels use the error colour, from 80 the bad-quality colour, otherwise
            // the excellent colour; 85 picks bar_quality_bad.
            if (usedDataInPercentage >= 90) {
                colorRes = R.color.design_default_color_error;
            } else if (usedDataInPercentage >= 80) {
                colorRes = R.color.bar_quality_bad;
            } else {
                colorRes = R.color.bar_quality_excellent;
            }
            views.setTextColor(R.id.remaining_data_label, context.getResources().getColor(colorRes));
            views.setTextColor(R.id.remaining_data_units_label, context.getResources().getColor(colorRes));
            float carrierUnits = 1024;
            // The long difference is divided as float by 1024 three times, so a limit of
            // 5368709120 with 1073741824 used formats as 4.00; usage above the limit gives a
            // negative value, and the default locale decides the decimal separator.
            String remainingData = String.format("%.2f", (dataQuantity - dataQuantityUsed) / carrierUnits / carrierUnits / carrierUnits);
            views.setTextViewText(R.id.remaining_data_label, remainingData);
            views.setTextViewText(R.id.date_label, finalHour);
            Intent intent = new Intent(context, MainActivity.class);
            // Request code 0 and FLAG_UPDATE_CURRENT make all widget ids share one PendingIntent,
            // updated in place; FLAG_IMMUTABLE is required from Android 12.
            views.setOnClickPendingIntent(R.id.widget_container,
                    PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_IMMUTABLE |
                                    PendingIntent.FLAG_UPDATE_CURRENT));
            appWidgetManager.updateAppWidget(appWidgetId, views);
            // Runs once per widget id, after that widget has been updated.
            CocoApp.getInstance().getStartupInitializer().initialize();
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        EventTracker.INSTANCE.log("SmallDarkWidgetProvider", "WIDGETS");
        EventTracker.INSTANCE.track(AnalyticsEvent.TRE_WIDGET_SMALL_DARK.getType());
    }

}
