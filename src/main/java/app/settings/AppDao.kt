/*
 * Declares the app, excluded-app and connectivity operations. The three suspend functions must be
 * called from a coroutine, while the other five block the calling thread.
 */
package app.settings

import com.veldato.coco.mvvm.data.model.ConnectivityEntity
import com.veldato.coco.mvvm.data.model.consumption.AppEntity
import com.veldato.coco.mvvm.data.model.consumption.ExcludedAppEntity

/**
 * DAO for apps_table, excluded_apps_table and connectivity_table. Implemented by AppDao_Impl.
 */
interface AppDao {
    fun insertExcludedApp(app: ExcludedAppEntity)

    suspend fun getExcludedApps(): List<ExcludedAppEntity?>

    fun insertApp(app: AppEntity)

    suspend fun deleteConnectivity()

    /**
     * AppDao_Impl runs this as a delete on excluded_apps_table only.
     */
    suspend fun deleteAll()

    fun insertConnectivity(connectivity: ConnectivityEntity)

    fun getApps(): List<AppEntity?>

    fun getAppByPackageName(packageName: String): AppEntity?
}
