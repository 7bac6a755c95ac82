/*
 * Hosts a vertical stepper form that collects a data plan and writes the choices into
 * PlanPreferences. onViewCreated builds the steps, leaving out the operator step when the local
 * database has no operators for the current MCC, and wires the back button. The form calls back
 * through PlanFormListener: savePlan copies the tariff from DataStep into preferences and computes
 * the billing cycle's start and end millis, then finishPlanConfiguration flags the plan as
 * configured, reports non-default options in the background and navigates up. Back presses and
 * cancel go through a discard dialog once any step is completed.
 */
package com.veldato.coco.mvvm.ui.screens.consumption.plan

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import analytics.UiComponent
import app.db.support.MvvmFragmentConfiguratorPlanBinding
import app.excluded.ConsumptionPlanViewModel
import app.helpers.NetworkUtils
import app.planstep.CycleStartStep
import app.planstep.DataStep
import app.planstep.ExcludedAppsStep
import app.planstep.OperatorStep
import app.planstep.PlanTypeStep
import app.settings.PlanPreferences
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.data.model.consumption.plan.TariffModelMVVM
import com.veldato.coco.mvvm.ui.custom.CustomTextView
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import form.PlanFormListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import veldato.com.verticalstepperform.StepperFormBuilder
import veldato.com.verticalstepperform.VerticalStepperFormView
import java.util.Calendar
import kotlin.math.min

class ConfiguratorPlanFragmentMVVM : Fragment(), PlanFormListener {

    companion object {
        val initialFlag = 0

        // False while the plan keeps the default settings and one of the default limits
        val isCustomRecurringPlan
            get() =
                PlanPreferences.dataPlanType != "Recurrente"
                        || PlanPreferences.planTypeDay != "Mensual"
                        || PlanPreferences.periodDays != 30.toString()
                        || PlanPreferences.mobileOperatorName != "UNKNOWN"
                        || PlanPreferences.cycleDay != 1
                        || (PlanPreferences.dataPlanQuantityLimit != 5368709120L // 5 GiB
                        && PlanPreferences.dataPlanQuantityLimit != PlanPreferences.suggestedDataPlanQuantityLimit)
    }

    lateinit var binding: MvvmFragmentConfiguratorPlanBinding
    lateinit var viewModel: ConsumptionPlanViewModel

