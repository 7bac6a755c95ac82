/*
 * Relays one app's button toggle to the adapter's listener as package name and checked state.
 */
package app.excluded

import android.widget.CompoundButton
import com.veldato.coco.mvvm.data.model.consumption.AppEntity
import com.veldato.coco.mvvm.ui.screens.consumption.plan.ExcludedAppsAdapter

class AppToggleListener(val adapter: ExcludedAppsAdapter, val app: AppEntity) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Throws if the app has no package name.
        adapter.listener.onAppCheckedChanged(app.packageName!!, isChecked)
    }
}
