package app.excluded

import app.settings.AppDao
import com.veldato.coco.mvvm.data.model.consumption.ExcludedAppEntity

/**
 * The apps whose data does not count against the plan, as stored in excluded_apps_table.
 */
class ExcludedAppRepository(val dao: AppDao) {
    suspend fun getExcludedApps(): List<ExcludedAppEntity> = dao.getExcludedApps().filterNotNull()
}
