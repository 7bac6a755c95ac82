package app.excluded

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.data.model.consumption.AppEntity

suspend fun ExcludedAppsViewModel.loadApps() {

    val installedApps = repository.dao.getApps().filterNotNull()

    // Keep only non-system apps; apps that can't be found are dropped
    val userApps = mutableListOf<AppEntity>()
    for (app in installedApps) {
        val pName = app.packageName
        // Stays false if the lookup throws.
        var isUserApp = false
        try {
            val applicationInfo: ApplicationInfo = CocoApp.instance.packageManager.getApplicationInfo(pName, 0)
            isUserApp = (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 1
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        if (isUserApp) {
            userApps.add(app)
        }
    }

    // LiveData value can only be set on the main thread, so call this from the main dispatcher.
    // The excluded list is set first, as the screen reads it when the apps arrive; apps are sorted
    // by package name.
    excludedAppsLiveData.value = repository.getExcludedApps()
    appsLiveData.value = userApps.sortedWith(compareBy { it.packageName })
}
