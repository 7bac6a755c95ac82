/*
 * Builds the usage-history screen. createView inflates the layout, requires each listed child
 * view, stores a binding and the two charts in shared static fields, wires the period spinner and
 * arrow images, then loads today's usage. loadPeriod turns the chosen Period into a time window, a
 * bucket size and a date-range label, shows the loading indicator and starts the view model's
 * fetch on a new thread. The view model's LiveData hands a map of buckets to showConsumption,
 * which fills both bar charts and both total labels, then hides the loading indicator. The view
 * setters work only between createView and onDestroyView, which clears the static fields.
 */
package com.veldato.coco.views.consumption.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBindings;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.veldato.coco.mvvm.ui.custom.CustomTextView;
import com.veldato.datausage.R;
import com.veldato.treconesdk.api.model.ConsumptionBucket;
import com.veldato.treconesdk.api.provider.ConsumptionProvider;

import app.helpers.NetworkUtils;
import app.helpers.Period;

import galvodor.GalvoDorBinding;
import galvodor.GalvoDorViewModel;

import historydata.ConsumptionHistoryState;
import historydata.ConsumptionHistoryView;
import historydata.HideLoadingAction;
import historydata.ShowLoadingAction;

import base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment showing mobile and Wi-Fi usage history as two bar charts, with a spinner that picks the
 * period. Its binding and charts live in static fields of ConsumptionHistoryState, so a second
 * instance would overwrite the first one's. The usage comes through a GalvoDorViewModel of its own.
 */
