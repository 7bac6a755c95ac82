package app.excluded

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.data.model.consumption.AppEntity
import com.veldato.coco.mvvm.data.model.consumption.ExcludedAppEntity

/**
 * State of the excluded-apps screen: the user apps and the apps excluded from the plan, filled by
 * loadApps (LoadAppsCoroutine.kt) and saved by saveExcludedApps (ExcludeAppsCoroutine.kt).
 */
class ExcludedAppsViewModel : ViewModel() {
    val repository = ExcludedAppRepository(CocoApp.instance.localDB.getAppDao())
    val appsLiveData = MutableLiveData<List<AppEntity>>()
    val excludedAppsLiveData = MutableLiveData<List<ExcludedAppEntity>>()
}
