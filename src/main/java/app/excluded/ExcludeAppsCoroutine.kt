/*
 * Replaces the stored exclusion list: it clears the table, then, for each entity whose checked
 * flag is 1, logs an analytics event and inserts a copy.
 */
package app.excluded

import android.util.Log
import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import com.veldato.coco.mvvm.data.model.consumption.ExcludedAppEntity

suspend fun ExcludedAppsViewModel.saveExcludedApps(entities: List<ExcludedAppEntity>) {
    // Clearing first means apps that are no longer checked simply drop out of the table.
    repository.dao.deleteAll()
    for (entity in entities) {
        if (entity.checked == 1) {
            val excluded = ExcludedAppEntity(
                0, entity.packageName, entity.dataQuantity, entity.checked)

            AnalyticsLogger.logEvent(EventType.CUSTOM_EVENT, "EXCLUDE_APP", mapOf(AnalyticsParam.PACKAGE.getName() to excluded.packageName.toString(), AnalyticsParam.ENABLED.getName() to excluded.checked.toString()))
            repository.dao.insertExcludedApp(excluded)
        }
    }

    Log.i("CocoLogDebug", "Added apps")
}
