// Stand-in for MPAndroidChart's MarkerView (chart library no registry here serves): the view of a layout shown over a chosen bar of its chart.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;

public class MarkerView extends RelativeLayout {
    private BarChart mChart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(BarChart chart) {
        mChart = chart;
    }

    public BarChart getChartView() {
        return mChart;
    }
}
