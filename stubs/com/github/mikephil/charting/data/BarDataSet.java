// Stand-in for MPAndroidChart's BarDataSet (chart library no registry here serves): a labelled list of bars.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> mEntries;
    private final String mLabel;

    public BarDataSet(List<BarEntry> yVals, String label) {
        mEntries = yVals;
        mLabel = label;
    }

    public List<BarEntry> getValues() {
        return mEntries;
    }
}
