// Stand-in for MPAndroidChart's BarChart (chart library no registry here serves): keeps its settings and data and draws the first data set as plain bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Keeps the chart's settings, marker and data, and draws the first data set as bars of one fixed
 * colour with x labels below. Unlike MPAndroidChart, it never draws the other data sets, grid or
 * marker, and it stores pinch zoom, grid background and max visible count without using them.
 */
public class BarChart extends View {
    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MarkerView mMarker;
    private BarData mData;
    private int mMaxVisibleCount = 100;
    private boolean mPinchZoomEnabled = false;
    private boolean mDrawBarShadow = false;
    private boolean mDrawGridBackground = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public MarkerView getMarker() {
        return mMarker;
    }

    public void setData(BarData data) {
        mData = data;
    }

    public BarData getData() {
        return mData;
    }

    /** Bars of the first data set from the left axis minimum, scaled to the largest value, with the x labels below. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSetCount() == 0)
            return;
        List<BarEntry> entries = mData.getDataSetByIndex(0).getValues();
        float min = mAxisLeft.getAxisMinimum();
        float max = min;
        float lastX = 0f;
        for (BarEntry e : entries) {
            max = Math.max(max, e.getY());
            lastX = Math.max(lastX, e.getX());
        }
        mPaint.setTextSize(getResources().getDisplayMetrics().density * 10f);
        float bottom = getHeight() - mPaint.getTextSize() * 1.5f;
        float slot = getWidth() / (lastX + 1f);
        for (BarEntry e : entries) {
            float left = e.getX() * slot + slot * 0.15f;
            float right = left + slot * 0.7f;
            if (mDrawBarShadow) {
                mPaint.setColor(0x14000000);
                canvas.drawRect(left, 0f, right, bottom, mPaint);
            }
            // The tallest bar fills the whole height, unlike MPAndroidChart, which leaves space
            // above it.
            float top = max > min ? bottom - (e.getY() - min) / (max - min) * bottom : bottom;
            mPaint.setColor(0xFF29B6F6);
            canvas.drawRect(left, top, right, bottom, mPaint);
            if (mXAxis.isEnabled() && mXAxis.getValueFormatter() != null) {
                String label = mXAxis.getValueFormatter().getFormattedValue(e.getX());
                mPaint.setColor(0xFF546E7A);
                canvas.drawText(label, left, getHeight() - mPaint.getTextSize() * 0.3f, mPaint);
            }
        }
    }
}
