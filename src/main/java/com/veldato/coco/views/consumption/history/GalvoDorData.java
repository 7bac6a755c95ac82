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

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.veldato.coco.views.customViews.CustomTextView;
import com.veldato.datausage.R;

import j7.u0_2;

import historydata.ConsumptionHistoryPresenterImpl;
import historydata.ConsumptionHistoryState;
import historydata.ConsumptionHistoryView;
import historydata.HideLoadingAction;
import historydata.ShowLoadingAction;

import bindings.ConsumptionHistoryDataBinding;

import base.BaseFragment;

/**
 * Fragment showing mobile and Wi-Fi usage history as two bar charts, with a spinner that picks the
 * period. Its binding, presenter and charts live in static fields of ConsumptionHistoryState, so a
 * second instance would overwrite the first one's.
 */
public final class GalvoDorData extends BaseFragment implements ConsumptionHistoryView,
        AdapterView.OnItemSelectedListener {
    /**
     * Spinner index that loads the first period; index 1 loads the second.
     */
    public static final int FIRST_POSITION = 0;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consumption_history_data, container, false);

        // every view of the layout is required; a missing one aborts with its id
        int id;
        // Each check stores its id before looking it up, so a break leaves id naming the absent
        // view and the message below can report it.
        missingId: {
            id = R.id.chartMobile;
            BarChart chartMobile = (BarChart) u0_2.l(view, id);
            if (chartMobile == null) {
                break missingId;
            }
            id = R.id.chartWifi;
            BarChart chartWifi = (BarChart) u0_2.l(view, id);
            if (chartWifi == null) {
                break missingId;
            }
            id = R.id.constraintLayout15;
            ConstraintLayout constraintLayout15 = (ConstraintLayout) u0_2.l(view, id);
            if (constraintLayout15 == null) {
                break missingId;
            }
            id = R.id.constraintLayout22;
            ConstraintLayout constraintLayout22 = (ConstraintLayout) u0_2.l(view, id);
            if (constraintLayout22 == null) {
                break missingId;
            }
            id = R.id.elapsedDateSpinner;
            Spinner elapsedDateSpinner = (Spinner) u0_2.l(view, id);
            if (elapsedDateSpinner == null) {
                break missingId;
            }
            id = R.id.guideline14;
            Guideline guideline14 = (Guideline) u0_2.l(view, id);
            if (guideline14 == null) {
                break missingId;
            }
            id = R.id.guideline18;
            Guideline guideline18 = (Guideline) u0_2.l(view, id);
            if (guideline18 == null) {
                break missingId;
            }
            id = R.id.guideline19;
            Guideline guideline19 = (Guideline) u0_2.l(view, id);
            if (guideline19 == null) {
                break missingId;
            }
            id = R.id.imgBackDate;
            ImageView imgBackDate = (ImageView) u0_2.l(view, id);
            if (imgBackDate == null) {
                break missingId;
            }
            id = R.id.imgNextDate;
            ImageView imgNextDate = (ImageView) u0_2.l(view, id);
            if (imgNextDate == null) {
                break missingId;
            }
            id = R.id.layLoading;
            ConstraintLayout layLoading = (ConstraintLayout) u0_2.l(view, id);
            if (layLoading == null) {
                break missingId;
            }
            // The root is cast directly rather than looked up, so the layout's root must be a
            // ConstraintLayout or this throws ClassCastException. It is passed to the binding
            // twice.
            ConstraintLayout rootLayout = (ConstraintLayout) view;
            id = R.id.llLoading;
            LinearLayout llLoading = (LinearLayout) u0_2.l(view, id);
            if (llLoading == null) {
                break missingId;
            }
            id = R.id.progress_loading;
            ProgressBar progressLoading = (ProgressBar) u0_2.l(view, id);
            if (progressLoading == null) {
                break missingId;
            }
            id = R.id.tv_info_data;
            CustomTextView tvInfoData = (CustomTextView) u0_2.l(view, id);
            if (tvInfoData == null) {
                break missingId;
            }
            id = R.id.txtDateRange;
            CustomTextView txtDateRange = (CustomTextView) u0_2.l(view, id);
            if (txtDateRange == null) {
                break missingId;
            }
            id = R.id.txtDateRange2;
            CustomTextView txtDateRange2 = (CustomTextView) u0_2.l(view, id);
            if (txtDateRange2 == null) {
                break missingId;
            }
            id = R.id.txtHistoryMobileData;
            CustomTextView txtHistoryMobileData = (CustomTextView) u0_2.l(view, id);
            if (txtHistoryMobileData == null) {
                break missingId;
            }
            id = R.id.txtHistoryMobileHeader;
            CustomTextView txtHistoryMobileHeader = (CustomTextView) u0_2.l(view, id);
            if (txtHistoryMobileHeader == null) {
                break missingId;
            }
            id = R.id.txtHistoryWifiData;
            CustomTextView txtHistoryWifiData = (CustomTextView) u0_2.l(view, id);
            if (txtHistoryWifiData == null) {
                break missingId;
            }
            id = R.id.txtHistoryWifiHeader;
            CustomTextView txtHistoryWifiHeader = (CustomTextView) u0_2.l(view, id);
            if (txtHistoryWifiHeader == null) {
                break missingId;
            }

            // The binding must be stored before the presenter is built and loadFirstPeriod runs,
            // because the view setters below read it from the static field.
            ConsumptionHistoryState.binding = new ConsumptionHistoryDataBinding(rootLayout, chartMobile, chartWifi,
                    constraintLayout15, constraintLayout22, elapsedDateSpinner, guideline14,
                    guideline18, guideline19, imgBackDate, imgNextDate,
                    layLoading, rootLayout, llLoading, progressLoading, tvInfoData,
                    txtDateRange, txtDateRange2, txtHistoryMobileData, txtHistoryMobileHeader, txtHistoryWifiData,
                    txtHistoryWifiHeader);
            // The presenter is given this fragment as its view, so it reaches the charts and text
            // through the methods below.
            ConsumptionHistoryState.presenter = new ConsumptionHistoryPresenterImpl(requireContext(), this);

            // The order of entries in elapsed_history_data must match onItemSelected: entry 0
            // loads the first period, entry 1 the second.
            ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
                    requireContext(),
                    R.array.elapsed_history_data,
                    R.layout.spinner_item
            );
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            ConsumptionHistoryState.mChartMobile = (BarChart) ConsumptionHistoryState.binding.chartMobile;
            ConsumptionHistoryState.mChartwifi = (BarChart) ConsumptionHistoryState.binding.chartWifi;

            ((Spinner) ConsumptionHistoryState.binding.elapsedDateSpinner).setAdapter(spinnerAdapter);
            ((Spinner) ConsumptionHistoryState.binding.elapsedDateSpinner).setOnItemSelectedListener(this);

            ((ImageView) ConsumptionHistoryState.binding.imgBackDate).setOnClickListener(v ->
                    ConsumptionHistoryState.presenter.onBackDate()
            );
            ((ImageView) ConsumptionHistoryState.binding.imgNextDate).setOnClickListener(v ->
                    ConsumptionHistoryState.presenter.onNextDate()
            );

            // Loads the default period at once. The spinner's initial selection can also report
            // position 0, which loads it again.
            ConsumptionHistoryState.presenter.loadFirstPeriod();

            return (ConstraintLayout) ConsumptionHistoryState.binding.root;
        }
        // getResourceName gives the full "package:id/name" form, so the message names the exact
        // layout entry.
        String s = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
        throw new NullPointerException(s);
    }

    @Override
    public void showLoading() {
        // The action touches views, so it is posted to the UI thread and callers on other threads
        // can use it.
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
     * The charts come from static fields set in createView. Unlike the binding, they are not
     * cleared in onDestroyView.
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
        // Positions other than 0 and 1 are ignored.
        if (pos == FIRST_POSITION) {
            ConsumptionHistoryState.presenter.loadFirstPeriod();
        } else if (pos == 1) {
            ConsumptionHistoryState.presenter.loadSecondPeriod();
        }
    }

    /**
     * Nothing is reloaded; the last loaded period stays on screen.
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
        super.onDestroyView();
        // Drops the static reference to the destroyed views. The setters above would throw
        // NullPointerException if called after this.
        ConsumptionHistoryState.binding = null;
    }
}
