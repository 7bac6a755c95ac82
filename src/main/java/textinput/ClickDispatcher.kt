/*
 * One click listener is shared by many screens. onClick branches on the integer type, casts target
 * to the class that branch expects, and runs that screen's action on it. A type paired with the
 * wrong target throws ClassCastException at the cast. Any type outside 0 to 9 falls into the final
 * branch, which treats target as a stepper form.
 */
package textinput

import android.app.AppOpsManager
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import app.planstep.CycleStartStep
import app.planstep.ExcludedAppsStep
import app.excluded.saveExcludedApps
import analytics.AnalyticsLogger
import analytics.EventType
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.coco.mvvm.ui.screens.consumption.plan.ExcludedAppsFragmentMVVM
import com.veldato.coco.mvvm.ui.screens.rating.RatingFragmentMVVM
import com.veldato.coco.mvvm.ui.splash.SplashActivityMVVM
import com.veldato.coco.mvvm.ui.splash.onboarding.UsagePermissionDialogFragmentMVVM
import com.veldato.coco.mvvm.ui.splash.onboarding.survery.SurveyFragmentMVVM
import com.veldato.datausage.R
import galvodor.GalvoDorFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar
import veldato.com.verticalstepperform.VerticalStepperFormView

/**
 * Shared click listener: [type] selects which handler runs against [target].
 */
class ClickDispatcher(
    val type: Int,
    val target: Any
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                val frag = target as ClearableSearchFragment
                // A missing field makes the click do nothing. After the text is cleared,
                // updateClearButton lets the fragment update its clear control.
                val edit = frag.editText ?: return
                edit.text?.clear()
                frag.updateClearButton()
            }
            1 -> {
                val frag = target as PasswordToggleFragment
                val edit = frag.passwordField ?: return
                // selectionEnd is -1 when the field has no selection, so the cursor is restored
                // only for values of 0 or more.
                val cursorPos = edit.selectionEnd
                val current = edit.transformationMethod
                // This toggles the mask. A masked field gets null and shows plain text, and any
                // other field gets the shared PasswordTransformationMethod instance.
                edit.transformationMethod =
                    if (current is PasswordTransformationMethod) null
                    else PasswordTransformationMethod.getInstance()
                if (cursorPos >= 0) edit.setSelection(cursorPos)
                frag.updateToggleIcon()
            }
            2 -> {
                val act = target as MainActivityMVVM
                act.handleBackPress()
            }
            3 -> {
                val frag = target as GalvoDorFragment
                (frag.requireActivity() as MainActivityMVVM).requestBatteryOptimizationExemption()
                AnalyticsLogger.logEvent(
                    EventType.CUSTOM_EVENT,
                    "MANAGE_BATTERY_ALERT",
                    mapOf(
                        "screen_class" to
                            GalvoDorFragment::class.java.simpleName
                    )
                )
            }
            4 -> {
                val f = target as ExcludedAppsFragmentMVVM
                val vm = f.viewModel
                val list = f.excludedApps
                // The list is captured before the coroutine starts. The save runs on the IO
                // dispatcher in the view model's scope, and popBackStack follows at once without
                // waiting for it.
                vm.viewModelScope.launch(Dispatchers.IO) {
                    vm.saveExcludedApps(list)
                }
                f.findNavController().popBackStack()
            }
            5 -> {
                val t = target as CycleStartStep
                val c = Calendar.getInstance()
                // The picker opens on today's date, with the step itself as the date-set listener.
                // Calendar.MONTH is zero-based, which is the form DatePickerDialog takes.
                DatePickerDialog(
                    t.ctx, t,
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
            6 -> {
                val t = target as ExcludedAppsStep
                t.appsSource.invoke()
            }
            7 -> {
                val frag = target as RatingFragmentMVVM
                frag.findNavController().navigate(
                    R.id.action_rating_to_questions, null, null
                )
            }
            8 -> {
                val frag = target as UsagePermissionDialogFragmentMVVM
                val splash = frag.activity as SplashActivityMVVM
                val appOps = splash.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                splash.appOpsManager = appOps
                // The watcher is registered before settings open so that a grant made there
                // reaches splash.opChangedListener. The manager is kept on the activity.
                appOps.startWatchingMode(
                    AppOpsManager.OPSTR_GET_USAGE_STATS, "com.veldato.datausage", splash.opChangedListener
                )
                val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                // From Android R on, a package URI points the settings screen at this app's entry.
                // Older versions open the general list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    intent.data = Uri.fromParts("package", splash.packageName, null)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                AnalyticsLogger.countEvent(
                    EventType.PERMISSION, "TRAFFIC_AND_USAGE"
                )
                // The intent goes through the activity's result launcher, and the dialog is
                // dismissed right after.
                splash.usageAccessLauncher.launch(intent)
                frag.dismiss()
            }
            9 -> {
                val frag = target as SurveyFragmentMVVM
                // isActive is cleared before close runs.
                frag.isActive = false
                frag.close()
            }
            else -> {
                val t = target as VerticalStepperFormView
                // The position is read and advanced while holding the view's monitor. For example,
                // open step 2 leads to openStep(3, true).
                synchronized(t) {
                    val openStep = t.openStepPosition
                    t.openStep(openStep + 1, true)
                }
            }
        }
    }
}
