// Stand-in for MPAndroidChart's IndexAxisValueFormatter (chart library no registry here serves): labels an axis value with the entry of that index.
package com.github.mikephil.charting.formatter;

import java.util.Collection;

public class IndexAxisValueFormatter extends ValueFormatter {
    private final String[] mValues;

    public IndexAxisValueFormatter(Collection<String> values) {
        mValues = values.toArray(new String[0]);
    }

    /** A value that is not a whole index of the labels gets an empty label. */
    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index < 0 || index >= mValues.length || index != (int) value)
            return "";
        return mValues[index];
    }
}
