package com.veldato.coco.mvvm.data.datasource.local.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.helpers.FeatureCategory
import app.settings.AlertPreferences
import com.veldato.coco.CocoApp

/**
 * When the exact-alarm permission changes, each alert setting that has been set is applied again,
 * so its alarms are armed under the new permission.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        listOf(FeatureCategory.CYCLE_LIMIT_ALERT, FeatureCategory.DATA_PLAN_LIMIT_ALERT,
            FeatureCategory.CUSTOM_ALERT, FeatureCategory.PERSISTENT_NOTIFICATION).forEach {
            if (AlertPreferences.preferences.contains(it.keyName))
                CocoApp.instance.onSharedPreferenceChanged(AlertPreferences.preferences, it.keyName)
        }
    }
}
