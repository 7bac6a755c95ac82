// Stand-in for MPAndroidChart's AxisBase (chart library no registry here serves): keeps an axis's settings and its label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Keeps an axis's settings and label formatter, and clamps the label count to 2..25 as
 * MPAndroidChart does.
 */
public abstract class AxisBase extends ComponentBase {
    private ValueFormatter mAxisValueFormatter;
    private int mGridColor = 0xFF888888;
    private int mLabelCount = 6;
    protected int mAxisMinLabels = 2;
    protected int mAxisMaxLabels = 25;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mCustomAxisMin = false;
    public float mAxisMinimum = 0f;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public int getAxisMinLabels() {
        return mAxisMinLabels;
    }

    public int getAxisMaxLabels() {
        return mAxisMaxLabels;
    }

    /** Kept within getAxisMinLabels()..getAxisMaxLabels(), as the library does. */
    public void setLabelCount(int count) {
        if (count > getAxisMaxLabels())
            count = getAxisMaxLabels();
        if (count < getAxisMinLabels())
            count = getAxisMinLabels();
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setValueFormatter(ValueFormatter f) {
        mAxisValueFormatter = f;
    }

    public ValueFormatter getValueFormatter() {
        return mAxisValueFormatter;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    /**
     * Stays 0 unless it is set, unlike MPAndroidChart, which derives it from the data.
     */
    public float getAxisMinimum() {
        return mAxisMinimum;
    }
}