    lateinit var typePlanStep: PlanTypeStep
    lateinit var operatorPlanStep: OperatorStep
    lateinit var cyclePlanStep: CycleStartStep
    lateinit var dataPlanStep: DataStep
    lateinit var excludedAppsPlanStep: ExcludedAppsStep

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.mvvm_fragment_configurator_plan, container, false)
            ?: throw NullPointerException("rootView")
        // The cast throws if the layout's root is not a VerticalStepperFormView.
        val stepperForm = rootView as VerticalStepperFormView
        binding = MvvmFragmentConfiguratorPlanBinding(stepperForm, 10, stepperForm)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this)[ConsumptionPlanViewModel::class.java]

        requireContext().theme.applyStyle(R.style.AppThemePreferences, true)

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val stepperForm = binding.stepperForm
                    var hasMarkedStep = false
                    // With no completed step there is nothing to lose, so the form closes without
                    // asking.
                    for (i in 0 until stepperForm.stepHelpers.size) {
                        if (stepperForm.stepHelpers[i].step.isCompleted) {
                            hasMarkedStep = true
                            break
                        }
                    }
                    if (hasMarkedStep) {
                        showDiscardDialog()
                    } else {
                        finishPlanConfiguration()
                    }
                }
            }
        )

        val mainActivity = requireActivity() as MainActivityMVVM
        mainActivity.setToolbarTitle(R.string.fragment_consumo_configure)
        mainActivity.hideNavigationMenu()

        // Stays false until finishPlanConfiguration sets it to true.
        PlanPreferences.dataPlanConfigured = false

        // Titles are picked by step kind, not by position, so the operator step keeps index 1 even
        // though it is placed first; the array needs at least five entries.
        val stepsTitles: Array<String> = resources.getStringArray(R.array.steps_titles)

        typePlanStep = PlanTypeStep(requireContext(), stepsTitles[0])
        operatorPlanStep = OperatorStep(requireContext(), stepsTitles[1])
        cyclePlanStep = CycleStartStep(requireContext(), stepsTitles[2])
        dataPlanStep = DataStep(requireContext(), stepsTitles[3])
        excludedAppsPlanStep = ExcludedAppsStep(requireContext(), stepsTitles[4]) {
            AnalyticsLogger.logEvent(
                EventType.SCREEN, "EXCLUDED_APPS", mapOf(
                    Pair("screen_class", "ExcludedAppsFragmentMVVM"),
                    Pair(AnalyticsParam.SOURCE.getName(), UiComponent.PLAN.getName()),
                )
            )
            findNavController().navigate(R.id.action_excluded_apps)
        }

        // A blank MCC skips the database query and gives an empty list.
        val mobileOperatorsList = if (NetworkUtils.getMcc().isBlank()) {
            emptyList()
        } else {
            CocoApp.getInstance().localDB.getOperatorDao().getMobileOperators(NetworkUtils.getMcc())
        }

        // The operator step is included only when operators exist, and it is then first, which is
        // what savePlan's openStep(0) relies on.
        val steps = if (mobileOperatorsList.isEmpty()) {
            listOf(typePlanStep, cyclePlanStep, dataPlanStep, excludedAppsPlanStep)
        } else {
            listOf(
                operatorPlanStep, typePlanStep, cyclePlanStep, dataPlanStep, excludedAppsPlanStep
            )
        }

        val stepperForm = binding.stepperForm
        // Passing this registers the fragment as the form's PlanFormListener, so onCancelRequested
        // and savePlan are invoked by the form.
        val stepperFormAdapter = StepperFormBuilder(stepperForm, this, steps.toTypedArray())

        // Form style and button labels are set before the form is built
        stepperForm.style.allowNonLinearNavigation = true
        stepperForm.style.displayBottomNavigation = false
        stepperForm.style.lastStepNextButtonText = getString(R.string.config_plan_save_plan)
        stepperForm.style.confirmationStepTitle = getString(R.string.config_plan_confirm)
        stepperForm.style.confirmationStepSubtitle = getString(R.string.config_plan_confirm_close)
        stepperForm.style.displayStepDataInSubtitleOfClosedSteps = true
        stepperFormAdapter.init()
    }

    /**
     * All five step fields are set in onViewCreated, which the fragment lifecycle runs before this
     * method, so the lateinit accesses are initialised.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        // Saved values are evaluated before each step is refreshed
        PlanPreferences.mobileOperatorName!!
        // Runs for operatorPlanStep even when that step was left out of the form.
        operatorPlanStep.markAsCompletedOrUncompleted(true)
        PlanPreferences.cycleDay.toString()
        cyclePlanStep.markAsCompletedOrUncompleted(true)
        typePlanStep.periodDays.toInt()
        typePlanStep.markAsCompletedOrUncompleted(true)
        DataStep.createTariff()
        dataPlanStep.markAsCompletedOrUncompleted(true)
        excludedAppsPlanStep.markAsCompletedOrUncompleted(true)

        // Each listener of the excluded apps step is told the step was updated.
        for (listener in excludedAppsPlanStep.internalListeners) {
            excludedAppsPlanStep.getPosition()
            listener.onStepUpdated()
        }
        super.onViewStateRestored(savedInstanceState)
    }

    override fun onCancelRequested() {
        showDiscardDialog()
    }

    override fun savePlan() {
        // The list built in onViewCreated has five entries only when the operator step is
        // included; with operator still UNKNOWN, completion is cancelled and step 0 is reopened
        // with an error.
        if (binding.stepperForm.getTotalNumberOfSteps() == 6) {
            if (PlanPreferences.mobileOperatorName == "UNKNOWN") {
                binding.stepperForm.cancelCompletionAttempt()
                binding.stepperForm.openStep(0, false)
                operatorPlanStep.markAsUncompleted(
                    CocoApp.getInstance().getString(R.string.mobile_operator_error),
                    false,
                )
                return
            }
        }

        // The tariff's data, start day and type overwrite the stored preferences; a prepaid tariff
        // also forces the custom period type.
        val electedTariff = DataStep.createTariff().apply {
            PlanPreferences.mobileOperatorName?.let {
                PlanPreferences.mobileOperatorName = it
            }

            PlanPreferences.dataPlanQuantityLimit = this.data
            val startDay: Int = this.startDay
            PlanPreferences.cycleDay = startDay

            PlanPreferences.dataPlanType = this.type.toStringValue()
            if (this.type === TariffModelMVVM.TariffType.PREPAID) {
                PlanPreferences.planTypeDay = "Personalizado"
            }
        }
        var startDay: Int = electedTariff.startDay

        val today = Calendar.getInstance()
        val start = Calendar.getInstance()
        val end = Calendar.getInstance()

        // For monthly plans the start day is clamped to this month's length first: with start day
        // 31 on 30 April it becomes 30, so the cycle starts today instead of on 31 March.
        if ("Mensual" == PlanPreferences.planTypeDay) {
            startDay = min(today.getActualMaximum(Calendar.DATE), startDay)
        }

        start[Calendar.HOUR_OF_DAY] = 0
        start[Calendar.MINUTE] = 0
        start[Calendar.SECOND] = 0
        start[Calendar.MILLISECOND] = 0

        // Before the start day in the current month, the cycle began last month, clamped to that
        // month's length. With today 3 May and start day 15, start becomes 15 April at 00:00.
        if (today[Calendar.DAY_OF_MONTH] < startDay) {
            start.add(Calendar.MONTH, -1)
            startDay = min(start.getActualMaximum(Calendar.DATE), startDay)
        }
        start[Calendar.DAY_OF_MONTH] = startDay

        // End starts as a copy of start and is then advanced by one cycle.
        end.timeInMillis = start.timeInMillis

        if (PlanPreferences.dataPlanType.equals("Recurrente")
            && "Mensual" == PlanPreferences.planTypeDay
        ) {
            // Monthly recurring plans advance by a calendar month: a 15 April start gives 15 May
            // before the subtraction below.
            end.add(Calendar.MONTH, 1)
        } else {
            var daysPerCycle = 30
            try {
                daysPerCycle = PlanPreferences.periodDays.toInt()
            } catch (_: NumberFormatException) {

            }
            // Every other plan advances by periodDays days, or by 30 when that is not a number.
            // With "30", a cycle starting 5 June ends on 4 July at 23:59:59.999.
            end.add(Calendar.DATE, daysPerCycle)
        }
        // Moving back one millisecond makes end the last instant before the next cycle starts,
        // e.g. 14 May 23:59:59.999.
        end.add(Calendar.MILLISECOND, -1)

        PlanPreferences.startBillingMillis = start.timeInMillis
        PlanPreferences.endBillingMillis = end.timeInMillis

        finishPlanConfiguration()
    }

    /**
     * Reached both from savePlan and from a back press with no completed step; either way the plan
     * is marked configured.
     */
    fun finishPlanConfiguration() {
        PlanPreferences.dataPlanConfigured = true
        PlanPreferences.defaultPlan = !isCustomRecurringPlan

        if (isCustomRecurringPlan) {
            val startupInitializer = CocoApp.getInstance().startupInitializer
            // Runs on the IO dispatcher in GlobalScope, outside the fragment's lifecycle, and
            // navigation does not wait for it.
            GlobalScope.launch(Dispatchers.IO) {
                startupInitializer.reportDataPlanOptions()
            }
        }
        findNavController().navigateUp()
    }

    /**
     * The primary button saves rather than discards; if savePlan returns early because the
     * operator is unknown, the dialog still closes and the form stays open on the operator step.
     */
    fun showDiscardDialog() {
        Dialog(requireContext()).apply {
            setContentView(R.layout.mvvm_alert_dialog)
            if (window != null) {
                // A transparent, full-screen window leaves the layout to draw the dialog's own
                // background and size.
                window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window!!.setLayout(MATCH_PARENT, MATCH_PARENT)
            }

            findViewById<CustomTextView>(R.id.title_label).setText(R.string.config_plan_form_discard_question)
            findViewById<CustomTextView>(R.id.message_label).setText(R.string.config_plan_form_info_will_be_lost)

            findViewById<Button>(R.id.primary_button).apply {
                setText(R.string.fragment_consumo_save_prefs)
                setOnClickListener { savePlan() ; dismiss() }
            }
            findViewById<Button>(R.id.secondary_button).apply {
                // Set visible explicitly so the cancel option always shows in this dialog.
                visibility = VISIBLE
                setText(R.string.dialog_cancel)
                setOnClickListener { dismiss() }
            }
        }.show()
    }
}