public final class GalvoDorData extends BaseFragment implements ConsumptionHistoryView,
        AdapterView.OnItemSelectedListener {
    /**
     * Spinner index for today; onItemSelected treats index 1 as the week and ignores any other
     * index.
     */
    public static final int FIRST_POSITION = 0;

    /**
     * Assigned in createView before the first loadPeriod call; loadPeriod and showConsumption both
     * dereference it, so neither may run before createView.
     */
    private GalvoDorViewModel viewModel;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.mvvm_fragment_consumption_history, container, false);

        // every view of the layout is required; a missing one aborts with its id
        int id;
        // Any failed check breaks out of this labelled block and skips its return, so control
        // reaches the throw after it. Since id is set before each lookup, it still holds the id of
        // the view that was not found.
        missingId: {
            id = R.id.battery_optimisation_alert;
            CustomTextView batteryOptimisationAlert = (CustomTextView) ViewBindings.findChildViewById(view, id);
            if (batteryOptimisationAlert == null) {
                break missingId;
            }
            id = R.id.chartMobile;
            BarChart chartMobile = (BarChart) ViewBindings.findChildViewById(view, id);
            if (chartMobile == null) {
                break missingId;
            }
            id = R.id.chartWifi;
            BarChart chartWifi = (BarChart) ViewBindings.findChildViewById(view, id);
            if (chartWifi == null) {
                break missingId;
            }
            id = R.id.constraintLayout15;
            ConstraintLayout constraintLayout15 = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
            if (constraintLayout15 == null) {
                break missingId;
            }
            id = R.id.constraintLayout22;
            ConstraintLayout constraintLayout22 = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
            if (constraintLayout22 == null) {
                break missingId;
            }
            id = R.id.elapsedDateSpinner;
            Spinner elapsedDateSpinner = (Spinner) ViewBindings.findChildViewById(view, id);
            if (elapsedDateSpinner == null) {
                break missingId;
            }
            id = R.id.guideline14;
            Guideline guideline14 = (Guideline) ViewBindings.findChildViewById(view, id);
            if (guideline14 == null) {
                break missingId;
            }
            id = R.id.guideline18;
            Guideline guideline18 = (Guideline) ViewBindings.findChildViewById(view, id);
            if (guideline18 == null) {
                break missingId;
            }
            id = R.id.guideline19;
            Guideline guideline19 = (Guideline) ViewBindings.findChildViewById(view, id);
            if (guideline19 == null) {
                break missingId;
            }
            id = R.id.imgBackDate;
            ImageView imgBackDate = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imgBackDate == null) {
                break missingId;
            }
            id = R.id.imgNextDate;
            ImageView imgNextDate = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imgNextDate == null) {
                break missingId;
            }
            id = R.id.layLoading;
            ConstraintLayout layLoading = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
            if (layLoading == null) {
                break missingId;
            }
            // The root is cast directly rather than looked up, so the layout's root must be a
            // ConstraintLayout or this throws ClassCastException.
            ConstraintLayout rootLayout = (ConstraintLayout) view;
            id = R.id.llLoading;
            LinearLayout llLoading = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (llLoading == null) {
                break missingId;
            }
            id = R.id.progress_loading;
            ProgressBar progressLoading = (ProgressBar) ViewBindings.findChildViewById(view, id);
            if (progressLoading == null) {
                break missingId;
            }
            id = R.id.tv_info_data;
            CustomTextView tvInfoData = (CustomTextView) ViewBindings.findChildViewById(view, id);
            if (tvInfoData == null) {
                break missingId;
            }
            id = R.id.txtDateRange;
            CustomTextView txtDateRange = (CustomTextView) ViewBindings.findChildViewById(view, id);
            if (txtDateRange == null) {
                break missingId;
            }
            id = R.id.txtDateRange2;
            CustomTextView txtDateRange2 = (CustomTextView) ViewBindings.findChildViewById(view, id);
            if (txtDateRange2 == null) {
                break missingId;
            }
            id = R.id.txtHistoryMobileData;
            CustomTextView txtHistoryMobileData = (CustomTextView) ViewBindings.findChildViewById(view, id);
            if (txtHistoryMobileData == null) {
                break missingId;
            }
            id = R.id.txtHistoryMobileHeader;
            CustomTextView txtHistoryMobileHeader = (CustomTextView) ViewBindings.findChildViewById(view, id);
            if (txtHistoryMobileHeader == null) {
                break missingId;
            }
            id = R.id.txtHistoryWifiData;
            CustomTextView txtHistoryWifiData = (CustomTextView) ViewBindings.findChildViewById(view, id);
            if (txtHistoryWifiData == null) {
                break missingId;
            }
            id = R.id.txtHistoryWifiHeader;
            CustomTextView txtHistoryWifiHeader = (CustomTextView) ViewBindings.findChildViewById(view, id);
            if (txtHistoryWifiHeader == null) {
                break missingId;
            }

            // The binding must be stored before loadPeriod runs, because the view setters below
            // read it from the static field.
            ConsumptionHistoryState.binding = new GalvoDorBinding(rootLayout, batteryOptimisationAlert, chartMobile,
                    chartWifi, elapsedDateSpinner, imgBackDate, imgNextDate, layLoading,
                    txtDateRange, txtHistoryMobileData, txtHistoryWifiData);
            // The view model reads the usage off the main thread; showConsumption draws it
            // through the methods below.
            viewModel = new ViewModelProvider(this).get(GalvoDorViewModel.class);
            // Observing with the view's lifecycle owner stops delivery once the view is destroyed.
            // Before that, showConsumption runs only while the view is at least started.
            viewModel.getConsumptionLiveData().observe(getViewLifecycleOwner(), this::showConsumption);

            // The entries come from the elapsed_history_data array. Their order must match
            // onItemSelected: entry 0 is today, entry 1 is the week.
            ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
                    requireContext(),
                    R.array.elapsed_history_data,
                    R.layout.spinner_item
            );
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // getMobileChart and getWifiChart return these fields, so showConsumption's setChart
            // calls depend on them being set here.
            ConsumptionHistoryState.mChartMobile = (BarChart) ConsumptionHistoryState.binding.chartMobile;
            ConsumptionHistoryState.mChartwifi = (BarChart) ConsumptionHistoryState.binding.chartWifi;

            ((Spinner) ConsumptionHistoryState.binding.elapsedDateSpinner).setAdapter(spinnerAdapter);
            ((Spinner) ConsumptionHistoryState.binding.elapsedDateSpinner).setOnItemSelectedListener(this);

            // The arrows pick the other period, as in GalvoDorFragment.
            ((ImageView) ConsumptionHistoryState.binding.imgBackDate).setOnClickListener(v ->
                    ((Spinner) ConsumptionHistoryState.binding.elapsedDateSpinner).setSelection(FIRST_POSITION)
            );
            ((ImageView) ConsumptionHistoryState.binding.imgNextDate).setOnClickListener(v ->
                    ((Spinner) ConsumptionHistoryState.binding.elapsedDateSpinner).setSelection(1)
            );

            // Runs last because it needs both the stored binding, through setDateRange, and
            // viewModel.
            loadPeriod(Period.TODAY);

            // This is the same object that was inflated above.
            return (ConstraintLayout) ConsumptionHistoryState.binding.root;
        }
        // getResourceName gives the full resource name in the form package:type/entry, so the
        // message names the missing view.
        String s = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
        // Throwing here makes the fragment fail at view creation instead of returning a partly
        // bound view.
        throw new NullPointerException(s);
    }

    @Override
    public void showLoading() {
        // Posting through ThreadUtils lets loadPeriod and showConsumption call this from whichever
        // thread they run on.
        ThreadUtils.runOnUiThread(ShowLoadingAction.INSTANCE);
    }

    @Override
    public void hideLoading() {
        ThreadUtils.runOnUiThread(HideLoadingAction.INSTANCE);
    }

    @Override
    public int getTitleRes() {
        return R.string.title_history_data;
    }

    @Override
    public boolean isTitleVisible() {
        return true;
    }

    @Override
    public void setDateRange(String value) {
        ((CustomTextView) ConsumptionHistoryState.binding.txtDateRange).setText(value);
    }

    /**
     * The charts come from static fields set in createView. Like the binding, they are cleared in
     * onDestroyView.
     */
    @Override
    public BarChart getWifiChart() {
        return ConsumptionHistoryState.mChartwifi;
    }

    @Override
    public BarChart getMobileChart() {
        return ConsumptionHistoryState.mChartMobile;
    }

    @Override
    public void setWifiData(String data) {
        ((CustomTextView) ConsumptionHistoryState.binding.txtHistoryWifiData).setText(data);
    }

    @Override
    public void setMobileData(String data) {
        ((CustomTextView) ConsumptionHistoryState.binding.txtHistoryMobileData).setText(data);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Each selection starts a new load, so switching back and forth fetches again every time.
        if (pos == FIRST_POSITION) {
            loadPeriod(Period.TODAY);
        } else if (pos == 1) {
            loadPeriod(Period.WEEKLY);
        }
    }

    /**
     * Today is read per hour from midnight to now, this week per day from Monday to Sunday.
     */
    private void loadPeriod(Period period) {
        // Stored before the fetch starts; showConsumption reads it back through getPeriod to
        // choose the bar label format.
        viewModel.setPeriod(period);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Calendar start = Calendar.getInstance();
        // These four lines truncate start to midnight today in the default time zone. end stays at
        // the current instant.
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = Calendar.getInstance();
        // Defaults describe today: hourly buckets from midnight to now, with a single date as the
        // range text.
        ConsumptionProvider.Granularity granularity = ConsumptionProvider.Granularity.HOURLY;
        String range = dateFormat.format(start.getTime());
        if (period == Period.WEEKLY) {
            // Making Monday the first day before setting DAY_OF_WEEK resolves the day within a
            // Monday-to-Sunday week. On a Sunday, start therefore moves back six days to Monday
            // rather than ahead, and it keeps the midnight time set above.
            start.setFirstDayOfWeek(Calendar.MONDAY);
            start.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            end.setTimeInMillis(start.getTimeInMillis());
            // end becomes Monday 00:00 plus six days, which is Sunday 00:00, the start of Sunday
            // rather than its end. The range text reads like "dd/MM/yyyy - dd/MM/yyyy".
            end.add(Calendar.DAY_OF_YEAR, 6);
            granularity = ConsumptionProvider.Granularity.DAILY;
            range = dateFormat.format(start.getTime()) + " - " + dateFormat.format(end.getTime());
        }
        setDateRange(range);
        showLoading();
        // These copies are effectively final so the lambda can capture them. granularity itself is
        // reassigned above and could not be captured.
        long startMillis = start.getTimeInMillis();
        long endMillis = end.getTimeInMillis();
        ConsumptionProvider.Granularity slots = granularity;
        // Each call starts a fresh thread. The result comes back only through the LiveData
        // observed in createView.
        new Thread(() -> viewModel.fetchConsumption(startMillis, endMillis, slots)).start();
    }

    /**
     * One bar per hour or day, in GiB, labelled with its hour or day of the month, and the totals.
     */
    private void showConsumption(Map<Long, ConsumptionBucket> consumption) {
        // "H'h'" labels hours without padding plus a literal h, so 0h to 23h. "d" gives the day of
        // the month, 1 to 31. Each key is a Long, which DateFormat.format takes as epoch
        // milliseconds.
        SimpleDateFormat labelFormat = new SimpleDateFormat(
                viewModel.getPeriod() == Period.TODAY ? "H'h'" : "d", Locale.getDefault());
        List<BarEntry> mobileValues = new ArrayList<>();
        List<BarEntry> wifiValues = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Totals stay in raw bytes as long. Only the bar heights are converted.
        long totalMobile = 0;
        long totalWifi = 0;
        // Bars follow the map's iteration order. Each entry's x value is labels.size() read before
        // its label is added, so bar i always carries label i. An empty map clears both charts and
        // sets both totals to zero bytes.
        for (Map.Entry<Long, ConsumptionBucket> slot : consumption.entrySet()) {
            long mobile = slot.getValue().getMobileConsumption().totalBytes();
            long wifi = slot.getValue().getWifiConsumption().totalBytes();
            totalMobile += mobile;
            totalWifi += wifi;
            // Three divisions by 1024 convert bytes to GiB as a float: 1073741824 bytes gives 1.0
            // and 536870912 gives 0.5.
            mobileValues.add(new BarEntry(labels.size(), mobile / 1024f / 1024f / 1024f));
            wifiValues.add(new BarEntry(labels.size(), wifi / 1024f / 1024f / 1024f));
            labels.add(labelFormat.format(slot.getKey()));
        }
        // Both charts share one label list because every slot adds exactly one mobile entry, one
        // Wi-Fi entry and one label.
        setChart(getMobileChart(), mobileValues, labels);
        setChart(getWifiChart(), wifiValues, labels);
        // NetworkUtils turns the byte sums into the text shown under each chart.
        setMobileData(NetworkUtils.INSTANCE.formatBytes(totalMobile));
        setWifiData(NetworkUtils.INSTANCE.formatBytes(totalWifi));
        // Called only after both charts and both totals are set, so the indicator covers the whole
        // redraw.
        hideLoading();
    }

    private static void setChart(BarChart chart, List<BarEntry> values, List<String> labels) {
        // IndexAxisValueFormatter turns x value i into labels.get(i), which matches the indices
        // assigned in showConsumption.
        chart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
        // Replaces whatever data the chart held with a single unnamed data set.
        chart.setData(new BarData(new BarDataSet(values, "")));
        // Forces the chart to redraw with the new data and axis labels.
        chart.invalidate();
    }

    /**
     * Keeps whatever period was loaded last.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // After this point the static fields are null, and getMobileChart and getWifiChart return
        // null.
        super.onDestroyView();
        // Drops the static references to the destroyed views. The setters above would throw
        // NullPointerException if called after this.
        ConsumptionHistoryState.binding = null;
        ConsumptionHistoryState.mChartMobile = null;
        ConsumptionHistoryState.mChartwifi = null;
    }
}
